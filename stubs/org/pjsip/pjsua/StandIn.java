/* Stand-in for the native pjsip stack's Java side (see the README): plain in-memory state, no network or media. */
package org.pjsip.pjsua;

import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in's own face, for the example and the tests: what the stack holds, and the other
 * party (the registrar, and the far end of each call, named by its URI).
 */
public class StandIn {
  public static String userAgent;
  public static final List<String> stunServers = new ArrayList<>();
  public static long ecTail, ecOptions;
  public static int hwDecode, cameraIndex, keyframes;
  public static int[] videoParams, h264Profile, soundDevice;
  public static SurfaceView capturer;
  public static final List<pjsua_transport_config> transports = new ArrayList<>();
  static final List<pjsip_transport_type_e> transportTypes = new ArrayList<>();
  public static final Map<String, Short> codecPriorities = new HashMap<>(), vidCodecPriorities = new HashMap<>();
  public static final Map<Integer, Float> txLevels = new HashMap<>(), rxLevels = new HashMap<>();
  public static final Set<String> confConnections = new HashSet<>();
  static final Map<String, Integer> refusals = new HashMap<>();

  static void reset() {
    userAgent = null;
    stunServers.clear();
    ecTail = ecOptions = hwDecode = cameraIndex = keyframes = 0;
    videoParams = h264Profile = soundDevice = null;
    capturer = null;
    transports.clear();
    transportTypes.clear();
    codecPriorities.clear();
    vidCodecPriorities.clear();
    txLevels.clear();
    rxLevels.clear();
    confConnections.clear();
  }

  /** The account whose id is accUri, as the stack holds it, or null. */
  public static pjsua_acc_config account(String accUri) {
    synchronized (pjsua.class) {
      pjsua.Account a = findAccount(accUri);
      return a == null ? null : a.cfg;
    }
  }

  /** The registrar answers the account's registrations with code; 0 lets them through again. */
  public static void refuseRegistration(String accUri, int code) {
    synchronized (pjsua.class) {
      if (code == 0) refusals.remove(accUri);
      else refusals.put(accUri, code);
    }
  }

  /** fromUri calls the registered account accUri; returns the call id, or -1 when it is not registered. */
  public static int incomingCall(String accUri, String fromUri, boolean video) {
    synchronized (pjsua.class) {
      pjsua.Account a = findAccount(accUri);
      if (a == null || a.status / 100 != 2 || a.expires <= 0) return -1;
      pjsua.Call c = pjsua.newCall(a.id, fromUri, true);
      c.vidRemote = video ? 1 : 0;
      c.state = pjsip_inv_state.PJSIP_INV_STATE_INCOMING;
      if (pjsua.callback != null) pjsua.callback.on_incoming_call(a.id, c.id, new SWIGTYPE_p_pjsip_rx_data());
      return c.id;
    }
  }

  /** The far end of the active call to remoteUri answers with code, offering video or not. */
  public static int answer(String remoteUri, int code, boolean video) {
    synchronized (pjsua.class) {
      pjsua.Call c = findCall(remoteUri, true);
      if (c == null || c.incoming) return pjsua.PJ_ENOTFOUND;
      c.vidRemote = video ? 1 : 0;
      return pjsua.respond(c, code);
    }
  }

  public static int hangup(String remoteUri) {
    synchronized (pjsua.class) {
      pjsua.Call c = findCall(remoteUri, true);
      if (c == null) return pjsua.PJ_ENOTFOUND;
      pjsua.changeState(c, pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, c.incoming && c.state != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED ? 487 : 200);
      return pjsua.PJ_SUCCESS;
    }
  }

  public static int sendDtmf(String remoteUri, int digit) {
    synchronized (pjsua.class) {
      pjsua.Call c = findCall(remoteUri, true);
      if (c == null || c.media == pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE) return pjsua.PJ_EINVALIDOP;
      if (pjsua.callback != null) pjsua.callback.on_dtmf_digit(c.id, digit);
      return pjsua.PJ_SUCCESS;
    }
  }

  /** The DTMF digits that reached the far end of the latest call with remoteUri. */
  public static String dtmfReceived(String remoteUri) {
    synchronized (pjsua.class) {
      pjsua.Call c = findCall(remoteUri, false);
      return c == null ? "" : c.dtmf.toString();
    }
  }

  public static String transferTarget(String remoteUri) {
    synchronized (pjsua.class) {
      pjsua.Call c = findCall(remoteUri, false);
      return c == null ? null : c.transferTarget;
    }
  }

  /** True while the latest call with remoteUri is held by this side. */
  public static boolean isHeld(String remoteUri) {
    synchronized (pjsua.class) {
      pjsua.Call c = findCall(remoteUri, false);
      return c != null && c.media == pjsua_call_media_status.PJSUA_CALL_MEDIA_LOCAL_HOLD;
    }
  }

  private static pjsua.Account findAccount(String accUri) {
    for (pjsua.Account a : pjsua.accounts.values()) if (accUri.equals(pj_str_t.str(a.cfg.id))) return a;
    return null;
  }

  private static pjsua.Call findCall(String remoteUri, boolean activeOnly) {
    pjsua.Call found = null;
    for (pjsua.Call c : pjsua.calls.values()) {
      if (remoteUri.equals(c.remote) && (!activeOnly || c.isActive())) found = c;
    }
    return found;
  }
}
