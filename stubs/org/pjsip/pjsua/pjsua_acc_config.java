/* Stand-in for the native pjsip stack's Java side (see the README): plain in-memory state, no network or media. */
package org.pjsip.pjsua;

/**
 * Keeps account settings as plain Java fields with no native struct behind them, so setters only
 * overwrite a field and nothing is checked or sent to a SIP stack. Getters exist for only a few
 * fields, unlike the generated class, which has one per member, and those getters return the held
 * arrays and objects themselves, so edits to them land in this config.
 */
public class pjsua_acc_config {
  int register_on_acc_add = 1, publish_enabled, allow_contact_rewrite = 1, contact_rewrite_method = 2,
      allow_via_rewrite = 1, allow_sdp_nat_rewrite, srtp_secure_signaling, vid_in_auto_show, vid_out_auto_transmit,
      vid_recvonly;
  long reg_timeout = 300, reg_delay_before_refresh = 5, ka_interval = 15, proxy_cnt, reg_use_proxy = 3, cred_count;
  pj_str_t id, reg_uri, pidf_tuple_id, force_contact;
  pj_str_t[] proxy = new pj_str_t[8];
  pjsip_cred_info cred_info = new pjsip_cred_info();
  pjmedia_srtp_use use_srtp = pjmedia_srtp_use.PJMEDIA_SRTP_DISABLED;
  pjsua_transport_config rtp_cfg = new pjsua_transport_config();
  pjsua_stun_use sip_stun_use = pjsua_stun_use.PJSUA_STUN_USE_DEFAULT, media_stun_use = pjsua_stun_use.PJSUA_STUN_USE_DEFAULT;
  pjsua_ice_config_use ice_cfg_use = pjsua_ice_config_use.PJSUA_ICE_CONFIG_USE_DEFAULT;
  pjsua_ice_config ice_cfg = new pjsua_ice_config();
  pjsua_turn_config_use turn_cfg_use = pjsua_turn_config_use.PJSUA_TURN_CONFIG_USE_DEFAULT;
  pjsua_turn_config turn_cfg = new pjsua_turn_config();

  public void setRegister_on_acc_add(int v) { register_on_acc_add = v; }
  public void setId(pj_str_t v) { id = v; }
  public void setReg_uri(pj_str_t v) { reg_uri = v; }
  public pj_str_t getReg_uri() { return reg_uri; }
  public void setPublish_enabled(int v) { publish_enabled = v; }
  public void setReg_timeout(long v) { reg_timeout = v; }
  public void setReg_delay_before_refresh(long v) { reg_delay_before_refresh = v; }
  public void setKa_interval(long v) { ka_interval = v; }
  public void setPidf_tuple_id(pj_str_t v) { pidf_tuple_id = v; }
  public void setForce_contact(pj_str_t v) { force_contact = v; }
  public void setAllow_contact_rewrite(int v) { allow_contact_rewrite = v; }
  public void setContact_rewrite_method(int v) { contact_rewrite_method = v; }
  public void setAllow_via_rewrite(int v) { allow_via_rewrite = v; }
  public void setAllow_sdp_nat_rewrite(int v) { allow_sdp_nat_rewrite = v; }
  public void setUse_srtp(pjmedia_srtp_use v) { use_srtp = v; }
  public void setSrtp_secure_signaling(int v) { srtp_secure_signaling = v; }
  public void setProxy_cnt(long v) { proxy_cnt = v; }
  public pj_str_t[] getProxy() { return proxy; }
  public void setProxy(pj_str_t[] v) { proxy = v; }
  public void setReg_use_proxy(long v) { reg_use_proxy = v; }
  public void setCred_count(long v) { cred_count = v; }
  public pjsip_cred_info getCred_info() { return cred_info; }
  public void setVid_in_auto_show(int v) { vid_in_auto_show = v; }
  public void setVid_out_auto_transmit(int v) { vid_out_auto_transmit = v; }
  public pjsua_transport_config getRtp_cfg() { return rtp_cfg; }
  public void setVid_recvonly(int v) { vid_recvonly = v; }
  public void setSip_stun_use(pjsua_stun_use v) { sip_stun_use = v; }
  public void setMedia_stun_use(pjsua_stun_use v) { media_stun_use = v; }
  public pjsua_ice_config getIce_cfg() { return ice_cfg; }
  public void setIce_cfg_use(pjsua_ice_config_use v) { ice_cfg_use = v; }
  public pjsua_turn_config getTurn_cfg() { return turn_cfg; }
  public void setTurn_cfg_use(pjsua_turn_config_use v) { turn_cfg_use = v; }
}
