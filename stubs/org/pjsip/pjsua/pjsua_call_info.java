/* Stand-in for the native pjsip stack's Java side (see the README): plain in-memory state, no network or media. */
package org.pjsip.pjsua;

public class pjsua_call_info {
  pjsip_inv_state state;
  pjsua_call_media_status media_status;
  pj_str_t remote_info;
  int conf_slot, acc_id, last_status;
  pj_time_val connect_duration;
  String last_status_text;
  long rem_vid_cnt;

  public pjsip_inv_state getState() { return state; }
  public pjsua_call_media_status getMedia_status() { return media_status; }
  public pj_str_t getRemote_info() { return remote_info; }
  public int getConf_slot() { return conf_slot; }
  public int getAcc_id() { return acc_id; }
  public pj_time_val getConnect_duration() { return connect_duration; }
  /** Throws IllegalArgumentException for a code that pjsip_status_code has no constant for. */
  public pjsip_status_code getLast_status() { return pjsip_status_code.swigToEnum(last_status); }
  public pj_str_t getLast_status_text() { return new pj_str_t(last_status_text); }
  public long getRem_vid_cnt() { return rem_vid_cnt; }
}
