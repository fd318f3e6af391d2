/* Stand-in for the native pjsip stack's Java side (see the README): plain in-memory state, no network or media. */
package org.pjsip.pjsua;

public class pj_stun_auth_cred {
  pj_str_t username, data, realm;
}
