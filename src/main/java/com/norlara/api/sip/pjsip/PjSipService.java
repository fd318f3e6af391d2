/*
 * Wraps the pjsua native SIP stack, reached through its generated Java bindings, so the service
 * can load the native library, start and stop the stack, manage accounts, and control calls, DTMF,
 * audio levels and video. The intended order is tryToLoadStack, then sipStart, then account and
 * call methods, then sipStop. sipStart builds the stack, transport and media configs, creates
 * local UDP and TCP accounts, and only then sets mCreated. Most public methods check mCreated and
 * return -1 or do nothing while it is false. The UAStateReceiver created in sipStart receives the
 * stack callbacks and answers getCallInfo until cleanPjsua releases it.
 */
package com.norlara.api.sip.pjsip;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.SurfaceView;

import com.norlara.api.sip.Log;
import com.norlara.api.sip.SipCallSession;
import com.norlara.api.sip.SipProfile;
import com.norlara.api.sip.SipService;
import com.norlara.api.sip.SipSetting;

import java.io.File;
import java.util.HashMap;

import org.pjsip.pjsua.csipsimple_acc_config;
import org.pjsip.pjsua.csipsimple_config;
import org.pjsip.pjsua.dynamic_factory;
import org.pjsip.pjsua.pj_qos_params;
import org.pjsip.pjsua.pj_qos_type;
import org.pjsip.pjsua.pj_str_t;
import org.pjsip.pjsua.pj_stun_auth_cred;
import org.pjsip.pjsua.pjmedia_srtp_use;
import org.pjsip.pjsua.pjsip_cred_info;
import org.pjsip.pjsua.pjsip_timer_setting;
import org.pjsip.pjsua.pjsip_transport_type_e;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsuaConstants;
import org.pjsip.pjsua.pjsua_acc_config;
import org.pjsip.pjsua.pjsua_call_flag;
import org.pjsip.pjsua.pjsua_call_setting;
import org.pjsip.pjsua.pjsua_config;
import org.pjsip.pjsua.pjsua_ice_config;
import org.pjsip.pjsua.pjsua_ice_config_use;
import org.pjsip.pjsua.pjsua_logging_config;
import org.pjsip.pjsua.pjsua_media_config;
import org.pjsip.pjsua.pjsua_stun_use;
import org.pjsip.pjsua.pjsua_transport_config;
import org.pjsip.pjsua.pjsua_turn_config;
import org.pjsip.pjsua.pjsua_turn_config_use;

public class PjSipService {
	private final static String TAG="PjSipService";
	/**
	 * Library file name given to NativeLibManager.getBundledStackLibFile; the resulting absolute
	 * path is handed to the audio, video codec and video converter factories in sipStart.
	 */
	private final static String MODULE_LIB="libSip.so";
	/**
	 * Callback target for the stack. It is created in sipStart when absent and set to null in
	 * cleanPjsua, so each start after a stop gets a new instance. getCallInfo and the conference
	 * level methods do nothing while it is null.
	 */
	private UAStateReceiver mUAStateReceiver;
	private SipService mService;
	/**
	 * Set to true only as the last step of a fully successful sipStart, and cleared by cleanPjsua.
	 */
	private boolean mCreated=false;
	/**
	 * Set by tryToLoadStack once the native library loads; sipStart refuses to run without it.
	 */
	private boolean mHasSipStack=false;
	/**
	 * Set after a link error, so later tryToLoadStack calls return false without trying to load
	 * the library again.
	 */
	private boolean mSipStackIsCorrupted=false;
	/**
	 * pjsua account ids of the local UDP and TCP accounts made in sipStart; they stay null until
	 * creation succeeds.
	 */
	private Integer mLocalUdpAccPjId,mLocalTcpAccPjId;
	public PjSipService(SipService service) {
		mService=service;
	}
	public boolean isCreated() {
		return mCreated;
	}
	/**
	 * Returns the local UDP account id that makeCall callers can use when no registered account
	 * applies; -1 means the stack is not started.
	 */
	public int getLocalAccount() {
		if (!mCreated) {
			Log.e(TAG,"getLocalAccount: not created");
			return -1;
		}
		return mLocalUdpAccPjId;
	}

	/**
	 * Loads the library once and caches success, so repeated calls are cheap.
	 * System.loadLibrary("Sip") resolves to the libSip.so file named in MODULE_LIB. Any other
	 * exception returns false but leaves a later retry possible.
	 */
	public boolean tryToLoadStack() {
		if (mHasSipStack) return true;
		if (!mSipStackIsCorrupted) {
			try {
				System.loadLibrary("Sip");
				Log.d(TAG,"loadLibrary Sip OK");
				mHasSipStack = true;
				return true;
			} catch (UnsatisfiedLinkError e) {
				Log.e(TAG, "We have a problem with the current stack.... NOT YET Implemented", e);
				mHasSipStack = false;
				// Falls through to the final return false, and every later call skips the load.
				mSipStackIsCorrupted = true;
			} catch (Exception e) {
				Log.e(TAG, "We have a problem with the current stack....", e);
				return false;
			}

		}

		return false;
	}

