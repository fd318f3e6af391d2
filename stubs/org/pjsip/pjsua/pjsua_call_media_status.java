/* Stand-in for the native pjsip stack's Java side (see the README): plain in-memory state, no network or media. */
package org.pjsip.pjsua;

public enum pjsua_call_media_status {
  PJSUA_CALL_MEDIA_NONE(0), PJSUA_CALL_MEDIA_ACTIVE(1), PJSUA_CALL_MEDIA_LOCAL_HOLD(2), PJSUA_CALL_MEDIA_REMOTE_HOLD(3);

  private final int swigValue;

  pjsua_call_media_status(int swigValue) {
    this.swigValue = swigValue;
  }

  public int swigValue() {
    return swigValue;
  }

  /** Throws IllegalArgumentException for a value that has no constant, as SWIG's enums do. */
  public static pjsua_call_media_status swigToEnum(int swigValue) {
    for (pjsua_call_media_status v : values()) {
      if (v.swigValue == swigValue) return v;
    }
    throw new IllegalArgumentException("No enum " + pjsua_call_media_status.class + " with value " + swigValue);
  }
}
