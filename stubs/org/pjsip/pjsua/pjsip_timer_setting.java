/* Stand-in for the native pjsip stack's Java side (see the README): plain in-memory state, no network or media. */
package org.pjsip.pjsua;

public class pjsip_timer_setting {
  long min_se = 90, sess_expires = 1800;

  public void setMin_se(long v) { min_se = v; }
  public void setSess_expires(long v) { sess_expires = v; }
}