	/**
	 * Passes expiration as the renew flag of pjsua_acc_set_registration, so a nonzero value
	 * registers and zero unregisters. The stack status is returned, or -1 when not started or when
	 * accId is -1.
	 */
	public int regAccount(int accId, int expiration) {
		if (!mCreated) {
			Log.e(TAG,"register: not created");
			return -1;
		}
		if (accId==-1) {
			Log.e(TAG,"register: invalid id");
			return -1;
		}

		Log.d(TAG,"register: accountId="+accId+" action="+expiration );
		return pjsua.pjsua_acc_set_registration(accId,expiration);
	}
	/**
	 * Builds an account config from pjsua defaults and copies each profile field that is set,
	 * where -1 on an int field or null on a string means keep the default. Returns the new pjsua
	 * account id, or -1 when not started or when the add fails.
	 */
	public int addAccount(SipProfile profile) {
		if (!mCreated) {
			Log.e(TAG,"addAccount: not created");
			return -1;
		}
		int result=pjsuaConstants.PJ_FALSE;
		int[] acc_id =new int[1];
		pjsua_acc_config cfg = new pjsua_acc_config();
		pjsua.pjsua_acc_config_default(cfg);
		csipsimple_acc_config cfg_ext = new csipsimple_acc_config();
		pjsua.csipsimple_acc_config_default(cfg_ext);
		// For transport value 2, every proxy URI gets this suffix; for example "sip:p" becomes
		// "sip:p;transport=tcp". The registrar and account URIs are left as given.
		String acc_prefix="";
		if (profile.transport.intValue()==2) {
			acc_prefix=";transport=tcp";
		}

		// No REGISTER is sent when the account is added; the caller triggers it later through
		// regAccount.
		cfg.setRegister_on_acc_add(pjsuaConstants.PJ_FALSE);
		if (profile.acc_id != null) {
			cfg.setId(pjsua.pj_str_copy(profile.acc_id));
		}
		if (profile.reg_uri != null) {
			cfg.setReg_uri(pjsua.pj_str_copy(profile.reg_uri));
		}

		if(profile.publish_enabled != -1) {
			cfg.setPublish_enabled(profile.publish_enabled);
		}

		//-- Register
		if(profile.reg_timeout != -1) {
			cfg.setReg_timeout(profile.reg_timeout);
		}
		if(profile.reg_delay_before_refresh != -1) {
			cfg.setReg_delay_before_refresh(profile.reg_delay_before_refresh);
		}

		//-- NAT
		if(profile.ka_interval != -1) {
			cfg.setKa_interval(profile.ka_interval);
		}
		if(profile.pidf_tuple_id != null) {
			cfg.setPidf_tuple_id(pjsua.pj_str_copy(profile.pidf_tuple_id));
		}
		if(profile.force_contact != null) {
			// The contact header specified in profile takes precedence on any other configured somewhere else !!! 
			cfg.setForce_contact(pjsua.pj_str_copy(profile.force_contact));
		}
		// Java booleans become the stack's PJ_TRUE or PJ_FALSE integers for these rewrite
		// switches.
		cfg.setAllow_contact_rewrite(profile.allow_contact_rewrite ? pjsua.PJ_TRUE : pjsua.PJ_FALSE);
		cfg.setContact_rewrite_method(profile.contact_rewrite_method);
		cfg.setAllow_via_rewrite(profile.allow_via_rewrite ? pjsua.PJ_TRUE : pjsua.PJ_FALSE);
		cfg.setAllow_sdp_nat_rewrite(profile.allow_sdp_nat_rewrite ? pjsua.PJ_TRUE : pjsua.PJ_FALSE);

        //-- Media
        if(profile.use_srtp != -1) {
            // The profile's integer is mapped onto the SRTP enum; secure signaling is set to 0
            // whenever SRTP is configured for the account.
            cfg.setUse_srtp(pjmedia_srtp_use.swigToEnum(profile.use_srtp));
            cfg.setSrtp_secure_signaling(0);
        }
        
        // ZRTP goes into the extension config, which is attached to the account only after a
        // successful add.
        cfg_ext.setUse_zrtp(profile.use_zrtp);


		if (profile.proxies!=null) {
			Log.d(TAG,"Create proxy "+profile.proxies.length);
			// Entries are written into the array returned by getProxy and stored back with
			// setProxy, while the count tells the stack how many entries are valid.
			cfg.setProxy_cnt(profile.proxies.length);
			pj_str_t[] proxies=cfg.getProxy();
			int index=0;
			for(String prox : profile.proxies) {
				Log.d(TAG,"Add proxy "+prox);
				proxies[index]=pjsua.pj_str_copy(prox+acc_prefix);
				index++;
			}
			cfg.setProxy(proxies);
		}else {
			cfg.setProxy_cnt(0);
		}
		cfg.setReg_use_proxy(profile.reg_use_proxy);

		// Fills one credential when a username or secret data is present; realm, username, data
		// type (kept when -1) and data are each optional.
		if (profile.username != null || profile.data != null) {
			cfg.setCred_count(1);
			pjsip_cred_info cred=cfg.getCred_info();
			if (profile.realm != null) {
				cred.setRealm(pjsua.pj_str_copy(profile.realm));
			}
			if (profile.username != null) {
				cred.setUsername(pjsua.pj_str_copy(profile.username));
			}
			if (profile.datatype != -1) {
				cred.setData_type(profile.datatype);
			}
			if (profile.data != null) {
				cred.setData(pjsua.pj_str_copy(profile.data));
			}
		}else {
			cfg.setCred_count(0);
		}
		// Incoming video is shown and outgoing video transmitted automatically for calls on this
		// account.
		cfg.setVid_in_auto_show(pjsuaConstants.PJ_TRUE);
		cfg.setVid_out_auto_transmit(pjsuaConstants.PJ_TRUE);
		// Marks RTP as voice traffic for QoS only when the global QoS setting is on.
		if (SipSetting.getQosOn()) {
			cfg.getRtp_cfg().setQos_type(pj_qos_type.PJ_QOS_TYPE_VOICE);
		}
		cfg.setVid_recvonly(profile.vid_recvonly ? pjsuaConstants.PJ_TRUE : pjsuaConstants.PJ_FALSE);
		// A STUN use value of 0 disables STUN. Any other value selects default behaviour for SIP
		// and retry-on-failure for media.
		cfg.setSip_stun_use(profile.sip_stun_use == 0 ? pjsua_stun_use.PJSUA_STUN_USE_DISABLED : pjsua_stun_use.PJSUA_STUN_USE_DEFAULT);
		cfg.setMedia_stun_use(profile.media_stun_use == 0 ? pjsua_stun_use.PJSUA_STUN_USE_DISABLED : pjsua_stun_use.PJSUA_STUN_RETRY_ON_FAILURE);

		// With ice_cfg_use equal to 1, the account uses its own ICE settings and enables ICE only
		// when ice_cfg_enable is 1. Otherwise it inherits the stack's ICE settings, which sipStart
		// turns off.
		if(profile.ice_cfg_use == 1) {
			pjsua_ice_config ice_cfg = cfg.getIce_cfg();
			cfg.setIce_cfg_use(pjsua_ice_config_use.PJSUA_ICE_CONFIG_USE_CUSTOM);
			ice_cfg.setEnable_ice(profile.ice_cfg_enable == 1 ? 	pjsuaConstants.PJ_TRUE : pjsuaConstants.PJ_FALSE);
		} else {
			cfg.setIce_cfg_use(pjsua_ice_config_use.PJSUA_ICE_CONFIG_USE_DEFAULT);			
		}

		if(profile.turn_cfg_use == 1) {
			// A custom TURN config takes the server and a credential struct that
			// set_turn_credentials fills from the user, the password and the fixed "*" argument.
			// The struct is then written back into the TURN config.
			pjsua_turn_config turn_cfg = cfg.getTurn_cfg();
			cfg.setTurn_cfg_use(pjsua_turn_config_use.PJSUA_TURN_CONFIG_USE_CUSTOM);
			turn_cfg.setEnable_turn(profile.turn_cfg_enable == 1 ? 	pjsuaConstants.PJ_TRUE : pjsuaConstants.PJ_FALSE);
			turn_cfg.setTurn_server(pjsua.pj_str_copy(profile.turn_cfg_server));
			pj_stun_auth_cred turn_auth_cred = turn_cfg.getTurn_auth_cred();
			
			pjsua.set_turn_credentials(pjsua.pj_str_copy(profile.turn_cfg_user), pjsua.pj_str_copy(profile.turn_cfg_password), pjsua.pj_str_copy("*"), turn_auth_cred);
			
			turn_cfg.setTurn_auth_cred(turn_auth_cred);
		} else {
			cfg.setTurn_cfg_use(pjsua_turn_config_use.PJSUA_TURN_CONFIG_USE_DEFAULT);			
		}

		// Adds the account as non-default; on success the stack writes the new id into acc_id[0].
		result=pjsua.pjsua_acc_add(cfg, pjsuaConstants.PJ_FALSE, acc_id);

		// User data and online status are set only when the add succeeded. A failure returns -1.
		if(result == pjsuaConstants.PJ_SUCCESS) {
			pjsua.csipsimple_set_acc_user_data(acc_id[0], cfg_ext);
			// Marks the new account online for presence, using the same id the caller receives.
			pjsua.pjsua_acc_set_online_status(acc_id[0], 1);
		}else {
			acc_id[0] = -1;
		}
		Log.d(TAG,"create account id="+acc_id[0]);
		return acc_id[0];
	}
	/**
	 * Removes a pjsua account and returns the stack status, or -1 when not started or when accId
	 * is -1.
	 */
	public int delAccount(int accId) {
		if (!mCreated) {
			Log.e(TAG,"delAccount: not created");
			return -1;
		}
		if (accId==-1) {
			Log.e(TAG,"delAccount: invalid id");
			return -1;
		}
		Log.d(TAG,"del account id="+accId);
		return pjsua.pjsua_acc_del(accId);
	}

