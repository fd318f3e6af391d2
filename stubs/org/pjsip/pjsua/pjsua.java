/* Stand-in for the native pjsip stack's Java side (see the README): plain in-memory state, no network or media. */
package org.pjsip.pjsua;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * The stack's calls. It keeps what it is handed in memory and, as the native stack does, tells the
 * Callback of each change; StandIn plays the registrar and the far end of each call. One lock, this
 * class, guards all of it.
 */
public class pjsua implements pjsuaConstants {
  static final int PJ_EINVAL = 70004, PJ_ENOTFOUND = 70006, PJ_EINVALIDOP = 70013, PJ_EADDRINUSE = 120098;

  static final class Account {
    pjsua_acc_config cfg;
    int id, status, expires, online;
    csipsimple_acc_config ext;
  }

  static final class Call {
    int id, accId, lastStatus;
    String remote;
    boolean incoming, recording;
    pjsip_inv_state state = pjsip_inv_state.PJSIP_INV_STATE_NULL;
    pjsua_call_media_status media = pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE;
    long vidLocal, vidRemote, confirmedAt, endedAt;
    StringBuilder dtmf = new StringBuilder();
    String transferTarget;
    TimerTask player;
    SurfaceView renderer;

    boolean isActive() {
      return state != pjsip_inv_state.PJSIP_INV_STATE_NULL && state != pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
    }

    boolean videoRunning() {
      return state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED && vidLocal > 0 && vidRemote > 0
          && media == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE;
    }
  }

  static Callback callback;
  static boolean created, initialised, started;
  static final Map<Integer, Account> accounts = new TreeMap<>();
  static final Map<Integer, Call> calls = new TreeMap<>();
  static int nextAccId, nextCallId, pools;
  static final Timer timer = new Timer("pjsua-media", true);

  public static synchronized void setCallbackObject(Callback cb) {
    callback = cb;
  }

  public static pj_str_t pj_str_copy(String s) {
    return new pj_str_t(s);
  }

  public static synchronized int pjsua_create() {
    created = true;
    return PJ_SUCCESS;
  }

  /**
   * Only the user agent, the STUN servers and the echo canceller settings are kept; log_cfg,
   * css_cfg, context and all other fields are ignored.
   */
  public static synchronized int csipsimple_init(pjsua_config cfg, pjsua_logging_config log_cfg, pjsua_media_config media_cfg,
      csipsimple_config css_cfg, Context context) {
    if (!created) return PJ_EINVALIDOP;
    StandIn.userAgent = pj_str_t.str(cfg.user_agent);
    StandIn.stunServers.clear();
    for (int i = 0; i < cfg.stun_srv_cnt; i++) StandIn.stunServers.add(pj_str_t.str(cfg.stun_srv[i]));
    StandIn.ecTail = media_cfg.ec_tail_len;
    StandIn.ecOptions = media_cfg.ec_options;
    initialised = true;
    return PJ_SUCCESS;
  }

  public static synchronized int pjsua_start() {
    if (!initialised) return PJ_EINVALIDOP;
    started = true;
    return PJ_SUCCESS;
  }

  /** Drops everything the stack holds; the far end's settings in StandIn stay. */
  public static synchronized int csipsimple_destroy(long flags) {
    for (Call c : calls.values()) if (c.player != null) c.player.cancel();
    accounts.clear();
    calls.clear();
    StandIn.reset();
    created = initialised = started = false;
    callback = null;
    nextAccId = nextCallId = 0;
    return PJ_SUCCESS;
  }

  // A new struct already holds pjsua's defaults.
  public static void pjsua_config_default(pjsua_config cfg) {}
  public static void pjsua_logging_config_default(pjsua_logging_config cfg) {}
  public static void pjsua_media_config_default(pjsua_media_config cfg) {}
  public static void pjsua_transport_config_default(pjsua_transport_config cfg) {}
  public static void pjsua_acc_config_default(pjsua_acc_config cfg) {}
  public static void csipsimple_config_default(csipsimple_config cfg) {}
  public static void csipsimple_acc_config_default(csipsimple_acc_config cfg) {}
  public static void pjsua_call_setting_default(pjsua_call_setting opt) {}
  public static void pjsua_call_vid_strm_op_param_default(pjsua_call_vid_strm_op_param param) {}

