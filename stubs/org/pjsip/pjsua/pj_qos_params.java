/* Stand-in for the native pjsip stack's Java side (see the README): plain in-memory state, no network or media. */
package org.pjsip.pjsua;

public class pj_qos_params {
  short dscp_val, flags;

  public void setDscp_val(short v) { dscp_val = v; }
  public short getDscp_val() { return dscp_val; }
  public void setFlags(short v) { flags = v; }
}
