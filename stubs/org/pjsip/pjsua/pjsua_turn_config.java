/* Stand-in for the native pjsip stack's Java side (see the README): plain in-memory state, no network or media. */
package org.pjsip.pjsua;

public class pjsua_turn_config {
  int enable_turn;
  pj_str_t turn_server;
  pj_stun_auth_cred turn_auth_cred = new pj_stun_auth_cred();

  public void setEnable_turn(int v) { enable_turn = v; }
  public void setTurn_server(pj_str_t v) { turn_server = v; }
  public pj_stun_auth_cred getTurn_auth_cred() { return turn_auth_cred; }
  public void setTurn_auth_cred(pj_stun_auth_cred v) { turn_auth_cred = v; }
}