  public static pj_str_t get_error_message(int status) {
    // Four codes get their own text and any other gets "Unknown error" and the number, whereas
    // pjlib and pjsip have text for many more codes.
    String text = status == PJ_EINVAL ? "Invalid argument" : status == PJ_ENOTFOUND ? "Not found"
        : status == PJ_EINVALIDOP ? "Invalid operation" : status == PJ_EADDRINUSE ? "Address already in use"
        : "Unknown error " + status;
    return new pj_str_t(status == PJ_SUCCESS ? "Success" : text);
  }

  //-- transports and accounts

  public static synchronized int pjsua_transport_create(pjsip_transport_type_e type, pjsua_transport_config cfg, int[] p_id) {
    if (!initialised) return PJ_EINVALIDOP;
    for (int i = 0; i < StandIn.transports.size(); i++) {
      // A busy port is found only among transports of the same type made here, and port 0 stays 0
      // rather than being bound to a free port as in pjsua.
      if (cfg.port != 0 && StandIn.transports.get(i).port == cfg.port && StandIn.transportTypes.get(i) == type) return PJ_EADDRINUSE;
    }
    StandIn.transports.add(cfg);
    StandIn.transportTypes.add(type);
    p_id[0] = StandIn.transports.size() - 1;
    return PJ_SUCCESS;
  }

  public static synchronized int pjsua_acc_add_local(int tid, int is_default, int[] p_acc_id) {
    if (tid < 0 || tid >= StandIn.transports.size()) return PJ_EINVAL;
    pjsua_acc_config cfg = new pjsua_acc_config();
    cfg.id = new pj_str_t("<sip:127.0.0.1:" + StandIn.transports.get(tid).port + ">");
    return addAccount(cfg, p_acc_id);
  }

  /**
   * is_default is ignored; pjsua makes the account the default one when it is nonzero.
   */
  public static synchronized int pjsua_acc_add(pjsua_acc_config cfg, int is_default, int[] p_acc_id) {
    if (!initialised) return PJ_EINVALIDOP;
    String id = pj_str_t.str(cfg.id);
    if (id == null || !(id.startsWith("sip:") || id.startsWith("<sip:"))) return PJ_EINVAL;
    int status = addAccount(cfg, p_acc_id);
    if (cfg.register_on_acc_add != 0) pjsua_acc_set_registration(p_acc_id[0], 1);
    return status;
  }

  private static int addAccount(pjsua_acc_config cfg, int[] p_acc_id) {
    Account a = new Account();
    a.cfg = cfg;
    a.id = p_acc_id[0] = nextAccId++;
    accounts.put(a.id, a);
    return PJ_SUCCESS;
  }

  public static synchronized int pjsua_acc_modify(int acc_id, pjsua_acc_config cfg) {
    Account a = accounts.get(acc_id);
    if (a == null) return PJ_EINVAL;
    a.cfg = cfg;
    return PJ_SUCCESS;
  }

  public static synchronized int pjsua_acc_del(int acc_id) {
    // Only drops the entry, with no unregistration or on_reg_state, whereas pjsua unregisters a
    // registered account as it deletes it.
    return accounts.remove(acc_id) == null ? PJ_EINVAL : PJ_SUCCESS;
  }

  public static synchronized int pjsua_acc_set_online_status(int acc_id, int is_online) {
    Account a = accounts.get(acc_id);
    if (a == null) return PJ_EINVAL;
    a.online = is_online;
    return PJ_SUCCESS;
  }

  public static synchronized int csipsimple_set_acc_user_data(int acc_id, csipsimple_acc_config cfg) {
    Account a = accounts.get(acc_id);
    if (a == null) return PJ_EINVAL;
    a.ext = cfg;
    return PJ_SUCCESS;
  }

  /**
   * The registrar answers at once: unregistering gets 200 with expires 0; registering gets 401
   * without a credential, else the code the far end set for the account, else 200 with reg_timeout.
   */
  public static synchronized int pjsua_acc_set_registration(int acc_id, int renew) {
    Account a = accounts.get(acc_id);
    if (a == null) return PJ_EINVAL;
    Integer refusal = StandIn.refusals.get(pj_str_t.str(a.cfg.id));
    a.status = renew == 0 ? 200 : a.cfg.cred_count == 0 ? 401 : refusal != null ? refusal : 200;
    a.expires = renew != 0 && a.status == 200 ? (int) a.cfg.reg_timeout : 0;
    if (callback != null) callback.on_reg_state(acc_id);
    return PJ_SUCCESS;
  }

