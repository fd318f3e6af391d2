/* Stand-in for the native pjsip stack's Java side (see the README): plain in-memory state, no network or media. */
package org.pjsip.pjsua;

public enum pjsip_transport_type_e {
  PJSIP_TRANSPORT_UDP, PJSIP_TRANSPORT_TCP
}
