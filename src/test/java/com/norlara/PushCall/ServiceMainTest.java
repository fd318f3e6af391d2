package com.norlara.PushCall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.norlara.api.sip.SipCallSession;
import com.norlara.api.sip.SipService;

import org.junit.Test;
import org.pjsip.pjsua.StandIn;
import org.pjsip.pjsua.pjsua_acc_config;

import java.util.ArrayList;
import java.util.List;

public class ServiceMainTest extends SipTest {
    static final String DOOR = "<sip:101@door.example>";

    /**
     * Each registration event is recorded as "code text expires", so that a whole sequence can be
     * compared at once.
     */
    private final List<String> mRegistrations = new ArrayList<>();
    private final ListenerSip.OnRegistrationStateListener mListener =
            (accId, code, text, expires) -> mRegistrations.add(code + " " + text + " " + expires);

    /** A confirmed outgoing call to 101, with or without video. */
    private SipCallSession confirmedCall(boolean video) {
        // Starts the service only when it is not ready yet, so a second call in the same test
        // reuses the running stack.
        if (!SipService.isReady()) {
            bound();
            startService();
        }
        // call returns 0 when the call is placed. Without an account it returns -1.
        assertEquals(0, ServiceMain.call("101", video));
        settle();
        StandIn.answer(DOOR, 200, video);
        settle();
        return ServiceMain.callGetInfo();
    }

    @Test
    public void startRegistersTheAccountFromThePreferences() {
        bound();
        ServiceMain.addListenerSip(mListener);
        try {
            // The listener is removed in a finally block, so it does not stay attached if the
            // start throws.
            startService();
        } finally {
            ServiceMain.removeListenerSip(mListener);
        }
        // PCMU is ranked above PCMA.
        assertEquals(Short.valueOf((short) 255), StandIn.codecPriorities.get("PCMU/8000/1"));
        assertEquals(Short.valueOf((short) 254), StandIn.codecPriorities.get("PCMA/8000/1"));
        assertEquals(Short.valueOf((short) 255), StandIn.vidCodecPriorities.get("H264/98"));
        assertArrayEquals(new int[] { 480, 720, 15, 512, 728 }, StandIn.videoParams);
        pjsua_acc_config account = StandIn.account(ACCOUNT);
        // The registrar and the first proxy are set to the same URI.
        assertEquals("sip:sip.door.example:5566", account.getReg_uri().getPtr());
        assertEquals("sip:sip.door.example:5566", account.getProxy()[0].getPtr());
        // A single successful registration is reported: 200 Ok, expiring in 90.
        assertEquals(List.of("200 Ok 90"), mRegistrations);

        // Stopping removes the account and closes every transport.
        stopService();
        assertNull(StandIn.account(ACCOUNT));
        assertTrue("the stack stopped", StandIn.transports.isEmpty());
    }

    @Test
    public void noAccountWhileAPreferenceIsEmpty() {
        bound();
        // An empty server preference leaves no account to register, so dialing fails with -1.
        prefs().edit().putString("server", "").commit();
        startService();
        assertNull(StandIn.account(ACCOUNT));
        assertEquals(-1, ServiceMain.call("101", false));
    }

    @Test
    public void refusedRegistrationReachesTheListeners() {
        bound();
        // The refused registration reaches the listener as 403 Forbidden with expiry 0, and the
        // account is not registered.
        StandIn.refuseRegistration(ACCOUNT, 403);
        ServiceMain.addListenerSip(mListener);
        try {
            startService();
        } finally {
            ServiceMain.removeListenerSip(mListener);
            StandIn.refuseRegistration(ACCOUNT, 0);
        }
        assertEquals(List.of("403 Forbidden 0"), mRegistrations);
        assertFalse(ServiceMain.apiAccountIsRegistered(0));
    }

