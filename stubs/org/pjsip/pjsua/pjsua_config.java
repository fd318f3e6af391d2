/* Stand-in for the native pjsip stack's Java side (see the README): plain in-memory state, no network or media. */
package org.pjsip.pjsua;

/**
 * Keeps stack-wide settings as plain Java fields that setters overwrite and getters return
 * directly, with no native struct behind them.
 */
public class pjsua_config {
  SWIGTYPE_p_pjsua_callback cb;
  pj_str_t user_agent;
  long thread_cnt = 1, stun_srv_cnt;
  pjmedia_srtp_use use_srtp = pjmedia_srtp_use.PJMEDIA_SRTP_DISABLED;
  int srtp_secure_signaling, nat_type_in_sdp, stun_map_use_stun2;
  pjsip_timer_setting timer_setting = new pjsip_timer_setting();
  pj_str_t[] stun_srv = new pj_str_t[8];

  public void setCb(SWIGTYPE_p_pjsua_callback v) { cb = v; }
  public void setUser_agent(pj_str_t v) { user_agent = v; }
  public void setThread_cnt(long v) { thread_cnt = v; }
  public void setUse_srtp(pjmedia_srtp_use v) { use_srtp = v; }
  public void setSrtp_secure_signaling(int v) { srtp_secure_signaling = v; }
  public void setNat_type_in_sdp(int v) { nat_type_in_sdp = v; }
  public pjsip_timer_setting getTimer_setting() { return timer_setting; }
  public void setTimer_setting(pjsip_timer_setting v) { timer_setting = v; }
  public void setStun_srv_cnt(long v) { stun_srv_cnt = v; }
  public pj_str_t[] getStun_srv() { return stun_srv; }
  public void setStun_srv(pj_str_t[] v) { stun_srv = v; }
  public void setStun_map_use_stun2(int v) { stun_map_use_stun2 = v; }
}