	/**
	 * Answers with a call setting of one audio stream and zero or one video stream and no flags.
	 * The code is the SIP status to send, for example 200 to accept.
	 */
	public int callAnswer(int callId, int code, boolean hasVideo) {
		if (!mCreated) {
			Log.e(TAG,"callAnswer: not created");
			return -1;
		}
		if (callId==-1) {
			Log.e(TAG,"callAnswer: invalid call id");
			return -1;
		}
		Log.d(TAG,"callAnswer: video="+hasVideo);

		pjsua_call_setting cfg = new pjsua_call_setting();
		pjsua.pjsua_call_setting_default(cfg);

		cfg.setAud_cnt(1);
		// hasVideo decides whether one video stream is offered next to the single audio stream.
		if(hasVideo) {
			cfg.setVid_cnt(1);
		} else {
			cfg.setVid_cnt(0);
		}

		cfg.setFlag(0);
		return pjsua.pjsua_call_answer2(callId, cfg, code, null, null);
	}

	/**
	 * Sends the given status code with no call setting, so stream counts are left to the stack.
	 * Apart from that it behaves like callAnswer.
	 */
	public int callResponse(int callId, int code) {
		if (!mCreated) {
			Log.e(TAG,"callResponse: not created");
			return -1;
		}
		if (callId==-1) {
			Log.e(TAG,"callResponse: invalid call id");
			return -1;
		}
		return pjsua.pjsua_call_answer2(callId, null, code, null, null);
	}

	public int makeCall(String uri, int accId, boolean hasVideo) {
		if (!mCreated) {
			Log.e(TAG,"makeCall: not created");
			return -1;
		}
		int[] cid=new int[1];

		// First prepare call params
		pj_str_t dest_uri=pjsua.pj_str_copy(uri);
		// Uses the same stream layout as callAnswer: one audio stream, video 0 or 1, and no flags.
		pjsua_call_setting opt = new pjsua_call_setting();
		pjsua.pjsua_call_setting_default(opt);
		opt.setAud_cnt(1);

		if (hasVideo) {
			opt.setVid_cnt(1);
		} else {
			opt.setVid_cnt(0);
		}
		opt.setFlag(0);
		// The stack writes the new call id into cid[0]; any non-success status replaces it with
		// -1, so the caller only sees an id or -1.
		int status=pjsua.pjsua_call_make_call(accId, dest_uri, opt, null, null,cid);
		if (status!=pjsuaConstants.PJ_SUCCESS) {
			cid[0]=-1;
		}
		return cid[0];
	}

