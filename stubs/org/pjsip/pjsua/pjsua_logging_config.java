/* Stand-in for the native pjsip stack's Java side (see the README): plain in-memory state, no network or media. */
package org.pjsip.pjsua;

public class pjsua_logging_config {
  long console_level = 4, level = 5;
  int msg_logging = 1;

  public void setConsole_level(long v) { console_level = v; }
  public void setLevel(long v) { level = v; }
  public void setMsg_logging(int v) { msg_logging = v; }
}
