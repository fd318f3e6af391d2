/*
 * Receives pjsua stack callbacks and relays them to the app's SipService. Most call-related
 * callbacks post work to the service's work handler. There, updateCallInfoFromStack refreshes the
 * cached SipCallSessionImpl from pjsua, and a notification is then posted to the main handler, so
 * listeners see the refreshed session. mCallsList is the cache shared across threads, and it is
 * locked by synchronizing on the map itself. initService must run before the stack delivers
 * events, because callbacks use mService without a null check.
 */
package com.norlara.api.sip.pjsip;

import android.media.MediaRecorder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import com.norlara.api.sip.Log;
import com.norlara.api.sip.SipService;
import com.norlara.api.sip.SipSetting;

import org.pjsip.pjsua.Callback;
import org.pjsip.pjsua.SWIGTYPE_p_int;
import org.pjsip.pjsua.SWIGTYPE_p_pjsip_rx_data;
import org.pjsip.pjsua.SWIGTYPE_p_pjsip_transaction;
import org.pjsip.pjsua.pj_pool_t;
import org.pjsip.pjsua.pj_str_t;
import org.pjsip.pjsua.pj_stun_nat_detect_result;
import org.pjsip.pjsua.pj_time_val;
import org.pjsip.pjsua.pjmedia_dir;
import org.pjsip.pjsua.pjsip_event;
import org.pjsip.pjsua.pjsip_inv_state;
import org.pjsip.pjsua.pjsip_redirect_op;
import org.pjsip.pjsua.pjsip_status_code;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsuaConstants;
import org.pjsip.pjsua.pjsua_acc_config;
import org.pjsip.pjsua.pjsua_acc_info;
import org.pjsip.pjsua.pjsua_call_info;
import org.pjsip.pjsua.pjsua_call_vid_strm_op;
import org.pjsip.pjsua.pjsua_call_vid_strm_op_param;
import org.pjsip.pjsua.zrtp_state_info;

/**
 * A Callback class to recieve stack events.
 *
 */
public class UAStateReceiver extends Callback {
    /**
     * Log tag passed to every Log call in this class.
     */
    private static final String THIS_FILE = "UAStateReceiver";
    /**
     * Audio source handed to the stack by on_set_micro_source; nothing in this class reassigns it.
     */
    private int mMicroSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;

    /**
     * Call sessions keyed by pjsua call id, also used as the lock object; entries are added by
     * updateCallInfoFromStack and nothing in this class removes them.
     */
    private SparseArray<SipCallSessionImpl> mCallsList;

    /**
     * Target for the audio-related callbacks; those callbacks check it for null, so they are
     * no-ops before initService.
     */
    private PjSipService mPjService;
    /**
     * Supplies the work and main handlers and receives the relayed events.
     */
    private SipService mService;

    public UAStateReceiver() {
        mCallsList = new SparseArray<SipCallSessionImpl>();
    }

    /**
     * Stores both services; must be called before callbacks arrive, since most callbacks
     * dereference mService directly.
     */
    public void initService(PjSipService service, SipService outService) {
        mPjService = service;
        mService = outService;
    }

    /**
     * Intentionally empty; cached calls and service references are left in place.
     */
    public void stopService() {
    }

    /**
     * Returns the cached session or null without querying the stack, so values are as fresh as the
     * last work-handler refresh for that call.
     */
    public SipCallSessionImpl getCallInfo(int callId) {
        synchronized (mCallsList) {
            return mCallsList.get(callId, null);
        }
    }

