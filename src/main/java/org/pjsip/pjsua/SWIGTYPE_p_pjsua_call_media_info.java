/*
 * Stores a raw pointer value as a long without reading it. The no-argument constructor and
 * getCPtr(null) both give 0.
 */
package org.pjsip.pjsua;

public class SWIGTYPE_p_pjsua_call_media_info {
  private transient long swigCPtr;

  protected SWIGTYPE_p_pjsua_call_media_info(long cPtr, boolean bFutureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_pjsua_call_media_info() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_pjsua_call_media_info obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
