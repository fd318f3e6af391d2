package com.norlara.PushCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Vibrator;
import android.widget.TextView;

import com.norlara.api.sip.SipCallSession;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.pjsip.pjsua.StandIn;

public class IncomingCallTest extends SipTest {
    static final String DOOR = "\"Door\" <sip:101@door.example>";

    /**
     * Shared by the tests to set the ringer mode and to read the audio mode that the service sets
     * while ringing or in a call.
     */
    private final AudioManager mAudio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    @Before
    public void ringtone() {
        // the host's ringtone: a ring volume, and a sound its media player can play
        mAudio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("content://settings/system/ringtone")),
                new ShadowMediaPlayer.MediaInfo());
    }

    /**
     * The in-call notification is posted under id 12. It is null once the call has ended.
     */
    private Notification incallNotification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(12);
    }

    /** The door calls the bound account; returns the call screen the service opens. */
    private ActivityInCall ring(boolean video) {
        bound();
        startService();
        assertTrue(StandIn.incomingCall(ACCOUNT, DOOR, video) >= 0);
        settle();
        return startNext(ActivityInCall.class);
    }

    @Test
    public void incomingCallRingsAndOpensTheCallScreen() {
        ActivityInCall call = ring(false);
        assertEquals(3, ServiceMain.callGetInfo().getCallState());
        // Ringing switches the audio mode to MODE_RINGTONE, unlike the vibrate and silent cases
        // below.
        assertEquals(AudioManager.MODE_RINGTONE, mAudio.getMode());
        assertEquals("Incoming call 101", ((TextView) call.findViewById(R.id.call_title)).getText().toString());
        assertTrue(shown(call, R.id.call_answer));
        // The call offers audio only, so no video answer button is shown.
        assertFalse(shown(call, R.id.answer_video));
        Notification notification = incallNotification();
        // A full-screen intent lets the notification raise the call screen, and its text names the
        // caller by the user part 101.
        assertNotNull(notification.fullScreenIntent);
        assertEquals("101", notification.extras.getString(Notification.EXTRA_TEXT));

        // a second call while one is active is busy and opens nothing
        int second = StandIn.incomingCall(ACCOUNT, "<sip:102@door.example>", false);
        settle();
        // 486 is SIP's Busy Here, sent because a call is already active.
        assertEquals(486, ServiceMain.apiCallGetInfo(second).getLastStatusCode());
        assertNull(shadowOf(app).getNextStartedActivity());
        // The far end ends the first call so that none is left active.
        StandIn.hangup(DOOR);
        settle();
    }

    @Test
    public void vibratesInVibrateMode() {
        // The ringer mode is put back in the finally block so that a failed assertion does not
        // leave vibrate mode set.
        mAudio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        try {
            ActivityInCall call = ring(true);
            // Polls until the shadow vibrator reports vibrating.
            waitFor(() -> shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
            // The audio mode stays normal because vibrate mode plays no ringtone.
            assertEquals(AudioManager.MODE_NORMAL, mAudio.getMode());
            // The call offers video, so the video answer button is shown.
            assertTrue(shown(call, R.id.answer_video));
            StandIn.hangup(DOOR);
            settle();
        } finally {
            mAudio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        }
    }

    @Test
    public void silentModeNeitherRingsNorVibrates() {
        mAudio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        try {
            ring(false);
            assertEquals(AudioManager.MODE_NORMAL, mAudio.getMode());
            // Silent mode neither sets the ringtone audio mode nor vibrates.
            assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        } finally {
            mAudio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        }
    }

    @Test
    public void autoAnswerNumberIsAnsweredWithVideoWithoutRinging() {
        // The auto-answer number is the caller's user part, so this door call matches.
        prefs().edit().putString("auto_answer_number", "101").commit();
        bound();
        startService();
        StandIn.incomingCall(ACCOUNT, DOOR, true);
        settle();
        SipCallSession call = ServiceMain.callGetInfo();
        // The call is confirmed right after settling, with video because it was offered with
        // video, and the audio mode stays normal because it never rang.
        assertTrue(call.isConfirmed());
        assertTrue(call.mediaHasVideo());
        assertEquals(AudioManager.MODE_NORMAL, mAudio.getMode());
    }

    @Test
    public void answerAudioThenFarEndHangsUp() {
        ActivityInCall call = ring(true);
        // Answers the video offer with audio only, so the confirmed media carries no video.
        call.findViewById(R.id.answer_audio).performClick();
        settle();
        SipCallSession info = ServiceMain.callGetInfo();
        assertTrue(info.isConfirmed());
        assertFalse(info.mediaHasVideo());
        // The answer controls hide once the call is confirmed, and the audio mode moves to
        // MODE_IN_CALL.
        assertFalse(shown(call, R.id.call_answer));
        assertEquals(AudioManager.MODE_IN_CALL, mAudio.getMode());

        StandIn.hangup(DOOR);
        settle();
        // A hang-up from the far end removes the in-call notification and finishes the call
        // screen.
        assertNull(incallNotification());
        assertTrue(call.isFinishing());
    }

    @Test
    public void answerVideo() {
        ActivityInCall call = ring(true);
        call.findViewById(R.id.answer_video).performClick();
        settle();
        assertTrue(ServiceMain.callGetInfo().mediaHasVideo());
        assertTrue(shown(call, R.id.remote_view));
    }

    @Test
    public void rejectHangsUpAndClosesAtOnce() {
        ActivityInCall call = ring(false);
        call.findViewById(R.id.reject).performClick();
        // Rejecting finishes the screen before any settle, so it does not wait for the stack. The
        // call info is gone only after settling.
        assertTrue(call.isFinishing());
        settle();
        assertNull(ServiceMain.callGetInfo());
    }

    @Test
    public void answerFromTheNotification() throws Exception {
        ring(false);
        // The notification's first action answers the call. Sending its PendingIntent confirms the
        // call and opens the call screen.
        incallNotification().actions[0].actionIntent.send();
        settle();
        assertTrue(ServiceMain.callGetInfo().isConfirmed());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityInCall.class.getName(), opened.getComponent().getClassName());
    }
}
