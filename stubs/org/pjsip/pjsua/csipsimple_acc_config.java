/* Stand-in for the native pjsip stack's Java side (see the README): plain in-memory state, no network or media. */
package org.pjsip.pjsua;

public class csipsimple_acc_config {
  int use_zrtp = -1;

  public void setUse_zrtp(int v) { use_zrtp = v; }
}
