/*
 * Carries a pointer value as a transient long, so it is never serialized. getCPtr maps a null
 * object to 0.
 */
package org.pjsip.pjsua;

public class SWIGTYPE_p_pjmedia_port {
  private transient long swigCPtr;

  protected SWIGTYPE_p_pjmedia_port(long cPtr, boolean bFutureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_pjmedia_port() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_pjmedia_port obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
