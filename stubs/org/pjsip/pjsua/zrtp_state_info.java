/* Stand-in for the native pjsip stack's Java side (see the README): plain in-memory state, no network or media. */
package org.pjsip.pjsua;

public class zrtp_state_info {
  int sas_verified, secure;

  public int getSas_verified() { return sas_verified; }
  public int getSecure() { return secure; }
}
