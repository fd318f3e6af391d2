/* Stand-in for the native pjsip stack's Java side (see the README): plain in-memory state, no network or media. */
package org.pjsip.pjsua;

public class pjsua_ice_config {
  int enable_ice;

  public void setEnable_ice(int v) { enable_ice = v; }
  public int getEnable_ice() { return enable_ice; }
}
