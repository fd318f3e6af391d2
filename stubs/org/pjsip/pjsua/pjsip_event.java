/* Stand-in for the native pjsip stack's Java side (see the README): plain in-memory state, no network or media. */
package org.pjsip.pjsua;

public class pjsip_event {
  final int status_code, reason_code;

  pjsip_event(int status_code, int reason_code) {
    this.status_code = status_code;
    this.reason_code = reason_code;
  }
}
