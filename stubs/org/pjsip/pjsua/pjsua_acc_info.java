/* Stand-in for the native pjsip stack's Java side (see the README): plain in-memory state, no network or media. */
package org.pjsip.pjsua;

public class pjsua_acc_info {
  int status, expires;
  String status_text = "";

  public pjsip_status_code getStatus() { return pjsip_status_code.swigToEnum(status); }
  public pj_str_t getStatus_text() { return new pj_str_t(status_text); }
  public int getExpires() { return expires; }
}
