/* Stand-in for the native pjsip stack's Java side (see the README): plain in-memory state, no network or media. */
package org.pjsip.pjsua;

public enum pjsip_redirect_op {
  PJSIP_REDIRECT_ACCEPT
}
