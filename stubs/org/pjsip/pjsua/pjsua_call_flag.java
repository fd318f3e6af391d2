/* Stand-in for the native pjsip stack's Java side (see the README): plain in-memory state, no network or media. */
package org.pjsip.pjsua;

public enum pjsua_call_flag {
  PJSUA_CALL_UNHOLD(1);

  private final int swigValue;

  pjsua_call_flag(int swigValue) {
    this.swigValue = swigValue;
  }

  public int swigValue() {
    return swigValue;
  }
}
