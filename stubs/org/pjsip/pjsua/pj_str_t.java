/* Stand-in for the native pjsip stack's Java side (see the README): plain in-memory state, no network or media. */
package org.pjsip.pjsua;

public class pj_str_t {
  private final String ptr;

  pj_str_t(String ptr) {
    this.ptr = ptr;
  }

  public String getPtr() {
    return ptr;
  }

  public long getSlen() {
    return ptr == null ? 0 : ptr.length();
  }

  static String str(pj_str_t s) {
    return s == null ? null : s.ptr;
  }
}
