/* Stand-in for the native pjsip stack's Java side (see the README): plain in-memory state, no network or media. */
package org.pjsip.pjsua;

public enum pjmedia_srtp_use {
  PJMEDIA_SRTP_DISABLED(0), PJMEDIA_SRTP_OPTIONAL(1), PJMEDIA_SRTP_MANDATORY(2);

  private final int swigValue;

  pjmedia_srtp_use(int swigValue) {
    this.swigValue = swigValue;
  }

  public int swigValue() {
    return swigValue;
  }

  /** Throws IllegalArgumentException for a value that has no constant, as SWIG's enums do. */
  public static pjmedia_srtp_use swigToEnum(int swigValue) {
    for (pjmedia_srtp_use v : values()) {
      if (v.swigValue == swigValue) return v;
    }
    throw new IllegalArgumentException("No enum " + pjmedia_srtp_use.class + " with value " + swigValue);
  }
}
