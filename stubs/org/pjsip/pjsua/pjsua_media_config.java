/* Stand-in for the native pjsip stack's Java side (see the README): plain in-memory state, no network or media. */
package org.pjsip.pjsua;

/**
 * Stores media settings in plain Java fields that nothing reads back, since this stub has no
 * getters, unlike the generated class.
 */
public class pjsua_media_config {
  long channel_count = 1, ec_tail_len = 200, ec_options, quality = 8, clock_rate = 16000, audio_frame_ptime = 20,
      thread_cnt = 1;
  int snd_auto_close_time = 1, no_vad, snd_best_buffer_size, has_ioqueue = 1, enable_ice;

  public void setChannel_count(long v) { channel_count = v; }
  public void setSnd_auto_close_time(int v) { snd_auto_close_time = v; }
  public void setEc_tail_len(long v) { ec_tail_len = v; }
  public void setEc_options(long v) { ec_options = v; }
  public void setNo_vad(int v) { no_vad = v; }
  public void setQuality(long v) { quality = v; }
  public void setClock_rate(long v) { clock_rate = v; }
  public void setAudio_frame_ptime(long v) { audio_frame_ptime = v; }
  public void setSnd_best_buffer_size(int v) { snd_best_buffer_size = v; }
  public void setThread_cnt(long v) { thread_cnt = v; }
  public void setHas_ioqueue(int v) { has_ioqueue = v; }
  public void setEnable_ice(int v) { enable_ice = v; }
}
