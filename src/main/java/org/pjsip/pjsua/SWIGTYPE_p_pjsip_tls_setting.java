/*
 * Keeps a pointer in a long field and exposes it through getCPtr, which yields 0 when passed null.
 */
package org.pjsip.pjsua;

public class SWIGTYPE_p_pjsip_tls_setting {
  private transient long swigCPtr;

  protected SWIGTYPE_p_pjsip_tls_setting(long cPtr, boolean bFutureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_pjsip_tls_setting() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_pjsip_tls_setting obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
