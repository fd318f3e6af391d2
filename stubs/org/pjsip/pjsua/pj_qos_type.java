/* Stand-in for the native pjsip stack's Java side (see the README): plain in-memory state, no network or media. */
package org.pjsip.pjsua;

public enum pj_qos_type {
  PJ_QOS_TYPE_VOICE
}