    /**
     * From the stack, retrieve all information for given call.
     */
    private SipCallSessionImpl updateCallInfoFromStack(final int callId, pjsip_event evt, int evtCode, int evtCodeRf) {
        // Runs on the work handler in every caller; it reuses or creates the cached session,
        // overwrites its fields from pjsua and stores it back.
        Log.d(THIS_FILE, "Updating call=" + callId + " info from the stack");
        SipCallSessionImpl builder = null;

        // The lock covers only the lookup here and the put at the end; fields of an existing
        // session are rewritten between them without the lock.
        synchronized (mCallsList) {
            builder = mCallsList.get(callId);
            if (builder == null) {
                builder = new SipCallSessionImpl();
                builder.setCallId(callId);
            }
        }

        // Update state
        pjsua_call_info pjInfo = new pjsua_call_info();
        // If pjsua no longer knows the call id, only the state is forced to DISCONNECTED in the
        // else branch.
        if (pjsua.pjsua_call_get_info(builder.getCallId(), pjInfo) == pjsuaConstants.PJ_SUCCESS) {
            builder.setCallState(pjInfo.getState().swigValue());
            builder.setMediaStatus(pjInfo.getMedia_status().swigValue());
            builder.setRemoteContact(Utils.pjStrToString(pjInfo.getRemote_info()));

            builder.setConfPort(pjInfo.getConf_slot());
            builder.setAccId(pjInfo.getAcc_id());

            // Connect start is derived from the elapsed connect duration.
            pj_time_val pjDuration = pjInfo.getConnect_duration();
            // Rebases the stack's connect duration onto the monotonic clock; e.g. elapsedRealtime
            // 100000 ms and duration 5 s 250 ms give 100000 - 5000 - 250 = 94750. With zero
            // duration the start equals now.
            builder.setConnectStart(SystemClock.elapsedRealtime() - pjDuration.getSec() * 1000 - pjDuration.getMsec());

            // Status fields change only when an event is given; callers passing null (incoming,
            // media, play, record) keep the previous status values.
            if (evt != null) {
                // A zero code means the caller had none, so the stack's last status is used; if
                // converting it to the enum throws IllegalArgumentException, the code stays 0.
                if (evtCode == 0) {
                    try {
                        evtCode = pjInfo.getLast_status().swigValue();
                    } catch (IllegalArgumentException e) {
                    }
                }
                builder.setLastStatusCode(evtCode);
                Log.d(THIS_FILE, "Last status code is " + evtCode);
                builder.setLastStatusComment(Utils.pjStrToString(pjInfo.getLast_status_text()));
                // A zero reason code leaves the previously stored reason untouched.
                if (evtCodeRf != 0) {
                    builder.setLastReasonCode(evtCodeRf);
                }
            }

            // Media session secure
            builder.setSignalisationSecure(pjsua.call_secure_sig_level(builder.getCallId()));
            String secureMediaInfo = Utils.pjStrToString(pjsua.call_secure_media_info(builder.getCallId()));
            builder.setMediaSecureInfo(secureMediaInfo);
            // Media counts as secure whenever the stack returns any non-empty info string.
            boolean isSecureMedia = !TextUtils.isEmpty(secureMediaInfo);
            builder.setMediaSecure(isSecureMedia);

            zrtp_state_info zrtpInfos = pjsua.jzrtp_getInfoFromCall(builder.getCallId());
            builder.setZrtpSASVerified(zrtpInfos.getSas_verified() == pjsuaConstants.PJ_TRUE);
            builder.setHasZrtp(zrtpInfos.getSecure() == pjsuaConstants.PJ_TRUE);

            builder.setRemoteVideoCount((int) pjInfo.getRem_vid_cnt());

            Log.d(THIS_FILE, "RemoteVideoCount=" + builder.getRemoteVideoCount());

            int vidStreamIdx = pjsua.pjsua_call_get_vid_stream_idx(builder.getCallId());
            Log.d(THIS_FILE, "vidStreamIdx=" + vidStreamIdx);

            // A negative index means no video stream, and mediaHasVideo then keeps whatever value
            // it had before.
            if (vidStreamIdx >= 0) {
                builder.setMediaHasVideo(pjsua.pjsua_call_vid_stream_is_running(builder.getCallId(), vidStreamIdx,
                        pjmedia_dir.PJMEDIA_DIR_DECODING) == pjsuaConstants.PJ_TRUE);

                Log.d(THIS_FILE, "mediaHasVideo=" + builder.mediaHasVideo());
            }

            builder.setIsPlaying(pjsua.pjsua_vid_is_playing(builder.getCallId()) == pjsuaConstants.PJ_TRUE);
            builder.setIsRecording(pjsua.pjsua_vid_is_recording(builder.getCallId()) == pjsuaConstants.PJ_TRUE);

        } else {
            Log.d(THIS_FILE, "Call info from does not exists in stack anymore,"
                    + " assume it has been disconnected");
            // Only the state is changed; all other fields keep their last values.
            builder.setCallState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED.swigValue());
        }

