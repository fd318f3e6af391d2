/* Stand-in for the native pjsip stack's Java side (see the README): plain in-memory state, no network or media. */
package org.pjsip.pjsua;

public interface pjsuaConstants {
  int PJ_SUCCESS = 0;
  int PJ_TRUE = 1;
  int PJ_FALSE = 0;
  /** The callback table through which the stack reaches the object given to pjsua.setCallbackObject. */
  SWIGTYPE_p_pjsua_callback WRAPPER_CALLBACK_STRUCT = new SWIGTYPE_p_pjsua_callback();
}