	/**
	 * Turns an Android key code into a DTMF string before sending. Digits use their offset from
	 * KEYCODE_0, so KEYCODE_7 gives "7". Pound and star map to "#" and "*", and other keys go
	 * through the key character map loaded for device id 1.
	 */
	public int callSendDtmf(int callId, int keyCode) {
		if (!mCreated) {
			Log.e(TAG,"callSendDtmf: not created");
			return -1;
		}
		if (callId==-1) {
			Log.e(TAG,"callSendDtmf: invalid call id");
			return -1;
		}
		String keyPressed;
		if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
			keyPressed = Integer.toString(keyCode - KeyEvent.KEYCODE_0);
		} else if (keyCode == KeyEvent.KEYCODE_POUND) {
			keyPressed = "#";
		} else if (keyCode == KeyEvent.KEYCODE_STAR) {
			keyPressed = "*";
		} else {
			keyPressed = String.valueOf(KeyCharacterMap.load(1).getNumber(keyCode));
		}
		return sendDtmf(callId, keyPressed);
	}

	public int callSendDtmfString(int callId, String digits) {
		if (!mCreated) {
			Log.e(TAG,"callSendDtmf: not created");
			return -1;
		}
		if (callId==-1) {
			Log.e(TAG,"callSendDtmfString: invalid call id");
			return -1;
		}
		return sendDtmf(callId, digits);
	}

	/**
	 * Empty input succeeds without touching the call. An inactive call or a call without media
	 * gives -1. Otherwise the digits are sent as RTP DTMF through pjsua_call_dial_dtmf.
	 */
	private int sendDtmf(int callId, String keyPressed) {
		if (TextUtils.isEmpty(keyPressed)) {
			return pjsua.PJ_SUCCESS;
		}
		if (pjsua.pjsua_call_is_active(callId) != pjsuaConstants.PJ_TRUE) {
			return -1;
		}
		if (pjsua.pjsua_call_has_media(callId) != pjsuaConstants.PJ_TRUE) {
			return -1;
		}
		int res = 0;
		// Only the digits before the first pause character (',' or ';') are sent
		if (keyPressed.contains(",") || keyPressed.contains(";")) {
			String head = "";
			String tail = "";
			boolean afterPause = false;
			for (int i = 0; i < keyPressed.length(); i++) {
				char c = keyPressed.charAt(i);
				if (!afterPause) {
					if (c != ',' && c != ';') {
						head = head + c;
					} else {
						afterPause = true;
					}
				} else if ((c != ',' && c != ';') || !TextUtils.isEmpty(tail)) {
					tail = tail + c;
				}
			}
			keyPressed = head;
		}
		// res stays 0 when no digit is left to send.
		if (!TextUtils.isEmpty(keyPressed)) {
			res = pjsua.pjsua_call_dial_dtmf(callId, pjsua.pj_str_copy(keyPressed));
			Log.d(TAG, "Has been sent in RTP DTMF : " + res);
		}
		return res;
	}


	/**
	 * Ends the call with the given SIP status code and returns the stack status, or -1 when not
	 * started or when callId is -1.
	 */
	public int callHangup(int callId,int code) {
		if (!mCreated) {
			Log.e(TAG,"callHangup: not created");
			return -1;
		}
		if (callId==-1) {
			Log.e(TAG,"callHangup: invalid call id");
			return -1;
		}
		return pjsua.pjsua_call_hangup(callId, code, null, null);

	}
	/**
	 * Puts the call on hold through pjsua_call_set_hold with default options.
	 */
	public int callHold(int callId) {
		if (!mCreated) {
			Log.e(TAG,"callHold: not created");
			return -1;
		}
		if (callId==-1) {
			Log.e(TAG,"callHold: invalid call id");
			return -1;
		}
		return pjsua.pjsua_call_set_hold(callId, null);
	}
	/**
	 * Resumes a held call with a re-INVITE that carries the PJSUA_CALL_UNHOLD flag.
	 */
	public int callUnhold(int callId) {
		if (!mCreated) {
			Log.e(TAG,"callUnhold: not created");
			return -1;
		}
		if (callId==-1) {
			Log.e(TAG,"callUnhold: invalid call id");
			return -1;
		}
		return pjsua.pjsua_call_reinvite(callId, pjsua_call_flag.PJSUA_CALL_UNHOLD.swigValue(), null);
	}
	/**
	 * Starts a transfer of the call to the given URI through pjsua_call_xfer.
	 */
	public int callTransfer(int callId, String uri) {
		if (!mCreated) {
			Log.e(TAG,"callTransfer: not created");
			return -1;
		}
		if (callId==-1) {
			Log.e(TAG,"callTransfer: invalid call id");
			return -1;
		}
		return pjsua.pjsua_call_xfer(callId, pjsua.pj_str_copy(uri), null);
	}
	public SipCallSession getCallInfo(int callId) {
		// The non-short-circuit & still evaluates all three plain checks. Null is returned when
		// not started, when callId is -1, or when no receiver exists.
		if(mCreated & callId != -1 & mUAStateReceiver != null) {
			return mUAStateReceiver.getCallInfo(callId);
		}
		return null;
	}

	/**
	 * Scales what the conference bridge port transmits; pjsua treats 1.0 as unchanged and 0 as
	 * muted.
	 */
	public void confAdjustTxLevel(int port, float level) {
		if(mCreated && mUAStateReceiver != null) {
			pjsua.pjsua_conf_adjust_tx_level(port, level);
		}
	}
	/**
	 * Scales what the conference bridge port receives, on the same scale as confAdjustTxLevel.
	 */
	public void confAdjustRxLevel(int port, float level) {
		if(mCreated && mUAStateReceiver != null) {
			pjsua.pjsua_conf_adjust_rx_level(port, level);
		}
	}

	/**
	 * Detaches the sound device from the stack; setSnd reattaches capture and playback devices 0
	 * and 0.
	 */
	public void setNoSnd() {
		if (mCreated) pjsua.pjsua_set_no_snd_dev();
	}
	public void setSnd() {
		if (mCreated) pjsua.pjsua_set_snd_dev(0, 0);
	}

	public void setAudioInCall(int port) {
	}
	
	public void unsetAudioInCall() {
	}
	
	/**
	 * Packs both levels into one long with tx above rx. For example, tx 3 and rx 5 give (3<<8)|5 =
	 * 773. This runs without checking mCreated.
	 */
	public long getRxTxLevel(int port) {
		long[] rx = new long[1];
		long[] tx = new long[1];
		pjsua.pjsua_conf_get_signal_level(port, rx, tx);
		return (tx[0]<<8)|rx[0];
	}
	
	/**
	 * Forwards the echo tail length and mode to pjsua_set_ec, only while the stack is running.
	 */
	public void setEchoCancellation(long tail,int mode) {
		if (mCreated) {
			Log.d(TAG, "setEchoCancellation tail="+tail+" mode="+mode);
			pjsua.pjsua_set_ec(tail, mode);
		}
	}
	
	
	//Loop testing 
	public void startLoopbackTest() {
		// 0 is the sound device and 0 it's port in the
		// sound conference bridge of pjsip
		if (mCreated) pjsua.pjsua_conf_connect(0,0);
	}
	
	public void stopLoopbackTest() {
		// 0 is the sound device and 0 it's port in the
		// sound conference bridge of pjsip
		if (mCreated) pjsua.pjsua_conf_disconnect(0,0);
	}
	
    /**
     * Binds the call's remote video to the given surface. Only the call id is checked, not
     * mCreated.
     */
    public void setVideoAndroidRenderer(int callId, SurfaceView window) {
        if (callId==-1) {
            Log.e(TAG,"setVideoAndroidRenderer: invalid call id");
            return;
        }
        pjsua.vid_set_android_renderer(callId, window);
    }

	
    /**
     * Sets the surface used for local camera capture; it is not tied to a call id.
     */
    public void setVideoAndroidCapturer(SurfaceView window) {
        pjsua.vid_set_android_capturer(window);
    }

	
    /**
     * Saves a snapshot of the call's local video to path; a -1 id or a null path only logs.
     */
    public void snapshotLocal(int callId, String path) {
        if (callId==-1 || path == null) {
            Log.e(TAG,"snapshotLocal: input NG");
            return;
        }
        pjsua.vid_snapshot_local(callId, pjsua.pj_str_copy(path));
    }

    /**
     * Saves a snapshot of the call's remote video to path, with the same input checks as
     * snapshotLocal.
     */
    public void snapshotRemote(int callId, String path) {
        if (callId==-1 || path == null) {
            Log.e(TAG,"snapshotLocal: input NG");
            return;
        }
        pjsua.vid_snapshot_remote(callId, pjsua.pj_str_copy(path));
    }    	
  
    /**
     * Creates a video player for the call from the file at path. The player id is only logged, and
     * stopPlay destroys the player by call id instead.
     */
    public void startPlay(int callId, String path) {
        if (callId==-1 || path == null) {
            Log.e(TAG,"startPlay: input NG");
            return;
        }
        pj_str_t filename = pjsua.pj_str_copy(path);
        int[] playerId = new int[1];
        if (pjsua.pjsua_vid_player_create(callId, filename, playerId) == pjsua.PJ_SUCCESS) {
            Log.d(TAG, "Pjsip start to play id=" + playerId[0]);
        } else {
            Log.d(TAG, "Pjsip start not able to read " + path);
        }
    }

    /**
     * Recreates the call's player from path through pjsua_vid_player_recreate; the result is only
     * logged.
     */
    public void restartPlay(int callId, String path) {
        if (callId==-1 || path == null) {
            Log.e(TAG,"restartPlay: input NG");
            return;
        }
        pj_str_t filename = pjsua.pj_str_copy(path);
        int[] playerId = new int[1];
        if (pjsua.pjsua_vid_player_recreate(callId, filename, playerId) == pjsua.PJ_SUCCESS) {
            Log.d(TAG, "Pjsip restart to play id=" + playerId[0]);
        } else {
            Log.d(TAG, "Pjsip restart not able to read " + path);
        }
    }
    
    public void stopPlay(int callId) {
        if (callId==-1) {
            Log.e(TAG,"stopPlay: input NG");
            return;
        }
        pjsua.pjsua_vid_player_destroy_by_call(callId);
    } 

    /**
     * Records the call to path, including video only when recordVideo is true. The recorder id is
     * only logged, and stopRecord releases it by call id.
     */
    public void startRecord(int callId, String path,boolean recordVideo) {
        if (callId==-1 || path == null) {
            Log.e(TAG,"startRecord: input NG");
            return;
        }
        pj_str_t filename = pjsua.pj_str_copy(path);
        int[] recorderId = new int[1];
        if (pjsua.pjsua_vid_recorder_create(callId,filename,recordVideo?pjsua.PJ_TRUE:pjsua.PJ_FALSE,recorderId) == pjsua.PJ_SUCCESS) {
            Log.d(TAG, "Pjsip start to video record id=" + recorderId[0]);
        } else {
            Log.d(TAG, "Pjsip not able to read " + path);
        }
    }
    
    public void stopRecord(int callId) {
        if (callId==-1) {
            Log.e(TAG,"stopRecord: input NG");
            return;
        }
        pjsua.pjsua_vid_recorder_destroy_by_call(callId);
    }
    

	/**
	 * Returns the stack's pool allocation figure directly, without checking mCreated.
	 */
	public int getPoolAllocate() {
		return pjsua.pjsua_pool_allocate();
	}

	/**
	 * Splits a comma list and trims each entry, so "a, b" becomes "a" and "b". An empty string is
	 * rejected by the length test even though split returns one empty element. The count and
	 * servers go to pjsua_update_stun_servers with 1 as the wait argument.
	 */
	public void updateStunServers(String stunServer) {
		String[] stuns = stunServer.split(",");
		if (stunServer.length() > 0 && stuns.length > 0) {
			pj_str_t[] servers = new pj_str_t[stuns.length];
			int i=0;
			for(String server : stuns) {
				Log.d(TAG, "add stun server " + server.trim());
				servers[i] = pjsua.pj_str_copy(server.trim());
				i++;
			}
			Log.d(TAG, "update stun servers");
			pjsua.pjsua_update_stun_servers(i, servers, 1);
			Log.d(TAG, "update stun servers done");
		}else {
			Log.d(TAG, "no stun server");
		}
	}

	/**
	 * Switches the Android capturer to the other camera through the stack.
	 */
	public void switchCamera() {
		Log.d(TAG, "switchCamera");
		pjsua.vid_switch_android_capturer();
	}

	
	/**
	 * Runs the full start sequence: create, attach callbacks, build configs, init, create local
	 * transports and accounts, start, then set codec priorities. A second call while running
	 * returns true without doing anything. Every failure after creation calls cleanPjsua and
	 * returns false.
	 */
	public boolean sipStart() {
		if (!mHasSipStack) {
			Log.e(TAG,"We have no sip stack, we can't start");
			return false;
		}
		if (mCreated) {
			Log.e(TAG,"alreay created, we can't start");
			return true;
		}

		Log.d(TAG,"Starting sip stack");
		int status=pjsua.pjsua_create();
		Log.d(TAG,"Created "+status);
		Log.d(TAG,"pjsua.create thread_id="+Thread.currentThread().getId());

		// The receiver gets this object and the service before it is attached, so callbacks
		// arriving during init have their targets.
		if (mUAStateReceiver == null) {
			Log.d(TAG,"create ua receiver");
			mUAStateReceiver = new UAStateReceiver();
			mUAStateReceiver.initService(this, mService);
		}
		pjsua.setCallbackObject(mUAStateReceiver);
		Log.d(TAG,"Attach is done to callback");


		//--- Build structures before init ---
		//---
		//csipsimple specific config
		csipsimple_config cssCfg = new csipsimple_config();
		// Stack extension options: compact headers and SDP off, UPDATE disabled, noise suppressor
		// on, TCP and TLS keep-alive set to 180, rport kept, no TIAS bandwidth line, and ZRTP off
		// globally.
		pjsua.csipsimple_config_default(cssCfg);
		cssCfg.setUse_compact_form_headers(pjsua.PJ_FALSE);
		cssCfg.setUse_compact_form_sdp(pjsua.PJ_FALSE);
		cssCfg.setUse_no_update(pjsua.PJ_TRUE);
		cssCfg.setUse_noise_suppressor(pjsua.PJ_TRUE);
		cssCfg.setTcp_keep_alive_interval(180);
		cssCfg.setTls_keep_alive_interval(180);
		cssCfg.setDisable_tcp_switch(pjsuaConstants.PJ_TRUE);
		cssCfg.setDisable_rport(pjsuaConstants.PJ_FALSE);
		cssCfg.setAdd_bandwidth_tias_in_sdp(pjsuaConstants.PJ_FALSE);
		cssCfg.setUse_zrtp(pjsua.PJ_FALSE);
		cssCfg.setStorage_folder(pjsua.pj_str_copy(""));

		// Audio goes through the OpenSL factory, loaded from the bundled library path.
		dynamic_factory impl = cssCfg.getAudio_implementation();
		impl.setInit_factory_name(pjsua.pj_str_copy("pjmedia_opensl_factory"));
		impl.setShared_lib_path(pjsua.pj_str_copy(NativeLibManager.getBundledStackLibFile(mService, MODULE_LIB).getAbsolutePath()));
		cssCfg.setAudio_implementation(impl);
		Log.d(TAG, "Use OpenSL-ES implementation");

		// Only slot 0 of the extra video codec init and deinit tables is filled, and the count of
		// 1 tells the stack to use just that slot.
		dynamic_factory[] extra_vid_codecs = cssCfg.getExtra_vid_codecs();
		dynamic_factory[] extra_vid_codecs_destroy = cssCfg.getExtra_vid_codecs_destroy();
		File nativeLibDir = NativeLibManager.getBundledStackLibFile(mService, MODULE_LIB);
		extra_vid_codecs[0].setInit_factory_name(pjsua.pj_str_copy("pjmedia_codec_ffmpeg_vid_init"));
		extra_vid_codecs[0].setShared_lib_path(pjsua.pj_str_copy(nativeLibDir.getAbsolutePath()));

		extra_vid_codecs_destroy[0].setInit_factory_name(pjsua.pj_str_copy("pjmedia_codec_ffmpeg_vid_deinit"));
		extra_vid_codecs_destroy[0].setShared_lib_path(pjsua.pj_str_copy(nativeLibDir.getAbsolutePath()));
		cssCfg.setExtra_vid_codecs_cnt(1);		

		// The video converter factory is loaded from the same bundled library.
		dynamic_factory conv = cssCfg.getVid_converter();
		conv.setInit_factory_name(pjsua.pj_str_copy("pjmedia_libswscale_converter_init"));
		conv.setShared_lib_path(pjsua.pj_str_copy(NativeLibManager.getBundledStackLibFile(mService, MODULE_LIB).getAbsolutePath()));

		//---
		//pjsua main config
		pjsua_config cfg=new pjsua_config();
		pjsua.pjsua_config_default(cfg);
		// Routes stack callbacks into the wrapper, which forwards them to the object given to
		// setCallbackObject.
		cfg.setCb(pjsuaConstants.WRAPPER_CALLBACK_STRUCT);
		cfg.setUser_agent(pjsua.pj_str_copy(SipSetting.getUserAgent()));
		// One worker thread, also used for media at media_cfg.setThread_cnt.
		long thread_cnt = 1;
		cfg.setThread_cnt(thread_cnt);
		// SRTP is off globally; addAccount enables it per account when the profile's use_srtp is
		// not -1.
		cfg.setUse_srtp(pjmedia_srtp_use.PJMEDIA_SRTP_DISABLED);
		cfg.setSrtp_secure_signaling(0);
		cfg.setNat_type_in_sdp(0);

		// Session timers use a minimum of 90 seconds and an expiry of 1800 seconds.
		pjsip_timer_setting timerSetting = cfg.getTimer_setting();
		timerSetting.setMin_se(90);
		timerSetting.setSess_expires(1800);
		cfg.setTimer_setting(timerSetting);

		String stunServer = SipSetting.getStunServers();
		String[] stuns = stunServer.split(",");
		// Parses the server list the same way as updateStunServers. STUN2 mapping is enabled only
		// when at least one server is present.
		if (stunServer.length() > 0 && stuns.length > 0) {
			cfg.setStun_srv_cnt(stuns.length);
			pj_str_t[] servers = cfg.getStun_srv();
			int i=0;
			for(String server : stuns) {
				Log.d(TAG, "add stun server " + server.trim());
				servers[i] = pjsua.pj_str_copy(server.trim());
				i++;
			}
			cfg.setStun_srv(servers);
			cfg.setStun_map_use_stun2(pjsuaConstants.PJ_TRUE);
		}else {
			Log.d(TAG, "no stun server");
		}
		//---
		//logging config sip stack
		pjsua_logging_config log_cfg=new pjsua_logging_config() ;
		pjsua.pjsua_logging_config_default(log_cfg);
		// The stack logs at the app's own log level, both to the console and overall, including
		// full SIP messages.
		log_cfg.setConsole_level(Log.getLogLevel());
		log_cfg.setLevel(Log.getLogLevel());
		log_cfg.setMsg_logging(pjsuaConstants.PJ_TRUE);
		//---

		//---
		//media config
		pjsua_media_config media_cfg =new pjsua_media_config();
		pjsua.pjsua_media_config_default(media_cfg);
		// Mono audio; the sound device closes after 1 second unused.
		media_cfg.setChannel_count(1);

		media_cfg.setSnd_auto_close_time(1);
		
		// A tail of 0 turns echo cancellation off when the setting is disabled.
		media_cfg.setEc_tail_len(SipSetting.getEchoCancellation() ? SipSetting.getEchoCancellationTail() : 0);

		int ecOptions= SipSetting.getEchoCancellationMode();
		if(SipSetting.getEchoUseNoiseSuppressor()) {
			// noise suppressor flag
			ecOptions |= SipService.ECHO_USE_NOISE_SUPPRESSOR;
		}
		// additional echo canceller flags always enabled
		ecOptions |= SipService.ECHO_AGGRESSIVENESS_AGGRESSIVE;
		
		// Uses the device's native output rate when it reports one, otherwise 16000.
		// getBestBufferSize falls back to 0.
		int sampleRate = getBestSampleRate(16000);
		Log.d(TAG, "echoMode=" + ecOptions + " " +SipSetting.getEchoCancellationModeString());
		Log.d(TAG, "getBestSampleRate=" + sampleRate);

		int sndBufferSize = getBestBufferSize(0);
		Log.d(TAG, "getBestBufferSize=" + sndBufferSize);
		
		media_cfg.setEc_options(ecOptions);
		// VAD is disabled and quality set to 4. With 20 ms frames at 48000 Hz, each frame holds
		// 960 samples.
		media_cfg.setNo_vad(1);
		media_cfg.setQuality(4);
		media_cfg.setClock_rate(sampleRate);
		media_cfg.setAudio_frame_ptime(20);
		
		media_cfg.setSnd_best_buffer_size(sndBufferSize);

		media_cfg.setThread_cnt(thread_cnt);
		// ICE is off at the media level; accounts turn it on only through a custom ICE config in
		// addAccount.
		media_cfg.setHas_ioqueue(1);
		media_cfg.setEnable_ice(0);

		// The service is passed into init along with the four configs; any non-success status
		// tears the stack down.
		status=pjsua.csipsimple_init(cfg, log_cfg, media_cfg, cssCfg, mService);

		if (status!=pjsuaConstants.PJ_SUCCESS) {
			Log.e(TAG,"Fail to init pjsua "+Utils.pjStrToString(pjsua.get_error_message(status)));

			cleanPjsua();
			return false;
		}

		//-----------
		//From this point, if error occurs, we must call pjsua.destroy
		//--------
		//register local transports and accounts
		int localPort = SipSetting.getPort();
		// Port 0 means trying ports 5060 to 5079 in turn and keeping the first that yields an
		// account, so at most 20 transports are attempted. If every attempt fails the id stays
		// null.
		if (localPort == 0) {
			Log.d(TAG, "createLocalTransportAndAccount using random port");
			for(int i=5060; i < 5080; i++) {
				mLocalUdpAccPjId=createLocalTransportAndAccount(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP, i);
				if(mLocalUdpAccPjId != null) {
					Log.d(TAG, "createLocalTransportAndAccount using random port select=" +i);
					break;
				}
			}
		} else {
			Log.d(TAG, "createLocalTransportAndAccount using port=" + localPort);
			mLocalUdpAccPjId=createLocalTransportAndAccount(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP, localPort);
		}
		if (mLocalUdpAccPjId == null) {
			Log.d(TAG, "createLocalTransportAndAccount UDP NG");
			cleanPjsua();
			return false;
			
		}
		// The local UDP account is modified after creation to use the fixed URI
		// "sip:one@localhost", automatic video, and the extension defaults.
		pjsua_acc_config cfg_acc=new pjsua_acc_config();
		pjsua.pjsua_acc_config_default(cfg_acc);
		csipsimple_acc_config cfgext_acc = new csipsimple_acc_config();
		pjsua.csipsimple_acc_config_default(cfgext_acc);
		cfg_acc.setRegister_on_acc_add(pjsuaConstants.PJ_FALSE);

		cfg_acc.setId(pjsua.pj_str_copy("sip:one@localhost"));
		cfg_acc.setVid_in_auto_show(pjsua.PJ_TRUE);
		cfg_acc.setVid_out_auto_transmit(pjsua.PJ_TRUE);

		// Receive-only video when the device has no camera
		if(Camera.getNumberOfCameras() > 0) {
			cfg_acc.setVid_recvonly(pjsua.PJ_FALSE);
		} else {
			cfg_acc.setVid_recvonly(pjsua.PJ_TRUE);
		}

		pjsua.pjsua_acc_modify(mLocalUdpAccPjId, cfg_acc);
		pjsua.csipsimple_set_acc_user_data(mLocalUdpAccPjId, cfgext_acc);
		// The TCP transport uses port 0, which lets the stack choose a free port.
		mLocalTcpAccPjId=createLocalTransportAndAccount(pjsip_transport_type_e.PJSIP_TRANSPORT_TCP, 0);
		if (mLocalTcpAccPjId == null) {
			cleanPjsua();
			return false;
		}

		// The stack starts only after transports and accounts exist. Codec priorities are set
		// after start, and mCreated is set last so other methods stay disabled until everything
		// has succeeded.
		status=pjsua.pjsua_start();
		if (status!=pjsua.PJ_SUCCESS) {
			Log.e(TAG,"Fail to start pjsip "+Utils.pjStrToString(pjsua.get_error_message(status)));
			cleanPjsua();
			return false;
		}
		setCodecsPriorities();

		mCreated = true;
		return true;
	}
	/**
	 * Always returns true; teardown runs only when the stack was fully started.
	 */
	public boolean sipStop() {
		Log.d(TAG,">> SIP STOP <<");
		if (mCreated) {
			cleanPjsua();
		}
		return true;
	}	
	/**
	 * Destroys the stack, stops and drops the receiver, and clears mCreated; sipStart also uses it
	 * on every failure path.
	 */
	private void cleanPjsua() {
		Log.d(TAG, "cleanPjsua");
		pjsua.csipsimple_destroy(0);
		if(mUAStateReceiver != null) {
			mUAStateReceiver.stopService();
			mUAStateReceiver = null;
		}
		mCreated = false;
	}	

	/**
	 * Each codec entry is a map with "codec_id" and "codec_priority" keys, and the priority is
	 * parsed as a short, so "200" becomes 200. A non-numeric priority throws NumberFormatException
	 * out of sipStart.
	 */
	private void setCodecsPriorities() {
		// Get current audio config
		int caudcount = SipSetting.getAudioCodecSize();
		for (int i = 0; i < caudcount; i++) {
			HashMap<String, String> codec = (HashMap) SipSetting.getAudioCodec(i);
			short priority = Short.parseShort(codec.get("codec_priority"));
			pjsua.pjsua_codec_set_priority(pjsua.pj_str_copy(codec.get("codec_id")), priority);
			Log.d(TAG, "set pjsip audio codec=" + codec.get("codec_id")+" prioritiy="+codec.get("codec_priority"));
		}
		// Get current video config
		int cvidcount = SipSetting.getVideoCodecSize();
		for (int i = 0; i < cvidcount; i++) {
			HashMap<String, String> codec = (HashMap) SipSetting.getVideoCodec(i);
			short priority = Short.parseShort(codec.get("codec_priority"));
			pjsua.pjsua_vid_codec_set_priority(pjsua.pj_str_copy(codec.get("codec_id")), priority);
			Log.d(TAG, "set pjsip video codec=" + codec.get("codec_id")+" prioritiy="+codec.get("codec_priority"));
		}
		// Encode size, frame rate and bitrates apply to all video codecs. The H.264 profile call
		// reuses the same values with the fixed 66 and 40 arguments.
		int width = SipSetting.getVideoEncodeParamWidth();
		int height = SipSetting.getVideoEncodeParamHeight();
		int fps = SipSetting.getVideoEncodeParamFps();
		int avgBitrate = SipSetting.getVideoEncodeParamAvgKbps();
		int maxBitrate = SipSetting.getVideoEncodeParamMaxKbps();
		
		pjsua.codecs_vid_set_param(width, height, fps, avgBitrate, maxBitrate);

		pjsua.codec_h264_set_profile(66, 40, width, height, fps, avgBitrate, maxBitrate);
	}



	/**
	 * Create a transport of the given type on the given port.
	 * @return the transport id, or null on failure
	 */
	private Integer createTransport(pjsip_transport_type_e type, int port) {
		// Starts from default transport settings and overrides only the port. When QoS is on, it
		// sets DSCP value 0x18 with flags 1. Returns the transport id, or null when creation
		// fails.
		pjsua_transport_config cfg=new pjsua_transport_config();
		pjsua.pjsua_transport_config_default(cfg);
		int[] tid =new int[1];
		cfg.setPort(port);
		if (SipSetting.getQosOn()) {
			Log.d(TAG,"Activate qos for this transport");
			pj_qos_params qos = cfg.getQos_params();
			qos.setDscp_val((short) 0x18);
			qos.setFlags((short) 1);
			cfg.setQos_params(qos);
		}
		int status=pjsua.pjsua_transport_create(type, cfg, tid);
		if (status!=pjsuaConstants.PJ_SUCCESS) {
			Log.e(TAG,"Fail to create transport "+Utils.pjStrToString(pjsua.get_error_message(status))+" ("+status+")");
			return null;
		}
		return tid[0];
	}

	/**
	 * A null transport id propagates as null. Otherwise a local account is bound to the transport
	 * as non-default, and the id written to acc_id[0] is returned.
	 */
	private Integer createLocalAccount(Integer tid ) {

		if(tid == null ) {
			return null;
		}
		int[] acc_id= new int[1];
		pjsua.pjsua_acc_add_local(tid,  pjsuaConstants.PJ_FALSE, acc_id);
		return acc_id[0];
	}

	/**
	 * Chains the two helpers, so a transport failure yields null without any account being added.
	 */
	private Integer createLocalTransportAndAccount(pjsip_transport_type_e transport,int localPort) {
		return createLocalAccount(createTransport(transport, localPort));
	}

	/**
	 * Retrieve optimal sampling rate for current phone 
	 * @param def default value
	 * @return sampling rate
	 */
	private int getBestSampleRate(int def) {
		int sampleRate = def;
		// On API 17 and above, the output sample rate property is parsed, so "48000" gives 48000;
		// a null property keeps def.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			AudioManager am = (AudioManager) mService.getSystemService(Context.AUDIO_SERVICE);

			String rate = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
			if (rate != null) sampleRate = Integer.parseInt(rate);
		}
		return sampleRate;
	}

	/**
	 * Retrieve optimal buffer size for current phone 
	 * @param def default value
	 * @return sample per buffer for sound card
	 */
	private int getBestBufferSize(int def) {
		int buffSize = def;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			AudioManager am = (AudioManager) mService.getSystemService(Context.AUDIO_SERVICE);
			String pFramesPerBuffer = am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
			// On API 17 and above, a null frames-per-buffer property gives 0 rather than def;
			// otherwise the property is parsed, so "240" gives 240.
			buffSize = pFramesPerBuffer == null ? 0 : Integer.parseInt(pFramesPerBuffer);
		}
		return buffSize;
	}

	public int validateAudioClockRate(int rate) {
		return 0;
	}
}