        synchronized (mCallsList) {
            // The put also runs for an already cached session, so a newly created session becomes
            // visible to getCallInfo only at this point.
            mCallsList.put(callId, builder);
        }

        return builder;
    }

    @Override
    public void on_reg_state(final int accountId) {
        // Registration info is read on the work thread, not on the stack thread; the result
        // reaches the service on the main thread.
        Log.d(THIS_FILE, "on_reg_state thread_id=" + Thread.currentThread().getId());
        mService.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                Log.d(THIS_FILE, "on_reg_state run() thread_id=" + Thread.currentThread().getId());
                Log.d(THIS_FILE, "Reg state <<");
                pjsua_acc_info accountInfo = new pjsua_acc_info();

                // When the account info cannot be read, nothing is posted and the service gets no
                // registration update.
                if (pjsua.pjsua_acc_get_info(accountId, accountInfo) != pjsuaConstants.PJ_SUCCESS) {
                    Log.d(THIS_FILE, "Reg state >> acc_get_info NG");
                    return;
                }

                // Values are copied into finals so the main-thread runnable does not touch pjsua.
                final int statusCode = accountInfo.getStatus().swigValue();
                final String statusText = Utils.pjStrToString(accountInfo.getStatus_text());
                final int expire = accountInfo.getExpires();

                mService.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(THIS_FILE, "on_reg_state main run() thread_id=" + Thread.currentThread().getId());
                        mService.onRegState(accountId, statusCode, statusText, expire);
                    }
                });

                Log.d(THIS_FILE, "Reg state >>");
            }
        });

    }

    @Override
    public void on_incoming_call(final int accId, final int callId, SWIGTYPE_p_pjsip_rx_data rdata) {
        Log.d(THIS_FILE, "on_incoming_call thread_id=" + Thread.currentThread().getId());
        mService.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                Log.d(THIS_FILE, "on_incoming_call run() thread_id=" + Thread.currentThread().getId());
                Log.d(THIS_FILE, "Incoming call << for account=" + accId);
                // The session is refreshed and marked incoming before onIncomingCall is posted, so
                // the main thread finds it in the cache with the flag set.
                SipCallSessionImpl call = updateCallInfoFromStack(callId, null, 0, 0);
                call.setIncoming(true);

                mService.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(THIS_FILE, "on_incoming_call main run() thread_id=" + Thread.currentThread().getId());
                        mService.onIncomingCall(accId, callId);
                    }
                });

                Log.d(THIS_FILE, "Incoming call >>");
            }
        });
    }

    @Override
    public void on_call_tsx_state(int callId, SWIGTYPE_p_pjsip_transaction tsx, pjsip_event evt) {
        Log.d(THIS_FILE, "on_call_tsx_state thread_id=" + Thread.currentThread().getId());
        // Status and reason codes are extracted on the callback thread; on the work thread evt
        // only serves as a non-null marker that enables the status update.
        final int eCode = pjsua.get_event_status_code(evt);
        final int eCodeRf = pjsua.get_event_reason_code(evt);

        mService.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                Log.d(THIS_FILE, "on_call_tsx_state run() thread_id=" + Thread.currentThread().getId());
                Log.d(THIS_FILE, "Call TSX state <<");

                // Only the cache is refreshed; no main-thread notification follows a transaction
                // state change.
                updateCallInfoFromStack(callId, evt, eCode, eCodeRf);

                Log.d(THIS_FILE, "Call TSX state >>");
            }
        });

    }

    @Override
    public void on_call_state(int callId, pjsip_event e) {
        Log.d(THIS_FILE, "on_call_state thread_id=" + Thread.currentThread().getId());
        final int eCode = pjsua.get_event_status_code(e);
        final int eCodeRf = pjsua.get_event_reason_code(e);

        mService.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                Log.d(THIS_FILE, "on_call_state run() thread_id=" + Thread.currentThread().getId());
                Log.d(THIS_FILE, "Call state <<");

                SipCallSessionImpl call = updateCallInfoFromStack(callId, e, eCode, eCodeRf);

                // A DISCONNECTED state triggers applyDisconnect on the cached session before
                // listeners are notified.
                if (call.getCallState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED.swigValue()) {
                    call.applyDisconnect();
                    Log.d(THIS_FILE, "Call " + callId + " DISCONNECTED applyDisconnect");
                }

                final int accId = call.getAccId();
                // A temporary 512-byte pool holds the account config just long enough to read the
                // ICE flag, then it is released.
                pj_pool_t pool = pjsua.pjsua_pool_create("tmp", 512, 512);
                pjsua_acc_config config = new pjsua_acc_config();
                pjsua.pjsua_acc_get_config(accId, pool, config);
                int enableIce = config.getIce_cfg().getEnable_ice();
                pjsua.pj_pool_release(pool);

                // With ICE off, the keyframe is sent when the call becomes CONFIRMED; with ICE on,
                // on_call_media_state sends it instead.
                if (call.getCallState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED.swigValue()) {
                    if (enableIce == 0) {
                        pjsua_call_vid_strm_op_param param = new pjsua_call_vid_strm_op_param();
                        pjsua.pjsua_call_vid_strm_op_param_default(param);
                        Log.d(THIS_FILE, "Call " + callId + " CONFIRMED and ice disable, send keyframe");
                        pjsua.pjsua_call_set_vid_strm(callId, pjsua_call_vid_strm_op.PJSUA_CALL_VID_STRM_SEND_KEYFRAME, param);
                    }
                }
                // Wall-clock start is set only the first time CONFIRMED is seen while it is still
                // 0, so later CONFIRMED updates do not reset it.
                if (call.getCallState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED.swigValue() && call.getCallStart() == 0) {
                    call.setCallStart(System.currentTimeMillis());
                }

                mService.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(THIS_FILE, "on_call_state main run() thread_id=" + Thread.currentThread().getId());
                        mService.onCallState(callId);
                    }
                });

                Log.d(THIS_FILE, "Call state >>");
            }
        });
    }

    @Override
    public void on_call_media_state(final int callId) {
        Log.d(THIS_FILE, "on_call_media_state thread_id=" + Thread.currentThread().getId());
        mService.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                Log.d(THIS_FILE, "on_call_media_state run() thread_id=" + Thread.currentThread().getId());
                Log.d(THIS_FILE, "Call media state <<");

                boolean hasActive = false;

                // A refresh with no event leaves the status fields as they were and updates the
                // media status and conference port.
                SipCallSessionImpl call = updateCallInfoFromStack(callId, null, 0, 0);

                // Exec media management
                int confSlot = call.getConfPort();
                int medStatus = call.getMediaStatus();

                // 1 = active, 3 = remote hold
                if (medStatus == 1 || medStatus == 3) {
                    pjsua.pjsua_conf_connect(confSlot, 0);
                    pjsua.pjsua_conf_connect(0, confSlot);

                    // The level change is posted to this same work handler, so it takes effect
                    // after this runnable finishes.
                    setSoftwareVolume();

                    final int accId = call.getAccId();
                    pj_pool_t pool = pjsua.pjsua_pool_create("tmp", 512, 512);
                    pjsua_acc_config config = new pjsua_acc_config();
                    pjsua.pjsua_acc_get_config(accId, pool, config);
                    int enableIce = config.getIce_cfg().getEnable_ice();
                    pjsua.pj_pool_release(pool);

                    // Send a keyframe once confirmed when ice is enabled
                    if (call.getCallState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED.swigValue()) {
                        if (enableIce == 1) {
                            pjsua_call_vid_strm_op_param param = new pjsua_call_vid_strm_op_param();
                            pjsua.pjsua_call_vid_strm_op_param_default(param);
                            Log.d(THIS_FILE, "Call " + callId + " CONFIRMED and ice enable, send keyframe");
                            pjsua.pjsua_call_set_vid_strm(callId, pjsua_call_vid_strm_op.PJSUA_CALL_VID_STRM_SEND_KEYFRAME, param);
                        }
                    }

                    // Connect this call to other local active calls
                    hasActive = true;
                }

                // Each other cached call that is active and has media gets linked both ways if
                // both calls have status 1 or 3, and unlinked otherwise. E.g. this call with
                // status 1 on port 2 and another with status 3 on port 4 are linked 2↔4; any other
                // status for this call unlinks them.
                synchronized (mCallsList) {
                    if (mCallsList != null) {
                        for (int i = 0; i < mCallsList.size(); i++) {

                            SipCallSessionImpl currentCall = mCallsList.valueAt(i);
                            // The call itself is skipped so its port is never linked to itself.
                            if (currentCall == null || currentCall == call) {
                                continue;
                            }
                            int curMStatus = currentCall.getMediaStatus();

                            if (currentCall.isActive()) {
                                // 0 = no media
                                if (curMStatus == 0) {
                                    continue;
                                }
                                boolean doConnect = hasActive
                                        && (curMStatus == 1 || curMStatus == 3);
                                int otherSlot = currentCall.getConfPort();

                                if (doConnect) {
                                    pjsua.pjsua_conf_connect(confSlot, otherSlot);
                                    pjsua.pjsua_conf_connect(otherSlot, confSlot);
                                } else {
                                    pjsua.pjsua_conf_disconnect(confSlot, otherSlot);
                                    pjsua.pjsua_conf_disconnect(otherSlot, confSlot);
                                }
                            }
                        }
                    }
                }

                mService.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(THIS_FILE, "on_call_media_state main run() thread_id=" + Thread.currentThread().getId());
                        mService.onMediaState(callId);
                    }
                });

                Log.d(THIS_FILE, "Call media state >>");
            }
        });
    }

    @Override
    public void on_dtmf_digit(final int callId, final int keyCode) {
        // DTMF skips the work thread and cache refresh, and is relayed straight to the main
        // thread.
        Log.d(THIS_FILE, "on_dtmf_digit callId=" + callId + " digit=" + keyCode);
        mService.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                mService.onDtmfDigit(callId, keyCode);
            }
        });
    }

    @Override
    public void on_call_transfer_status(final int callId, final int statusCode, pj_str_t pj_statusText, final int final_, SWIGTYPE_p_int p_contacted) {
        Log.d(THIS_FILE, "on_call_transfer_status thread_id=" + Thread.currentThread().getId());
        mService.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                Log.d(THIS_FILE, "on_call_transfer_status run() thread_id=" + Thread.currentThread().getId());
                Log.d(THIS_FILE, "Call transfer status <<");

                // Integer division picks out any 2xx code, e.g. 200 or 202 give 2 and the
                // transferred call is hung up; 180 gives 1 and nothing happens. The final_ flag is
                // not consulted.
                if (statusCode / 100 == 2) {
                    pjsua.pjsua_call_hangup(callId, 0, null, null);
                }

                Log.d(THIS_FILE, "Call transfer status >>");
            }
        });
    }

    @Override
    public void on_call_replace_request(int arg0, SWIGTYPE_p_pjsip_rx_data arg1, SWIGTYPE_p_int arg2, pj_str_t arg3) {
        // Logs only; the replace request is left to the stack's default handling.
        Log.e(THIS_FILE, "on_call_replace_request not implement");
    }

    @Override
    public void on_call_replaced(int arg0, int arg1) {
        Log.e(THIS_FILE, "on_call_replaced not implement");
    }

    @Override
    public void on_buddy_state(final int buddyId) {
        Log.e(THIS_FILE, "on_buddy_state not implement");
    }

    @Override
    public void on_pager(int i, pj_str_t from, pj_str_t to, pj_str_t contact, pj_str_t mime, pj_str_t body) {
        Log.e(THIS_FILE, "on_pager not implement");
    }

    @Override
    public void on_pager2(int i, pj_str_t from, pj_str_t to, pj_str_t contact, pj_str_t mime, pj_str_t body,
            SWIGTYPE_p_pjsip_rx_data rdata) {
        Log.e(THIS_FILE, "on_pager2 not implement");
    }

    @Override
    public void on_pager_status(int i, pj_str_t to, pj_str_t body, pjsip_status_code status_code,
            pj_str_t reason) {
        Log.e(THIS_FILE, "on_pager_status not implement");

    }

    @Override
    public void on_typing(int i, pj_str_t from, pj_str_t to, pj_str_t contact, int is_typing) {
        Log.e(THIS_FILE, "on_typing not implement");
    }

    @Override
    public void on_nat_detect(pj_stun_nat_detect_result arg0) {
        Log.e(THIS_FILE, "on_nat_detect not implement");
    }

    @Override
    public int timer_cancel(int arg0, int arg1) {
        return 0;
    }

    @Override
    public int timer_schedule(int a, int b, int c) {
        return 0;
    }

    @Override
    public pjsip_redirect_op on_call_redirected(int arg0, pj_str_t arg1) {
        Log.e(THIS_FILE, "on_call_redirected not implement");
        return pjsip_redirect_op.PJSIP_REDIRECT_ACCEPT;
    }

    @Override
    public void on_mwi_info(int arg0, pj_str_t arg1, pj_str_t arg2) {
        Log.e(THIS_FILE, "on_mwi_info not implement");
    }

    @Override
    public void on_play_state(final int callId) {
        Log.d(THIS_FILE, "on_play_state thread_id=" + Thread.currentThread().getId());
        Log.d(THIS_FILE, "on_play_state callId=" + callId);
        mService.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                Log.d(THIS_FILE, "on_play_state run() thread_id=" + Thread.currentThread().getId());

                Log.d(THIS_FILE, "Play state <<");

                // Refreshes the cache so isPlaying reflects the stack; listeners get no
                // notification of the change.
                SipCallSessionImpl call = updateCallInfoFromStack(callId, null, 0, 0);
                Log.d(THIS_FILE, "on_play_state callId=" + callId + " change to " + call.isPlaying());

                Log.d(THIS_FILE, "Play state >>");
            }
        });
    }

    @Override
    public void on_play_eof(final int callId) {
        Log.d(THIS_FILE, "on_play_eof thread_id=" + Thread.currentThread().getId());
        Log.d(THIS_FILE, "on_play_eof callId=" + callId);
        // End of playback goes directly to the main thread without refreshing the cached session.
        mService.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                Log.d(THIS_FILE, "on_play_eof main run() thread_id=" + Thread.currentThread().getId());
                mService.onPlayEof(callId);
            }
        });
    }

    @Override
    public void on_record_state(final int callId) {
        Log.d(THIS_FILE, "on_record_state thread_id=" + Thread.currentThread().getId());
        Log.d(THIS_FILE, "on_record_state callId=" + callId);
        mService.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                Log.d(THIS_FILE, "on_record_state run() thread_id=" + Thread.currentThread().getId());
                Log.d(THIS_FILE, "Record state <<");

                // Refreshes the cache so isRecording reflects the stack; as with play state,
                // nothing is posted to the main thread.
                SipCallSessionImpl call = updateCallInfoFromStack(callId, null, 0, 0);
                Log.d(THIS_FILE, "on_record_state callId=" + callId + " change to " + call.isRecording());

                Log.d(THIS_FILE, "Record state >>");
            }
        });
    }

    @Override
    public int on_validate_audio_clock_rate(int clockRate) {
        Log.d(THIS_FILE, "on_validate_audio_clock_rate: " + clockRate);
        // Delegates to the service once it is set; -1 is returned before initService.
        if (mPjService != null) {
            return mPjService.validateAudioClockRate(clockRate);
        }

        return -1;
    }

    @Override
    public void on_setup_audio(int before_init) {
        Log.d(THIS_FILE, "on_setup_audio: " + before_init);
        // Audio setup and teardown are forwarded only once initService has set the service.
        if (mPjService != null) {
            mPjService.setAudioInCall(before_init);
        }
    }

    @Override
    public void on_teardown_audio() {
        Log.d(THIS_FILE, "on_teardown_audio");
        if (mPjService != null) {
            mPjService.unsetAudioInCall();
        }
    }

    @Override
    public int on_set_micro_source() {
        Log.d(THIS_FILE, "on_set_micro_source: " + mMicroSource);
        return mMicroSource;
    }

    /**
     * Reads both levels from settings now and applies them later on the work handler, to
     * conference slot 0.
     */
    private void setSoftwareVolume() {
        // The tx setting feeds speakVolume and the rx setting feeds micVolume, which are passed to
        // the tx and rx adjusters respectively.
        final float speakVolume = SipSetting.getVolumeTxLevel();
        final float micVolume = SipSetting.getVolumeRxLevel();

        Log.d(THIS_FILE, "setSoftwareVolume speakVolume=" + speakVolume + " micVolume=" + micVolume);

        mService.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                mPjService.confAdjustTxLevel(0, speakVolume);
                mPjService.confAdjustRxLevel(0, micVolume);
            }
        });
    }
}