    @Test
    public void twoQuickStartsReportOneStart() {
        bound();
        List<Boolean> starts = new ArrayList<>();
        ListenerService.OnServiceStartDoneListener listener = starts::add;
        ServiceMain.addListenerService(listener);
        try {
            // Two starts in quick succession report one finished start, with the value true.
            startService(2);
        } finally {
            ServiceMain.removeListenerService(listener);
        }
        assertEquals(List.of(true), starts);
    }

    @Test
    public void callCountsPassOverAnIdWithoutSessionInfo() {
        confirmedCall(true);
        // Call id 99 has no session info. The counts skip it and still find the one confirmed
        // video call.
        ServiceMain.setTransferCallId(99);
        assertEquals(1, ServiceMain.confirmCalls());
        assertEquals(1, ServiceMain.videoCalls());
    }

    @Test
    public void holdAndUnhold() {
        confirmedCall(false);
        // Hold puts the call on hold at the far end and marks the session as locally held. Unhold
        // clears the hold at the far end.
        ServiceMain.hold();
        settle();
        assertTrue(StandIn.isHeld(DOOR));
        assertTrue(ServiceMain.callGetInfo().isLocalHeld());
        ServiceMain.unhold();
        settle();
        assertFalse(StandIn.isHeld(DOOR));
    }

    @Test
    public void transferHangsUpOnceTheFarEndTakesIt() {
        confirmedCall(false);
        // A bare extension is turned into a URI on the account's domain. Once the far end takes
        // the transfer, the call is hung up.
        ServiceMain.transfer("300");
        settle();
        assertEquals("<sip:300@door.example>", StandIn.transferTarget(DOOR));
        assertNull(ServiceMain.callGetInfo());

        confirmedCall(false);
        // transferUrl passes a full URI on unchanged, even to another domain.
        ServiceMain.transferUrl("<sip:400@other.example>");
        settle();
        assertEquals("<sip:400@other.example>", StandIn.transferTarget(DOOR));
    }

    @Test
    public void dtmfKeysAndPauses() {
        int callId = confirmedCall(false).getCallId();
        // Key codes 7, STAR and POUND go out as 7, * and #.
        ServiceMain.sendDtmf(KeyEvent.KEYCODE_7);
        ServiceMain.sendDtmf(KeyEvent.KEYCODE_STAR);
        ServiceMain.sendDtmf(KeyEvent.KEYCODE_POUND);
        // only the digits before the first pause go out, and nothing when it starts with one
        ServiceMain.apiCallSendDtmfString(callId, "12,34");
        ServiceMain.apiCallSendDtmfString(callId, ";56");
        settle();
        // Together with the digits 12 from the string, everything the far end received adds up to
        // 7*#12.
        assertEquals("7*#12", StandIn.dtmfReceived(DOOR));

        List<Integer> digits = new ArrayList<>();
        ListenerSip.OnDtmfDigitListener listener = (id, digit) -> digits.add(digit);
        ServiceMain.addListenerSip(listener);
        // A digit from the far end reaches the DTMF listener as its character code.
        StandIn.sendDtmf(DOOR, '5');
        settle();
        ServiceMain.removeListenerSip(listener);
        assertEquals(List.of((int) '5'), digits);
    }

    @Test
    public void snapshotsOfAVideoCall() throws Exception {
        confirmedCall(true);
        java.io.File local = java.io.File.createTempFile("local", ".png");
        java.io.File remote = java.io.File.createTempFile("remote", ".png");
        // The temp files are deleted first, so that their existence afterwards proves the
        // snapshots wrote them.
        local.delete();
        remote.delete();
        ServiceMain.snapshot(local.getPath(), true);
        ServiceMain.snapshot(remote.getPath(), false);
        settle();
        assertTrue(local.exists() && remote.exists());
    }

