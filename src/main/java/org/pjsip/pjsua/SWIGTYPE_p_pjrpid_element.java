/*
 * Opaque wrapper storing a pointer as a long. The second constructor argument is ignored, and
 * getCPtr returns 0 for null.
 */
package org.pjsip.pjsua;

public class SWIGTYPE_p_pjrpid_element {
  private transient long swigCPtr;

  protected SWIGTYPE_p_pjrpid_element(long cPtr, boolean bFutureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_pjrpid_element() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_pjrpid_element obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