  public static synchronized int pjsua_acc_get_info(int acc_id, pjsua_acc_info info) {
    Account a = accounts.get(acc_id);
    if (a == null) return PJ_EINVAL;
    info.status = a.status;
    info.expires = a.expires;
    info.status_text = reason(a.status);
    return PJ_SUCCESS;
  }

  public static synchronized int pjsua_acc_get_config(int acc_id, pj_pool_t pool, pjsua_acc_config config) {
    Account a = accounts.get(acc_id);
    if (a == null) return PJ_EINVAL;
    try {
      // The pool is ignored and fields are copied by reference, so strings stay shared with the
      // stored config; pjsua duplicates the config into the pool.
      for (Field f : pjsua_acc_config.class.getDeclaredFields()) f.set(config, f.get(a.cfg));
    } catch (IllegalAccessException e) {
      return PJ_EINVALIDOP;
    }
    return PJ_SUCCESS;
  }

  public static synchronized pj_pool_t pjsua_pool_create(String name, long init_size, long increment) {
    pools++;
    return new pj_pool_t();
  }

  public static synchronized void pj_pool_release(pj_pool_t pool) {
    pools--;
  }

  public static synchronized int pjsua_pool_allocate() {
    return pools;
  }

  public static synchronized int set_turn_credentials(pj_str_t username, pj_str_t password, pj_str_t realm, pj_stun_auth_cred cred) {
    cred.username = username;
    cred.data = password;
    cred.realm = realm;
    return PJ_SUCCESS;
  }

  public static synchronized int pjsua_update_stun_servers(int count, pj_str_t[] srv, int wait) {
    StandIn.stunServers.clear();
    // wait is ignored and nothing is resolved, whereas pjsua resolves the servers.
    for (int i = 0; i < count; i++) StandIn.stunServers.add(pj_str_t.str(srv[i]));
    return PJ_SUCCESS;
  }

  //-- calls

  static Call newCall(int acc_id, String remote, boolean incoming) {
    Call c = new Call();
    c.id = nextCallId++;
    c.accId = acc_id;
    c.remote = remote;
    c.incoming = incoming;
    calls.put(c.id, c);
    return c;
  }

  /** Moves a call to a new state and tells the Callback, and of the media too where it changed. */
  static void changeState(Call c, pjsip_inv_state state, int code) {
    pjsua_call_media_status media = c.media;
    c.state = state;
    if (code != 0) c.lastStatus = code;
    if (state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
      c.confirmedAt = System.currentTimeMillis();
      c.media = pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE;
    } else if (state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
      c.endedAt = System.currentTimeMillis();
      c.media = pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE;
      c.recording = false;
      if (c.player != null) c.player.cancel();
      c.player = null;
    }
    if (callback != null) {
      callback.on_call_state(c.id, new pjsip_event(code, 0));
      if (media != c.media) callback.on_call_media_state(c.id);
    }
  }

  /** A final or provisional answer to a call not yet confirmed: 1xx early, 2xx confirmed, others end it. */
  static int respond(Call c, int code) {
    if (c == null || !c.isActive() || c.state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) return PJ_EINVALIDOP;
    changeState(c, code < 200 ? pjsip_inv_state.PJSIP_INV_STATE_EARLY : code < 300
        ? pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED : pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, code);
    return PJ_SUCCESS;
  }

  /**
   * Capitalises each word of the constant's name after the 9-character PJSIP_SC_ prefix: BUSY_HERE
   * gives "Busy Here", but OK gives "Ok" where pjsip says "OK", and codes with no constant here
   * give "".
   */
  static String reason(int code) {
    try {
      String name = pjsip_status_code.swigToEnum(code).name().substring(9).replace('_', ' ');
      StringBuilder text = new StringBuilder();
      for (String word : name.split(" ")) text.append(text.length() > 0 ? " " : "").append(word.charAt(0)).append(word.substring(1).toLowerCase());
      return text.toString();
    } catch (IllegalArgumentException e) {
      return "";
    }
  }

  public static synchronized int pjsua_call_make_call(int acc_id, pj_str_t dst_uri, pjsua_call_setting opt, Object user_data,
      SWIGTYPE_p_pjsua_msg_data msg_data, int[] p_call_id) {
    if (!started || !accounts.containsKey(acc_id)) return PJ_EINVAL;
    Call c = newCall(acc_id, pj_str_t.str(dst_uri), false);
    c.vidLocal = opt == null ? 1 : opt.vid_cnt;
    p_call_id[0] = c.id;
    changeState(c, pjsip_inv_state.PJSIP_INV_STATE_CALLING, 0);
    return PJ_SUCCESS;
  }

