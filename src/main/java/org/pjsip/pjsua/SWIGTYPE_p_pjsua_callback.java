/*
 * Wraps a pointer as a transient long. getCPtr reads it back and returns 0 for a null reference.
 */
package org.pjsip.pjsua;

public class SWIGTYPE_p_pjsua_callback {
  private transient long swigCPtr;

  protected SWIGTYPE_p_pjsua_callback(long cPtr, boolean bFutureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_pjsua_callback() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_pjsua_callback obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
