/* Stand-in for the native pjsip stack's Java side (see the README): plain in-memory state, no network or media. */
package org.pjsip.pjsua;

/**
 * Each setter here only keeps its value in a package-private Java field, whereas the
 * SWIG-generated class of this name writes its fields into the native stack's own config struct.
 */
public class csipsimple_config {
  int use_compact_form_headers, use_compact_form_sdp, use_no_update, use_noise_suppressor, disable_tcp_switch,
      disable_rport, add_bandwidth_tias_in_sdp, use_zrtp;
  long tcp_keep_alive_interval, tls_keep_alive_interval, extra_vid_codecs_cnt;
  pj_str_t storage_folder;
  dynamic_factory audio_implementation = new dynamic_factory(), vid_converter = new dynamic_factory();
  dynamic_factory[] extra_vid_codecs = { new dynamic_factory(), new dynamic_factory() };
  dynamic_factory[] extra_vid_codecs_destroy = { new dynamic_factory(), new dynamic_factory() };

  public void setUse_compact_form_headers(int v) { use_compact_form_headers = v; }
  public void setUse_compact_form_sdp(int v) { use_compact_form_sdp = v; }
  public void setUse_no_update(int v) { use_no_update = v; }
  public void setUse_noise_suppressor(int v) { use_noise_suppressor = v; }
  public void setTcp_keep_alive_interval(long v) { tcp_keep_alive_interval = v; }
  public void setTls_keep_alive_interval(long v) { tls_keep_alive_interval = v; }
  public void setDisable_tcp_switch(int v) { disable_tcp_switch = v; }
  public void setDisable_rport(int v) { disable_rport = v; }
  public void setAdd_bandwidth_tias_in_sdp(int v) { add_bandwidth_tias_in_sdp = v; }
  public void setUse_zrtp(int v) { use_zrtp = v; }
  public void setStorage_folder(pj_str_t v) { storage_folder = v; }
  public dynamic_factory getAudio_implementation() { return audio_implementation; }
  public void setAudio_implementation(dynamic_factory v) { audio_implementation = v; }
  public dynamic_factory[] getExtra_vid_codecs() { return extra_vid_codecs; }
  public dynamic_factory[] getExtra_vid_codecs_destroy() { return extra_vid_codecs_destroy; }
  public void setExtra_vid_codecs_cnt(long v) { extra_vid_codecs_cnt = v; }
  public dynamic_factory getVid_converter() { return vid_converter; }
}