  public static synchronized int pjsua_call_answer2(int call_id, pjsua_call_setting opt, int code, pj_str_t reason,
      SWIGTYPE_p_pjsua_msg_data msg_data) {
    Call c = calls.get(call_id);
    if (c == null || !c.incoming) return PJ_EINVALIDOP;
    if (opt != null) c.vidLocal = opt.vid_cnt;
    else if (code / 100 == 2) c.vidLocal = 1;
    return respond(c, code);
  }

  public static synchronized int pjsua_call_hangup(int call_id, int code, pj_str_t reason, SWIGTYPE_p_pjsua_msg_data msg_data) {
    Call c = calls.get(call_id);
    if (c == null || !c.isActive()) return PJ_EINVALIDOP;
    if (code == 0) code = c.state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED ? 200 : c.incoming ? 603 : 487;
    changeState(c, pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, code);
    return PJ_SUCCESS;
  }

  public static synchronized int pjsua_call_get_info(int call_id, pjsua_call_info info) {
    Call c = calls.get(call_id);
    if (c == null) return PJ_EINVAL;
    info.state = c.state;
    info.media_status = c.media;
    info.remote_info = new pj_str_t(c.remote);
    // The slot is the call id plus one while there is media, not one given by a conference bridge
    // as in pjsua.
    info.conf_slot = c.media == pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE ? -1 : c.id + 1;
    info.acc_id = c.accId;
    long end = c.endedAt > 0 ? c.endedAt : System.currentTimeMillis();
    info.connect_duration = new pj_time_val(c.confirmedAt > 0 ? end - c.confirmedAt : 0);
    info.last_status = c.lastStatus;
    info.last_status_text = reason(c.lastStatus);
    info.rem_vid_cnt = c.vidRemote;
    return PJ_SUCCESS;
  }

  public static synchronized int pjsua_call_is_active(int call_id) {
    Call c = calls.get(call_id);
    return c != null && c.isActive() ? PJ_TRUE : PJ_FALSE;
  }

  public static synchronized int pjsua_call_has_media(int call_id) {
    Call c = calls.get(call_id);
    return c != null && c.media != pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE ? PJ_TRUE : PJ_FALSE;
  }

  public static synchronized int pjsua_call_dial_dtmf(int call_id, pj_str_t digits) {
    if (pjsua_call_has_media(call_id) != PJ_TRUE) return PJ_EINVALIDOP;
    // Digits are only kept in the call's buffer, not sent as pjsua sends them.
    calls.get(call_id).dtmf.append(pj_str_t.str(digits));
    return PJ_SUCCESS;
  }

  public static synchronized int pjsua_call_set_hold(int call_id, SWIGTYPE_p_pjsua_msg_data msg_data) {
    return setMedia(call_id, pjsua_call_media_status.PJSUA_CALL_MEDIA_LOCAL_HOLD);
  }

  public static synchronized int pjsua_call_reinvite(int call_id, long options, SWIGTYPE_p_pjsua_msg_data msg_data) {
    Call c = calls.get(call_id);
    boolean unhold = (options & pjsua_call_flag.PJSUA_CALL_UNHOLD.swigValue()) != 0;
    return setMedia(call_id, unhold || c == null ? pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE : c.media);
  }

  private static int setMedia(int call_id, pjsua_call_media_status media) {
    Call c = calls.get(call_id);
    if (c == null || c.state != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) return PJ_EINVALIDOP;
    c.media = media;
    if (callback != null) callback.on_call_media_state(call_id);
    return PJ_SUCCESS;
  }

  /** The far end takes the transfer and reports it done. */
  public static synchronized int pjsua_call_xfer(int call_id, pj_str_t dest, SWIGTYPE_p_pjsua_msg_data msg_data) {
    Call c = calls.get(call_id);
    if (c == null || c.state != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) return PJ_EINVALIDOP;
    c.transferTarget = pj_str_t.str(dest);
    if (callback != null) callback.on_call_transfer_status(call_id, 200, new pj_str_t(reason(200)), PJ_TRUE, new SWIGTYPE_p_int());
    return PJ_SUCCESS;
  }

  public static int get_event_status_code(pjsip_event e) {
    return e == null ? 0 : e.status_code;
  }

