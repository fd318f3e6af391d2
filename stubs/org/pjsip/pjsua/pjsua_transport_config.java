/* Stand-in for the native pjsip stack's Java side (see the README): plain in-memory state, no network or media. */
package org.pjsip.pjsua;

public class pjsua_transport_config {
  long port;
  pj_qos_params qos_params = new pj_qos_params();
  pj_qos_type qos_type;

  public void setPort(long v) { port = v; }
  public pj_qos_params getQos_params() { return qos_params; }
  public void setQos_params(pj_qos_params v) { qos_params = v; }
  public void setQos_type(pj_qos_type v) { qos_type = v; }
}
