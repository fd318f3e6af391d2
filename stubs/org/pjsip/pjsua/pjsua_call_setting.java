/* Stand-in for the native pjsip stack's Java side (see the README): plain in-memory state, no network or media. */
package org.pjsip.pjsua;

public class pjsua_call_setting {
  long aud_cnt = 1, vid_cnt = 1, flag;

  public void setAud_cnt(long v) { aud_cnt = v; }
  public void setVid_cnt(long v) { vid_cnt = v; }
  public void setFlag(long v) { flag = v; }
}
