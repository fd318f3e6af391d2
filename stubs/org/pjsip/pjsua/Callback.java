/* Stand-in for the native pjsip stack's Java side (see the README): plain in-memory state, no network or media. */
package org.pjsip.pjsua;

/**
 * The stack's events. The stack calls the methods of the object given to pjsua.setCallbackObject;
 * these do nothing.
 */
public class Callback {
  public void on_reg_state(int acc_id) {}
  public void on_incoming_call(int acc_id, int call_id, SWIGTYPE_p_pjsip_rx_data rdata) {}
  public void on_call_tsx_state(int call_id, SWIGTYPE_p_pjsip_transaction tsx, pjsip_event e) {}
  public void on_call_state(int call_id, pjsip_event e) {}
  public void on_call_media_state(int call_id) {}
  public void on_dtmf_digit(int call_id, int digit) {}
  public void on_call_transfer_status(int call_id, int st_code, pj_str_t st_text, int final_, SWIGTYPE_p_int p_cont) {}
  public void on_call_replace_request(int call_id, SWIGTYPE_p_pjsip_rx_data rdata, SWIGTYPE_p_int st_code, pj_str_t st_text) {}
  public void on_call_replaced(int old_call_id, int new_call_id) {}
  public void on_buddy_state(int buddy_id) {}
  public void on_pager(int call_id, pj_str_t from, pj_str_t to, pj_str_t contact, pj_str_t mime_type, pj_str_t body) {}
  public void on_pager2(int call_id, pj_str_t from, pj_str_t to, pj_str_t contact, pj_str_t mime_type, pj_str_t body,
      SWIGTYPE_p_pjsip_rx_data rdata) {}
  public void on_pager_status(int call_id, pj_str_t to, pj_str_t body, pjsip_status_code status, pj_str_t reason) {}
  public void on_typing(int call_id, pj_str_t from, pj_str_t to, pj_str_t contact, int is_typing) {}
  public void on_nat_detect(pj_stun_nat_detect_result res) {}
  public int timer_cancel(int entry, int entry_id) { return 0; }
  public int timer_schedule(int entry, int entry_id, int time) { return 0; }
  public pjsip_redirect_op on_call_redirected(int call_id, pj_str_t target) { return pjsip_redirect_op.PJSIP_REDIRECT_ACCEPT; }
  public void on_mwi_info(int acc_id, pj_str_t mime_type, pj_str_t body) {}
  public void on_play_state(int call_id) {}
  public void on_play_eof(int call_id) {}
  public void on_record_state(int call_id) {}
  public int on_validate_audio_clock_rate(int clock_rate) { return 0; }
  public void on_setup_audio(int before_init) {}
  public void on_teardown_audio() {}
  public int on_set_micro_source() { return 0; }
}
