/*
 * Robolectric tests of the in-call screen's controls on a call to DOOR: the open-door key, the
 * microphone and speaker toggles, the timed control bar, transmit volume set by scrolling, the
 * local video view, camera switching and the in-call dial pad. Each test builds its call through
 * confirmedCall, which binds, starts the service, places the call, takes the ActivityInCall that
 * starts next and answers as DOOR with 200. settle() is called after each step before anything
 * StandIn recorded is checked.
 */
package com.norlara.PushCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.norlara.api.sip.SipService;

import org.junit.Test;
import org.pjsip.pjsua.StandIn;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;

public class InCallControlsTest extends SipTest {
    /**
     * The door's remote contact, which matches the number "101" in the sip:user@ form that
     * Utils.isAutoAnswerCall parses.
     */
    static final String DOOR = "<sip:101@door.example>";

    private final AudioManager mAudio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    /** A confirmed call to the door, on the call screen. */
    private ActivityInCall confirmedCall(boolean video) {
        bound();
        startService();
        ServiceMain.call("101", video);
        settle();
        ActivityInCall call = startNext(ActivityInCall.class);
        StandIn.answer(DOOR, 200, video);
        settle();
        return call;
    }

    private static int icon(ImageButton button) {
        // Reads the drawable resource id the button's image was created from, which tells which
        // selector is showing.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void doorSendsTheOpenDoorKey() {
        ActivityInCall call = confirmedCall(false);
        call.findViewById(R.id.open_door).performClick();
        // The key changes between the two clicks, and the DTMF seen, "*#9", is the first click's
        // "*" followed by "#9". So the key is read from preferences on each click.
        prefs().edit().putString("open_door_key", "#9").commit();
        call.findViewById(R.id.open_door).performClick();
        settle();
        assertEquals("*#9", StandIn.dtmfReceived(DOOR));
    }

    @Test
    public void micAndSpeakerToggle() {
        ActivityInCall call = confirmedCall(false);
        ImageButton mic = call.findViewById(R.id.toggle_microphone);
        mic.performClick();
        assertTrue(mAudio.isMicrophoneMute());
        assertEquals(R.drawable.ic_microphone_off_selector, icon(mic));
        mic.performClick();
        assertFalse(mAudio.isMicrophoneMute());
        assertEquals(R.drawable.ic_microphone_on_selector, icon(mic));

        // The tx level is set to 2.0 first, so the later checks show that turning the speaker on
        // hands levels of 1.0 to StandIn rather than the stored 2.0.
        SipService.apiSetVolumeTxLevel(2.0f);
        ImageButton speaker = call.findViewById(R.id.toggle_speaker);
        assertEquals(R.drawable.ic_speaker_off_selector, icon(speaker));
        speaker.performClick();
        settle();
        assertTrue(mAudio.isSpeakerphoneOn());
        assertEquals(R.drawable.ic_speaker_on_selector, icon(speaker));
        assertEquals(Float.valueOf(1.0f), StandIn.txLevels.get(0));
        assertEquals(Float.valueOf(1.0f), StandIn.rxLevels.get(0));
        speaker.performClick();
        assertFalse(mAudio.isSpeakerphoneOn());
    }

    @Test
    public void tapShowsTheControlBarForFiveSeconds() {
        ActivityInCall call = confirmedCall(false);
        assertFalse(shown(call, R.id.call_control));
        call.findViewById(R.id.call_frame).performClick();
        assertTrue(shown(call, R.id.call_control));
        // The bar is still shown at 4.9 s and gone by 5.1 s, so it hides between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertTrue(shown(call, R.id.call_control));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(shown(call, R.id.call_control));
    }

    @Test
    public void verticalScrollChangesTheTxVolume() {
        ActivityInCall call = confirmedCall(false);
        View frame = call.findViewById(R.id.call_frame);
        long t = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 200, 0));
        // 3 px up raises the bar by 2 units from the middle, 75
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 197, 0));
        settle();
        ProgressBar bar = call.findViewById(R.id.volume_speaker);
        assertTrue(shown(call, R.id.volume_speaker));
        assertEquals(77, bar.getProgress());
        // Worked number: progress 77 gives 10^((77/5 - 15)/10) = 10^0.04, about 1.096, while the
        // middle value of 75 gives exactly 1.0.
        assertEquals(Math.pow(10, (77 / 5.0 - 15) / 10), SipService.apiGetVolumeTxLevel(), 1e-5);
        // 7 px down lowers it by 4
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 100, 204, 0));
        settle();
        assertEquals(73, bar.getProgress());
        // Restores 1.0, the level for 75, because the level is set through SipService's static api
        // and would otherwise carry over into later tests.
        SipService.apiSetVolumeTxLevel(1.0f);
    }

    @Test
    public void localViewTapEnlargesThenShrinks() {
        ActivityInCall call = confirmedCall(true);
        View local = call.findViewById(R.id.local_view);
        int small = local.getLayoutParams().width;
        local.performClick();
        assertTrue(local.getLayoutParams().width > small);
        // A second tap must restore exactly the original layout width.
        local.performClick();
        assertEquals(small, local.getLayoutParams().width);
    }

    @Test
    public void switchCameraOnlyWithTwoCamerasOnAVideoCall() {
        // Two camera infos give Robolectric two cameras, and clearing them later leaves none.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        ActivityInCall call = confirmedCall(true);
        call.findViewById(R.id.call_frame).performClick();
        assertTrue(shown(call, R.id.switch_camera));
        call.findViewById(R.id.switch_camera).performClick();
        settle();
        // One switch leaves StandIn's camera index at 1.
        assertEquals(1, StandIn.cameraIndex);
        ShadowCamera.clearCameraInfo();
        // Once the cameras are cleared, the bar these taps bring up no longer offers the switch
        // button.
        call.findViewById(R.id.call_frame).performClick();
        call.findViewById(R.id.call_frame).performClick();
        assertFalse(shown(call, R.id.switch_camera));
    }

    @Test
    public void keysSendTheirDigitsAndClose() {
        ActivityInCall call = confirmedCall(false);
        call.findViewById(R.id.show_dialpad).performClick();
        ActivityInCallDialpad pad = startNext(ActivityInCallDialpad.class);
        int[] keys = { R.id.buttonKey0, R.id.buttonKey1, R.id.buttonKey2, R.id.buttonKey3, R.id.buttonKey4, R.id.buttonKey5,
                R.id.buttonKey6, R.id.buttonKey7, R.id.buttonKey8, R.id.buttonKey9, R.id.buttonKeyStar, R.id.buttonKeyPound };
        // Each of the twelve keys goes both into the pad's field and out as DTMF, in the order
        // pressed.
        for (int key : keys) pad.findViewById(key).performClick();
        settle();
        assertEquals("0123456789*#", ((EditText) pad.findViewById(R.id.callout_edit)).getText().toString());
        assertEquals("0123456789*#", StandIn.dtmfReceived(DOOR));

        // A hang-up from the door side finishes the dial pad as well.
        StandIn.hangup(DOOR);
        settle();
        assertTrue(pad.isFinishing());
    }
}