    @Test
    public void playAndRecord() throws Exception {
        confirmedCall(false);
        java.io.File sound = java.io.File.createTempFile("door", ".wav");
        // A file of zero bytes gives the player something to read until it reaches the end.
        java.nio.file.Files.write(sound.toPath(), new byte[16000]);
        List<Integer> eofs = new ArrayList<>();
        ListenerSip.OnPlayEofListener eof = eofs::add;
        ServiceMain.addListenerSip(eof);
        try {
            // A restart while nothing plays does not start playing.
            ServiceMain.restartPlay(sound.getPath());
            settle();
            assertFalse("restart only while playing", ServiceMain.callGetInfo().isPlaying());
            ServiceMain.startPlay(sound.getPath());
            settle();
            assertTrue(ServiceMain.callGetInfo().isPlaying());
            // Waits for the end-of-file callback of the file that is playing.
            waitFor(() -> !eofs.isEmpty());
            // A restart during play followed by a stop leaves the call not playing.
            ServiceMain.restartPlay(sound.getPath());
            ServiceMain.stopPlay();
            settle();
            assertFalse(ServiceMain.callGetInfo().isPlaying());
        } finally {
            ServiceMain.removeListenerSip(eof);
        }

        java.io.File record = java.io.File.createTempFile("call", ".wav");
        // Recording shows in the session info until it is stopped.
        ServiceMain.startRecord(record.getPath(), true);
        settle();
        assertTrue(ServiceMain.callGetInfo().isRecording());
        ServiceMain.stopRecord();
        settle();
        assertFalse(ServiceMain.callGetInfo().isRecording());
    }

    @Test
    public void settingsAreStoredWhileStoppedAndReachTheRunningStack() {
        // These settings are given before the stack runs. They are stored and applied when the
        // call starts the stack.
        SipService.apiSetStunServers("stun1.example, stun2.example");
        SipService.apiSetQosOn(false);
        SipService.apiSetVolumeTxLevel(2.0f);
        SipService.apiSetHWDecode(true);
        try {
            // While the stack is stopped, the getter returns the stored level.
            assertEquals(2.0f, SipService.apiGetVolumeTxLevel(), 0);
            confirmedCall(false);
            assertEquals(List.of("stun1.example", "stun2.example"), StandIn.stunServers);
            // With QoS off, the transport's DSCP value is 0, and hardware decoding is passed on as
            // 1.
            assertEquals(0, StandIn.transports.get(0).getQos_params().getDscp_val());
            assertEquals(1, StandIn.hwDecode);
            // the call's media applies the stored levels
            assertEquals(Float.valueOf(2.0f), StandIn.txLevels.get(0));
            // ServiceMain's own echo settings
            assertEquals(150, StandIn.ecTail);
            assertEquals(3 | 128 | 768, StandIn.ecOptions);

            // Tail, mode and noise suppressor are only stored, so the running stack still has a
            // tail of 150.
            SipService.apiSetEchoCancellationTail(100);
            SipService.apiSetEchoCancellationMode(SipService.ECHO_MODE_SPEEX);
            SipService.apiSetEchoUseNoiseSuppressor(false);
            assertEquals(150, StandIn.ecTail);
            // Turning echo cancellation on applies the stored tail, mode and suppressor together.
            // After settling, the tail is 100 and the options change to 1|768.
            SipService.apiSetEchoCancellation(true);
            SipService.apiSetVolumeRxLevel(0.5f);
            // Updating the STUN servers replaces the running list rather than adding to it.
            SipService.apiUpdateStunServers("stun3.example");
            settle();
            assertEquals(100, StandIn.ecTail);
            assertEquals(1 | 768, StandIn.ecOptions);
            assertEquals(Float.valueOf(0.5f), StandIn.rxLevels.get(0));
            assertEquals(List.of("stun3.example"), StandIn.stunServers);
            // Turning echo cancellation off sets the tail to 0.
            SipService.apiSetEchoCancellation(false);
            settle();
            assertEquals(0, StandIn.ecTail);
        } finally {
            // The stored settings outlive a stopped stack, as this test shows, so they are reset
            // for the tests that follow.
            SipService.apiSetStunServers("");
            SipService.apiSetQosOn(true);
            SipService.apiSetVolumeTxLevel(1.0f);
            SipService.apiSetVolumeRxLevel(1.0f);
            SipService.apiSetHWDecode(false);
        }
    }
}
