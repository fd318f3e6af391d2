/* Stand-in for the native pjsip stack's Java side (see the README): plain in-memory state, no network or media. */
package org.pjsip.pjsua;

public class dynamic_factory {
  pj_str_t init_factory_name, shared_lib_path;

  public void setInit_factory_name(pj_str_t v) { init_factory_name = v; }
  public void setShared_lib_path(pj_str_t v) { shared_lib_path = v; }
}