  public static int get_event_reason_code(pjsip_event e) {
    return e == null ? 0 : e.reason_code;
  }

  // No TLS, SRTP or ZRTP is set up here.
  public static int call_secure_sig_level(int call_id) {
    return 0;
  }

  public static pj_str_t call_secure_media_info(int call_id) {
    return new pj_str_t("");
  }

  public static zrtp_state_info jzrtp_getInfoFromCall(int call_id) {
    return new zrtp_state_info();
  }

  public static synchronized pj_str_t call_dump(int call_id, int with_media, String indent) {
    Call c = calls.get(call_id);
    return new pj_str_t(c == null ? "" : indent + "Call " + call_id + " " + c.state + " " + c.remote
        + (with_media != 0 ? "\n" + indent + c.media : ""));
  }

  //-- video

  public static synchronized int pjsua_call_get_vid_stream_idx(int call_id) {
    Call c = calls.get(call_id);
    // Video is always taken to be media index 1; pjsua looks up the call's video stream.
    return c != null && c.vidLocal > 0 && c.vidRemote > 0 && c.state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED ? 1 : -1;
  }

  public static synchronized int pjsua_call_vid_stream_is_running(int call_id, int med_idx, pjmedia_dir dir) {
    Call c = calls.get(call_id);
    // dir is ignored, unlike in pjsua.
    return c != null && med_idx == 1 && c.videoRunning() ? PJ_TRUE : PJ_FALSE;
  }

  public static synchronized int pjsua_call_set_vid_strm(int call_id, pjsua_call_vid_strm_op op, pjsua_call_vid_strm_op_param param) {
    Call c = calls.get(call_id);
    if (c == null || !c.videoRunning()) return PJ_EINVALIDOP;
    // op and param are ignored: each op only counts as a keyframe request, whereas pjsua adds,
    // removes, changes or starts and stops streams.
    StandIn.keyframes++;
    return PJ_SUCCESS;
  }

  public static synchronized void vid_set_hw_decode(int hw) {
    StandIn.hwDecode = hw;
  }

  public static synchronized void vid_set_android_renderer(int call_id, SurfaceView window) {
    Call c = calls.get(call_id);
    if (c != null) c.renderer = window;
  }

  public static synchronized void vid_set_android_capturer(SurfaceView window) {
    StandIn.capturer = window;
  }

  public static synchronized void vid_switch_android_capturer() {
    StandIn.cameraIndex = (StandIn.cameraIndex + 1) % Math.max(1, Camera.getNumberOfCameras());
  }

  public static synchronized int pjsua_codec_set_priority(pj_str_t codec_id, short priority) {
    // Any id is stored, even one naming no codec, where pjsua returns an error.
    StandIn.codecPriorities.put(pj_str_t.str(codec_id), priority);
    return PJ_SUCCESS;
  }

  public static synchronized int pjsua_vid_codec_set_priority(pj_str_t codec_id, short priority) {
    StandIn.vidCodecPriorities.put(pj_str_t.str(codec_id), priority);
    return PJ_SUCCESS;
  }

  public static synchronized void codecs_vid_set_param(int width, int height, int fps, int avg_kbps, int max_kbps) {
    StandIn.videoParams = new int[] { width, height, fps, avg_kbps, max_kbps };
  }

  public static synchronized void codec_h264_set_profile(int profile, int level, int width, int height, int fps, int avg_kbps, int max_kbps) {
    StandIn.h264Profile = new int[] { profile, level, width, height, fps, avg_kbps, max_kbps };
  }

  /** With no camera frame to take, the snapshot is an empty file, and only of a running video. */
  public static int vid_snapshot_local(int call_id, pj_str_t path) {
    return snapshot(call_id, path);
  }

  public static int vid_snapshot_remote(int call_id, pj_str_t path) {
    return snapshot(call_id, path);
  }

  private static synchronized int snapshot(int call_id, pj_str_t path) {
    Call c = calls.get(call_id);
    if (c == null || !c.videoRunning()) return PJ_EINVALIDOP;
    return createFile(pj_str_t.str(path));
  }

  private static int createFile(String path) {
    try {
      new FileOutputStream(path).close();
      return PJ_SUCCESS;
    } catch (IOException e) {
      return PJ_EINVAL;
    }
  }

  //-- player and recorder of a call

