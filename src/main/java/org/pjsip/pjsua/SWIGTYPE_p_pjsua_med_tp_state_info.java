/*
 * Opaque holder of a pointer stored as a long. The flag argument is ignored, and getCPtr turns a
 * null wrapper into 0.
 */
package org.pjsip.pjsua;

public class SWIGTYPE_p_pjsua_med_tp_state_info {
  private transient long swigCPtr;

  protected SWIGTYPE_p_pjsua_med_tp_state_info(long cPtr, boolean bFutureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_pjsua_med_tp_state_info() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_pjsua_med_tp_state_info obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
