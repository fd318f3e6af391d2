/*
 * Runs the SIP stack as an Android service: onCreate tunes the stack and codec priorities, and
 * once the stack reports a successful start the account is built from saved preferences and
 * registered. Stack callbacks arrive in the overridden on* methods, which drive ringing,
 * auto-answer, the in-call screen and its notification, then fan out to listeners kept in two
 * static lists. Other components reach the running instance only through the static wrappers,
 * which go through getService() and do nothing, or return -1, 0, false, null or an empty list,
 * when no service is running. mCallIds is the shared record of tracked calls; every call action
 * picks one call from it with _callGetInfo, and an incoming call is accepted only while that pick
 * is null.
 */
package com.norlara.PushCall;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.norlara.api.sip.Log;
import com.norlara.api.sip.SipCallSession;
import com.norlara.api.sip.SipProfile;
import com.norlara.api.sip.SipService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ServiceMain extends SipService {

	private static final String	TAG					= "ServiceMain";
	/**
	 * Passed unchanged as the profile's reg_timeout in _accountCreate.
	 */
	private static final int	REG_TIMEOUT			= 90;
	private static final int	SIP_KEEP_ALIVE		= -1;

	private SharedPreferences	mPrefs;
	private Ringer				mRinger;

	/**
	 * The four credentials below cache the preference values last applied, so _accountSetup can
	 * tell whether the account must be rebuilt.
	 */
	private String				mUsername			= null;
	private String				mPassword			= null;
	private String				mDomain				= null;
	private String				mServer				= null;
	/**
	 * -1 means no account exists; most call actions return early on it, and _callGetInfo yields
	 * null.
	 */
	private int					mAccountId			= -1;
	/**
	 * Ids added when an incoming call is accepted, a dial succeeds or a transfer id is set, and
	 * removed only when onCallState sees state 6.
	 */
	private List<Integer>		mCallIds			= new ArrayList<>();

	/**
	 * Static, so registrations outlive any one service instance and can be made before the service
	 * starts.
	 */
	private static List<ListenerSip> mListenersSip	= new ArrayList<>();
	private static List<ListenerService> mListenersService	= new ArrayList<>();

	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate");
		super.onCreate();

		// Joins app name, release date, device model and Android release with "__".
		String userAgent = getString(R.string.app_name) + "__" + getString(R.string.release_date) + "__" + Build.MODEL + "__" + Build.VERSION.RELEASE;

		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		Log.setLogLevel(5);
		Log.d(TAG, "init setting");
		apiSetSipPort(50600);
		apiSetUserAgent(userAgent);
		apiSetVideoEncodeParam(480, 720, 15, 512, 728);
		apiSetEchoCancellationTail(150);
		apiSetEchoCancellationMode(ECHO_MODE_WEBRTC_AEC);
		apiSetEchoUseNoiseSuppressor(true);
		apiSetEchoCancellation(true);

		mRinger = new Ringer(this);

		// PCMU gets priority 255 and PCMA 254, so their relative order is fixed; every other audio
		// codec keeps the priority the stack reported.
		int nCodecCount = apiGetAudioCodecSize();
		Log.d(TAG, "onCreate: has audio codec size=" + nCodecCount);
		HashMap<String, Object> hashMap;
		for (int i = 0; i < nCodecCount; i++) {
			hashMap = apiGetAudioCodec(i);
			String codecId = (String) hashMap.get("codec_id");
			Log.d(TAG, "audio codec " + i + " codec_id=" + codecId + " priority=" + hashMap.get("codec_priority"));
			if (codecId.startsWith("PCMU")) {
				hashMap.put("codec_priority", "255");
				apiSetAudioCodec(hashMap);
			}

			if (codecId.startsWith("PCMA")) {
				hashMap.put("codec_priority", "254");
				apiSetAudioCodec(hashMap);
			}
		}

		nCodecCount = apiGetVideoCodecSize();
		Log.d(TAG, "onCreate: has video codec size=" + nCodecCount);
		// Only H264 is changed, to priority 255; other video codecs are left as reported.
		for (int j = 0; j < nCodecCount; j++) {
			hashMap = apiGetVideoCodec(j);
			String codecId = (String) hashMap.get("codec_id");
			Log.d(TAG, "video codec " + j + " codec_id=" + codecId + " priority=" + hashMap.get("codec_priority"));
			if (codecId.startsWith("H264")) {
				hashMap.put("codec_priority", "255");
				apiSetVideoCodec(hashMap);
			}
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		Log.d(TAG, "onStartCommand");
		super.onStartCommand(intent, flags, startId);
		// The system does not recreate the service on its own after killing it.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		// The account is deleted and the in-call notification cleared before SipService.onDestroy
		// runs.
		_accountDestroy();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(final Intent intent) {
		// No binding is offered; callers use the static wrappers instead.
		return null;
	}

	/*****
	 * SipService Callbacks
	 *****/

	@Override
	public void onServiceStartDone(boolean startOK) {
		Log.d(TAG, "onServiceStartDone enter");

		if (startOK) {
			// Setup runs before the listeners are told, so a listener that calls back in finds the
			// account already created when preferences were complete.
			_accountSetup();

			for (final Iterator<ListenerService.OnServiceStartDoneListener> iterator = _getListenersService(ListenerService.OnServiceStartDoneListener.class).iterator(); iterator.hasNext(); ) {
				final ListenerService.OnServiceStartDoneListener listener = iterator.next();
				listener.onServiceStartDone(startOK);
			}
		} else {
			// On failure no listener is notified; only the toast is shown.
			Toast.makeText(this, "Load SIP Stack NG", Toast.LENGTH_SHORT).show();
		}

		Log.d(TAG, "onServiceStartDone leave");
	}

	@Override
	public void onServiceStopDone() {
		Log.d(TAG, "onServiceStopDone enter");

		for (final Iterator<ListenerService.OnServiceStopDoneListener> iterator = _getListenersService(ListenerService.OnServiceStopDoneListener.class).iterator(); iterator.hasNext(); ) {
			final ListenerService.OnServiceStopDoneListener listener = iterator.next();
			listener.onServiceStopDone();
		}

		Log.d(TAG, "onServiceStopDone leave");
	}

	@Override
	public void onRegister(int accountId, int statusCode, String statusText, int expire) {
		Log.d(TAG, "onRegister accountId=" + accountId + " statusCode=" + statusCode + " statusText=" + statusText + " expire=" + expire);

		// A non-200 status is only logged; listeners are told of every status, so they decide how
		// to react.
		if (statusCode != 200) {
			Log.d(TAG, "onRegister NG " + statusCode);
		}

		for (final Iterator<ListenerSip.OnRegistrationStateListener> iterator = _getListenersSip(ListenerSip.OnRegistrationStateListener.class).iterator(); iterator.hasNext(); ) {
			final ListenerSip.OnRegistrationStateListener listener = iterator.next();
			listener.onRegistrationState(accountId, statusCode, statusText, expire);
		}
	}

	@Override
	public void onCallState(int callId) {
		Log.d(TAG, "onCallState callId=" + callId);

		// A null info skips the switch, but the listeners below are still notified.
		SipCallSession callInfo = apiCallGetInfo(callId);
		if (callInfo != null) {
			int callState = callInfo.getCallState();
			Log.d(TAG, "onCallState callId=" + callId + " state=" + callInfo.getCallStateString());
			switch (callState) {
				case 1:
				case 2:
				case 3:
					// An incoming call matching the auto-answer number is answered with 200 and
					// video on, the in-call screen opens, and the break skips ringing; any other
					// incoming call rings once (no restart if already ringing).
					if (callInfo.isIncoming()) {
						String autoAnswerNumber = mPrefs.getString(getString(R.string.pref_var__auto_answer_number), "");
						if (Utils.isAutoAnswerCall(callInfo, autoAnswerNumber)) {
							apiCallAnswer(callInfo.getCallId(), 200, true);
							_startActivityInCall(callInfo);
							break;
						}

						if (!mRinger.isRinging()) {
							mRinger.ring(_selectRingTone(0));
						}
					}
					// falls through to show the in-call screen
				case 4:
					_startActivityInCall(callInfo);
					break;

				// State 5 only silences the ringer; no screen is opened.
				case 5:
					if (mRinger.isRinging()) {
						mRinger.stopRing();
					}
					break;
				case 6:
					Log.d(TAG, "onCallState callId=" + callId + " disconnect, reset account call id");
					// Dropping the id lets the next incoming call pass _setIncomingCallId.
					// The in-call notification is the one _startActivityInCall posts.
					_removeCallId(callId);
					if (mRinger.isRinging()) {
						mRinger.stopRing();
					}
					Utils.notifyCancel(this, Constant.NOTIFY_ID__INCALL);
					break;
			}
		}

		// Dispatch runs after the switch so listeners see the ringer and mCallIds already updated.
		for (final Iterator<ListenerSip.OnCallStateListener> iterator = _getListenersSip(ListenerSip.OnCallStateListener.class).iterator(); iterator.hasNext(); ) {
			final ListenerSip.OnCallStateListener listener = iterator.next();
			listener.onCallState(callId);
		}
	}

	@Override
	public void onIncomingCall(int accountId, int callId) {
		Log.d(TAG, "onIncomingCall accountId=" + accountId + " callId=" + callId);

		// Answers 486 (busy) when another tracked call is still selected, else 180 (ringing);
		// listeners hear only about accepted calls.
		if (!_setIncomingCallId(callId)) {
			apiCallResponse(callId, 486);
		}
		else {
			apiCallResponse(callId, 180);

			for (final Iterator<ListenerSip.OnInComingCallListener> iterator = _getListenersSip(ListenerSip.OnInComingCallListener.class).iterator(); iterator.hasNext(); ) {
				final ListenerSip.OnInComingCallListener listener = iterator.next();
				listener.onIncomingCall(accountId, callId);
			}
		}
	}

	@Override
	public void onMediaState(int callId) {
		Log.d(TAG, "onMediaState callId=" + callId);

		for (final Iterator<ListenerSip.OnMediaStateListener> iterator = _getListenersSip(ListenerSip.OnMediaStateListener.class).iterator(); iterator.hasNext(); ) {
			final ListenerSip.OnMediaStateListener listener = iterator.next();
			listener.onMediaState(callId);
		}
	}

	@Override
	public void onPlayEof(int callId) {
		Log.d(TAG, "onPlayEof callId=" + callId);

		for (final Iterator<ListenerSip.OnPlayEofListener> iterator = _getListenersSip(ListenerSip.OnPlayEofListener.class).iterator(); iterator.hasNext(); ) {
			final ListenerSip.OnPlayEofListener listener = iterator.next();
			listener.onPlayEof(callId);
		}
	}

	@Override
	public void onDtmfDigit(int callId, int digit) {
		Log.d(TAG, "onDtmfDigit callId=" + callId + " digit=" + digit);

		for (final Iterator<ListenerSip.OnDtmfDigitListener> iterator = _getListenersSip(ListenerSip.OnDtmfDigitListener.class).iterator(); iterator.hasNext(); ) {
			final ListenerSip.OnDtmfDigitListener listener = iterator.next();
			listener.onDtmfDigit(callId, digit);
		}
	}

	/*****
	 * Listeners
	 *****/

	public static void addListenerService(ListenerService listener) {
		// Duplicates are ignored by equals, so a listener added twice is notified once and one
		// remove call drops it.
		if (!mListenersService.contains(listener)) {
			mListenersService.add(listener);
		}
	}

	public static void removeListenerService(ListenerService listener) {
		mListenersService.remove(listener);
	}

	public static void addListenerSip(ListenerSip listener) {
		if (!mListenersSip.contains(listener)) {
			mListenersSip.add(listener);
		}
	}

	public static void removeListenerSip(ListenerSip listener) {
		mListenersSip.remove(listener);
	}

	/*****
	 * Static Interface
	 *****/

	public static void accountRegister() {
		Service service = getService();
		if (service != null) {
			((ServiceMain) service)._accountRegister();
		}
	}

	public static SipCallSession callGetInfo() {
		Service service = getService();
		return service != null ? ((ServiceMain) service)._callGetInfo() : null;
	}

	public static boolean hasCallId(int callId) {
		Service service = getService();
		return service != null ? ((ServiceMain) service)._hasCallId(callId) : false;
	}

	public static void setTransferCallId(int callId) {
		Service service = getService();
		if (service != null) {
			((ServiceMain) service)._setTransferCallId(callId);
		}
	}

	public static int call(String callout, boolean video) {
		Service service = getService();
		return service != null ? ((ServiceMain) service)._call(callout, video) : -1;
	}

	public static void answer(int status, boolean video) {
		Service service = getService();
		if (service != null) {
			((ServiceMain) service)._answer(status, video);
		}
	}

	public static void transferUrl(String callee) {
		Service service = getService();
		if (service != null) {
			((ServiceMain) service)._transferUrl(callee);
		}
	}

	public static void transfer(String callee) {
		Service service = getService();
		if (service != null) {
			((ServiceMain) service)._transfer(callee);
		}
	}

	public static void hangup() {
		Service service = getService();
		if (service != null) {
			((ServiceMain) service)._hangup();
		}
	}

	public static List<Integer> getCalls() {
		Service service = getService();
		return service != null ? ((ServiceMain) service)._getCalls() : new ArrayList<>();
	}

	public static int confirmCalls() {
		Service service = getService();
		return service != null ? ((ServiceMain) service)._confirmCalls() : 0;
	}

	public static int videoCalls() {
		Service service = getService();
		return service != null ? ((ServiceMain) service)._videoCalls() : 0;
	}

	public static void hold() {
		Service service = getService();
		if (service != null) {
			((ServiceMain) service)._hold();
		}
	}

	public static void unhold() {
		Service service = getService();
		if (service != null) {
			((ServiceMain) service)._unhold();
		}
	}

	public static void sendDtmf(int keyCode) {
		Service service = getService();
		if (service != null) {
			((ServiceMain) service)._sendDtmf(keyCode);
		}
	}

	public static void snapshot(String filename, boolean local) {
		Service service = getService();
		if (service != null) {
			((ServiceMain) service)._snapshot(filename, local);
		}
	}

	public static void startPlay(String filename) {
		Service service = getService();
		if (service != null) {
			((ServiceMain) service)._startPlay(filename);
		}
	}

	public static void restartPlay(String filename) {
		Service service = getService();
		if (service != null) {
			((ServiceMain) service)._restartPlay(filename);
		}
	}

	public static void stopPlay() {
		Service service = getService();
		if (service != null) {
			((ServiceMain) service)._stopPlay();
		}
	}

	public static void startRecord(String filename, boolean local) {
		Service service = getService();
		if (service != null) {
			((ServiceMain) service)._startRecord(filename, local);
		}
	}

	public static void stopRecord() {
		Service service = getService();
		if (service != null) {
			((ServiceMain) service)._stopRecord();
		}
	}

	/*****
	 * Private Methods
	 *****/

	private <T> List<T> _getListenersSip(final Class<T> clazz) { // provide convenience method to extract only interface of specified type
		// Filling a new list means a listener may add or remove itself while being notified
		// without disturbing the loop over the static list.
		final List<T> ret = new ArrayList<>();
		for (final ListenerSip listener : mListenersSip) {
			if (clazz.isInstance(listener)) {
				ret.add((T) listener);
			}
		}
		return ret;
	}

	private <T> List<T> _getListenersService(final Class<T> clazz) { // provide convenience method to extract only interface of specified type
		final List<T> ret = new ArrayList<>();
		for (final ListenerService listener : mListenersService) {
			if (clazz.isInstance(listener)) {
				ret.add((T) listener);
			}
		}
		return ret;
	}

	private void _accountSetup() {
		String username = mPrefs.getString(getString(R.string.pref_var__username), "");
		String password = mPrefs.getString(getString(R.string.pref_var__password), "");
		String domain = mPrefs.getString(getString(R.string.pref_var__domain), "");
		String server = mPrefs.getString(getString(R.string.pref_var__server), "");

		// Any empty preference leaves the existing account, if one exists, untouched.
		if (username.length() <= 0 || password.length() <= 0 || domain.length() <= 0 || server.length() <= 0) {
			return;
		}

		// With an account already present and identical values, nothing is rebuilt; this is also
		// what stops _accountCreate, _accountRegister and this method from looping.
		if (username.equals(mUsername) && password.equals(mPassword) && domain.equals(mDomain) && server.equals(mServer) && mAccountId != -1) {
			Log.d(TAG, "accountSetup: account did not change");
			return;
		}

		Log.d(TAG, "accountSetup: username=" + username + " password=*** domain=" + domain + " server=" + server);

		mUsername = username;
		mPassword = password;
		mDomain = domain;
		mServer = server;
		_accountCreate();
	}

	private void _accountCreate() {
		// An old account is deleted first so at most one account id is held.
		if (mAccountId != -1) {
			apiAccountDel(mAccountId);
			mAccountId = -1;
		}

		SipProfile account = new SipProfile();
		account.acc_id = "<sip:" + mUsername + "@" + mDomain + ">";
		// The server and port form the registrar URI, which is reused as the only proxy.
		account.reg_uri = "sip:" + mServer + ":5566";
		account.proxies = new String[] { account.reg_uri };
		account.reg_timeout = REG_TIMEOUT;
		account.ka_interval = SIP_KEEP_ALIVE;
		account.realm = "*";
		account.username = mUsername;
		account.scheme = "Digest";
		account.datatype = 0;
		account.data = mPassword;
		account.transport = 1;
		mAccountId = apiAccountAdd(account);
		Log.d(TAG, "mAccountId=" + mAccountId + " using domain=" + mDomain + " server=" + mServer);
		// On failure the account stays at -1, so the call actions keep returning early.
		if (mAccountId == -1) {
			Toast.makeText(this, "create account NG", Toast.LENGTH_SHORT).show();
		} else {
			// _accountRegister runs _accountSetup again, which now finds the values unchanged and
			// the id set, returns, and the register call goes ahead.
			_accountRegister();
		}
	}

	private void _accountDestroy() {
		if (mAccountId != -1) {
			apiAccountDel(mAccountId);
			mAccountId = -1;
		}

		Utils.notifyCancel(this, Constant.NOTIFY_ID__INCALL);
	}

	private void _accountRegister() {
		// Setup first picks up changed preferences, so a call after the user edits settings
		// rebuilds the account before registering.
		_accountSetup();

		if (mAccountId != -1) {
			apiAccountRegister(mAccountId);
		}
	}

	private String _selectRingTone(int index) {
		RingtoneManager ringtoneMgr = new RingtoneManager(this);
		ringtoneMgr.setType(RingtoneManager.TYPE_RINGTONE);
		Cursor ringtonesCursor = ringtoneMgr.getCursor();
		Uri ringtoneUri = null;

		// Each row that is not the wanted index resets ringtoneUri, so running past the end leaves
		// null; with three ringtones and index 5 the loop ends with null and the system ringtone
		// setting URI is returned, while index 0 returns the first row's URI.
		for (int i = 0; ringtonesCursor.moveToNext(); i++) {
			String title = ringtonesCursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
			ringtoneUri = ringtoneMgr.getRingtoneUri(i);

			String uri = ringtoneUri.toString();
			Log.d(TAG, "selectRingTone " + i + ": title=" + title + " uri=" + uri);
			if (i == index) {
				Log.d(TAG, "selectRingTone " + i + " selected: title=" + title + " uri=" + uri);
				break;
			}

			ringtoneUri = null;
		}
		ringtonesCursor.close();

		return ringtoneUri == null ? "content://settings/system/ringtone" : ringtoneUri.toString();
	}

	private void _startActivityInCall(SipCallSession callInfo) {
		// Open in-call screens register themselves as listeners, so none of that type being
		// present means the screen must be started.
		int nSize = _getListenersSip(ActivityInCall.class).size();
		Log.d(TAG, "ActivityInCall size=" + nSize);
		if (nSize == 0) {
			Log.d(TAG, "ActivityInCall not active yet, start it");
			Intent inCallIntent = new Intent();
			inCallIntent.setClass(this, ActivityInCall.class);
			inCallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(inCallIntent);

			// Android 10 (API 29) restricts activity starts from the background, so incoming calls
			// also post the in-call notification with a full-screen intent.
			if (callInfo.isIncoming() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				String remoteUri = callInfo.getRemoteContact();
				// For a contact like "Bob <sip:1001@host>", start points at "<sip:", start + 5
				// skips those five characters and end is the "@", giving "1001"; without either
				// marker the whole contact is shown.
				int start = remoteUri.indexOf("<sip:");
				int end = remoteUri.indexOf("@", start);
				PendingIntent pending = PendingIntent.getActivity(this, 0, new Intent(this, ActivityInCall.class), 0);
				String fullScreenText = getString(R.string.loc__incoming_call);
				String displayText = start < 0 || end < 0 ? remoteUri : remoteUri.substring(start + 5, end);
				Utils.notify(this, pending, R.drawable.ic_notification_incall, fullScreenText, displayText, Constant.NOTIFY_ID__INCALL);
			}
		} else {
			Log.d(TAG, "ActivityInCall is active, do nothing");
		}
	}

	/**
	 * Order of preference: a non-null call, then one not after its end, then one not held locally,
	 * then the later start; with equal starts c2 wins.
	 */
	private SipCallSession _getPrioritaryCall(SipCallSession c1, SipCallSession c2) {
		if (c1 == null) {
			return c2;
		}

		if (c2 == null) {
			return c1;
		}

		if (c1.isAfterEnded()) {
			return c2;
		}

		if (c2.isAfterEnded()) {
			return c1;
		}

		if (c1.isLocalHeld()) {
			return c2;
		}

		if (c2.isLocalHeld()) {
			return c1;
		}

		// Both held, or both active, fall through to comparing call start values.
		return c1.getCallStart() > c2.getCallStart() ? c1 : c2;
	}

	private SipCallSession _callGetInfo() {
		SipCallSession ret = null;
		if (mAccountId != -1) {
			// Folding each tracked id against the best so far; ids whose info is null drop out
			// through the null checks.
			for (final Integer callId : mCallIds) {
				ret = _getPrioritaryCall(apiCallGetInfo(callId), ret);
			}
		}

		return ret;
	}

	private boolean _setIncomingCallId(int callId) {
		Log.d(TAG, "setCallId: " + callId);
		// The id is stored only when accepted, so rejected calls never enter mCallIds.
		if (_callGetInfo() == null) {
			Log.d(TAG, "setCallId: has not active call, accept incoming call");
			mCallIds.add(callId);
			return true;
		}
		else {
			Log.d(TAG, "setCallId: has active call, reject incoming call");
			return false;
		}
	}

	private void _removeCallId(int callId) {
		Log.d(TAG, "removeCallId: " + callId);
		// The cast selects remove(Object); an int argument would remove by index instead.
		mCallIds.remove((Integer)callId);
	}

	private boolean _hasCallId(int callId) {
		// -1 is treated as no call and never matches.
		if (callId != -1) {
			for (final Integer anInt : mCallIds) {
				// anInt is unboxed here, so the comparison is by value.
				if (anInt == callId) {
					return true;
				}
			}
		}

		return false;
	}

	private void _setTransferCallId(int callId) {
		Log.d(TAG, "setTransferCallId: " + callId);
		mCallIds.add(callId);
	}

	private int _call(String calleeNumberOrUri, boolean video) {
		// Dialing needs both a domain from a completed setup and a live account.
		if (mDomain == null || mAccountId == -1) {
			return -1;
		}

		// A bare number is wrapped with the account domain: "1001" with domain d becomes
		// "<sip:1001@d>".
		if (!calleeNumberOrUri.startsWith("<sip:")) {
			calleeNumberOrUri = "<sip:" + calleeNumberOrUri + "@" + mDomain + ">";
		}

		int nCallId = apiCallDial(calleeNumberOrUri, mAccountId, video);
		// Success is reported as 0, not as the new call id; the id is kept only in mCallIds.
		if (nCallId != -1) {
			mCallIds.add(nCallId);
			return 0;
		}

		return -1;
	}

	private void _answer(int code, boolean video) {
		if (mAccountId == -1) {
			return;
		}

		// The call chosen by _getPrioritaryCall is answered, which for one ringing call is that
		// call.
		SipCallSession callInfo = _callGetInfo();
		if (callInfo != null) {
			Log.d(TAG, "answer");
			apiCallAnswer(callInfo.getCallId(), code, video);
			Log.d(TAG, "answer done");
		}
	}

	private void _hangup() {
		if (mAccountId == -1) {
			return;
		}
		SipCallSession callInfo = _callGetInfo();
		if (callInfo != null) {
			apiCallHangup(callInfo.getCallId(), 0);
		}
	}

	private List<Integer> _getCalls() {
		// A copy, so callers cannot change the tracked ids.
		return new ArrayList<>(mCallIds);
	}

	private int _confirmCalls() {
		int ret = 0;
		// Unlike the call actions, this count does not check mAccountId; ids whose info is null
		// are not counted.
		for (final Integer callId : mCallIds) {
			SipCallSession callInfo = apiCallGetInfo(callId);
			if (callInfo != null && callInfo.isConfirmed()) {
				ret++;
			}
		}

		return ret;
	}

	private int _videoCalls() {
		int ret = 0;
		for (final Integer callId : mCallIds) {
			SipCallSession callInfo = apiCallGetInfo(callId);
			if (callInfo != null && callInfo.mediaHasVideo()) {
				ret++;
			}
		}
		return ret;
	}

	private void _hold() {
		if (mAccountId == -1) {
			return;
		}
		SipCallSession callInfo = _callGetInfo();
		if (callInfo != null) {
			apiCallHold(callInfo.getCallId());
		}
	}

	private void _unhold() {
		if (mAccountId == -1) {
			return;
		}
		SipCallSession callInfo = _callGetInfo();
		if (callInfo != null) {
			apiCallUnhold(callInfo.getCallId());
		}
	}

	private void _sendDtmf(int dtmfCode) {
		if (mAccountId == -1) {
			return;
		}
		SipCallSession callInfo = _callGetInfo();
		if (callInfo != null) {
			apiCallSendDtmf(callInfo.getCallId(), dtmfCode);
		}
	}

	private void _transferUrl(String calleeUrl) {
		if (mAccountId == -1) {
			return;
		}
		// Goes through the static callGetInfo, so the call is picked from the instance
		// getService() returns.
		SipCallSession callInfo = callGetInfo();
		if (callInfo != null) {
			apiCallTransfer(callInfo.getCallId(), calleeUrl);
		}
	}

	private void _transfer(String calleeNumber) {
		// The number is wrapped with the account domain, in the same form _call uses.
		_transferUrl("<sip:" + calleeNumber + "@" + mDomain + ">");
	}

	private void _snapshot(String saveAs, boolean local) {
		// No account check is needed here: _callGetInfo returns null while mAccountId is -1.
		SipCallSession callInfo = _callGetInfo();
		if (callInfo != null) {
			if (local) {
				apiSnapshotLocal(callInfo.getCallId(), saveAs);
			} else {
				apiSnapshotRemote(callInfo.getCallId(), saveAs);
			}
		}
	}

	private void _startPlay(String playFrom) {
		SipCallSession callInfo = _callGetInfo();
		// Starts only when nothing is playing; a running playback needs restartPlay.
		if (callInfo != null && !callInfo.isPlaying()) {
			apiStartPlay(callInfo.getCallId(), playFrom);
		}
	}

	private void _restartPlay(String playFrom) {
		SipCallSession callInfo = _callGetInfo();
		// Restart acts only on a call already playing, the mirror of _startPlay.
		if (callInfo != null && callInfo.isPlaying()) {
			apiRestartPlay(callInfo.getCallId(), playFrom);
		}
	}

	private void _stopPlay() {
		SipCallSession callInfo = _callGetInfo();
		if (callInfo != null) {
			apiStopPlay(callInfo.getCallId());
		}
	}

	private void _startRecord(String saveAs, boolean local) {
		SipCallSession callInfo = _callGetInfo();
		// A second start while recording is ignored, keeping the first file.
		if (callInfo != null && !callInfo.isRecording()) {
			apiStartRecord(callInfo.getCallId(), saveAs, local);
		}
	}

	private void _stopRecord() {
		SipCallSession callInfo = _callGetInfo();
		if (callInfo != null) {
			apiStopRecord(callInfo.getCallId());
		}
	}

}
