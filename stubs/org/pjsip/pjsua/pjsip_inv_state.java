/* Stand-in for the native pjsip stack's Java side (see the README): plain in-memory state, no network or media. */
package org.pjsip.pjsua;

public enum pjsip_inv_state {
  PJSIP_INV_STATE_NULL(0), PJSIP_INV_STATE_CALLING(1), PJSIP_INV_STATE_INCOMING(2), PJSIP_INV_STATE_EARLY(3), PJSIP_INV_STATE_CONNECTING(4), PJSIP_INV_STATE_CONFIRMED(5), PJSIP_INV_STATE_DISCONNECTED(6);

  private final int swigValue;

  pjsip_inv_state(int swigValue) {
    this.swigValue = swigValue;
  }

  public int swigValue() {
    return swigValue;
  }

  /** Throws IllegalArgumentException for a value that has no constant, as SWIG's enums do. */
  public static pjsip_inv_state swigToEnum(int swigValue) {
    for (pjsip_inv_state v : values()) {
      if (v.swigValue == swigValue) return v;
    }
    throw new IllegalArgumentException("No enum " + pjsip_inv_state.class + " with value " + swigValue);
  }
}
