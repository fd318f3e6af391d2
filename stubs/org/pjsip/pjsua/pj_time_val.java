/* Stand-in for the native pjsip stack's Java side (see the README): plain in-memory state, no network or media. */
package org.pjsip.pjsua;

public class pj_time_val {
  final long sec, msec;

  pj_time_val(long millis) {
    sec = millis / 1000;
    msec = millis % 1000;
  }

  public long getSec() { return sec; }
  public long getMsec() { return msec; }
}