  /**
   * Plays a file that exists into the call, as 8 kHz 16-bit mono: on_play_eof comes each time the
   * file has played through, and it plays again until destroyed.
   */
  public static synchronized int pjsua_vid_player_create(final int call_id, pj_str_t filename, int[] p_id) {
    final Call c = calls.get(call_id);
    File file = new File(pj_str_t.str(filename));
    if (c == null || !c.isActive() || c.player != null || !file.isFile()) return PJ_ENOTFOUND;
    long duration = Math.max(1, file.length() / 16);
    c.player = new TimerTask() {
      @Override
      public void run() {
        synchronized (pjsua.class) {
          if (c.player == this && callback != null) callback.on_play_eof(call_id);
        }
      }
    };
    timer.schedule(c.player, duration, duration);
    p_id[0] = call_id;
    if (callback != null) callback.on_play_state(call_id);
    return PJ_SUCCESS;
  }

  public static synchronized int pjsua_vid_player_recreate(int call_id, pj_str_t filename, int[] p_id) {
    Call c = calls.get(call_id);
    if (c != null && c.player != null) {
      c.player.cancel();
      c.player = null;
    }
    return pjsua_vid_player_create(call_id, filename, p_id);
  }

  public static synchronized int pjsua_vid_player_destroy_by_call(int call_id) {
    Call c = calls.get(call_id);
    if (c == null || c.player == null) return PJ_ENOTFOUND;
    c.player.cancel();
    c.player = null;
    if (callback != null) callback.on_play_state(call_id);
    return PJ_SUCCESS;
  }

  public static synchronized int pjsua_vid_is_playing(int call_id) {
    Call c = calls.get(call_id);
    return c != null && c.player != null ? PJ_TRUE : PJ_FALSE;
  }

  /** Records the call into a new file; with no sound device the file stays empty. */
  public static synchronized int pjsua_vid_recorder_create(int call_id, pj_str_t filename, int record_video, int[] p_id) {
    Call c = calls.get(call_id);
    if (c == null || !c.isActive() || c.recording || createFile(pj_str_t.str(filename)) != PJ_SUCCESS) return PJ_EINVAL;
    c.recording = true;
    p_id[0] = call_id;
    if (callback != null) callback.on_record_state(call_id);
    return PJ_SUCCESS;
  }

  public static synchronized int pjsua_vid_recorder_destroy_by_call(int call_id) {
    Call c = calls.get(call_id);
    if (c == null || !c.recording) return PJ_ENOTFOUND;
    c.recording = false;
    if (callback != null) callback.on_record_state(call_id);
    return PJ_SUCCESS;
  }

  public static synchronized int pjsua_vid_is_recording(int call_id) {
    Call c = calls.get(call_id);
    return c != null && c.recording ? PJ_TRUE : PJ_FALSE;
  }

  //-- conference bridge and sound

  public static synchronized int pjsua_conf_connect(int source, int sink) {
    // Any slot numbers are accepted, whereas pjsua rejects slots the conference bridge lacks.
    StandIn.confConnections.add(source + ">" + sink);
    return PJ_SUCCESS;
  }

  public static synchronized int pjsua_conf_disconnect(int source, int sink) {
    return StandIn.confConnections.remove(source + ">" + sink) ? PJ_SUCCESS : PJ_ENOTFOUND;
  }

  public static synchronized int pjsua_conf_adjust_tx_level(int slot, float level) {
    StandIn.txLevels.put(slot, level);
    return PJ_SUCCESS;
  }

  public static synchronized int pjsua_conf_adjust_rx_level(int slot, float level) {
    StandIn.rxLevels.put(slot, level);
    return PJ_SUCCESS;
  }

  /** There is no sound here: every port is silent. */
  public static int pjsua_conf_get_signal_level(int slot, long[] rx_level, long[] tx_level) {
    rx_level[0] = 0;
    tx_level[0] = 0;
    return PJ_SUCCESS;
  }

  public static synchronized int pjsua_set_ec(long tail_ms, long options) {
    StandIn.ecTail = tail_ms;
    StandIn.ecOptions = options;
    return PJ_SUCCESS;
  }

  public static synchronized int pjsua_set_no_snd_dev() {
    StandIn.soundDevice = null;
    return PJ_SUCCESS;
  }

  public static synchronized int pjsua_set_snd_dev(int capture_dev, int playback_dev) {
    StandIn.soundDevice = new int[] { capture_dev, playback_dev };
    return PJ_SUCCESS;
  }
}
