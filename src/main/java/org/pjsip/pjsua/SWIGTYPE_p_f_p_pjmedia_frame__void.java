/*
 * Holds an opaque pointer as a long without reading it. getCPtr returns 0 for a null wrapper,
 * matching the no-argument constructor.
 */
package org.pjsip.pjsua;

public class SWIGTYPE_p_f_p_pjmedia_frame__void {
  private transient long swigCPtr;

  protected SWIGTYPE_p_f_p_pjmedia_frame__void(long cPtr, boolean bFutureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_f_p_pjmedia_frame__void() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_f_p_pjmedia_frame__void obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
