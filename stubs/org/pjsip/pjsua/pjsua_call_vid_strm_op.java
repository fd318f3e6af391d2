/* Stand-in for the native pjsip stack's Java side (see the README): plain in-memory state, no network or media. */
package org.pjsip.pjsua;

public enum pjsua_call_vid_strm_op {
  PJSUA_CALL_VID_STRM_SEND_KEYFRAME
}
