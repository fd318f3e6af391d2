/*
 * Keeps a pointer value in a long and hands it out through getCPtr, which returns 0 for null.
 */
package org.pjsip.pjsua;

public class SWIGTYPE_p_pjsua_msg_data {
  private transient long swigCPtr;

  protected SWIGTYPE_p_pjsua_msg_data(long cPtr, boolean bFutureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_pjsua_msg_data() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_pjsua_msg_data obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
