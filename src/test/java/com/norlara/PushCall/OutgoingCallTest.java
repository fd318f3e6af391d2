package com.norlara.PushCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.widget.TextView;


import org.junit.Test;
import org.pjsip.pjsua.StandIn;
import org.robolectric.shadows.ShadowToast;

public class OutgoingCallTest extends SipTest {
    /**
     * Dialing 101 is expected to reach this URI on the account's domain. StandIn.answer looks the
     * call up by the same string.
     */
    static final String DOOR = "<sip:101@door.example>";

    private ActivityMain mainScreen() {
        // Binds and starts the service before the main screen opens, so the account is ready when
        // a key is pressed.
        bound();
        startService();
        return start(ActivityMain.class, new Intent(app, ActivityMain.class));
    }

    /**
     * Types 1, 0, 1 on the pad and presses the given call button, then settles so the call is
     * placed.
     */
    private void dial(ActivityMain main, int callButton) {
        main.findViewById(R.id.buttonKey1).performClick();
        main.findViewById(R.id.buttonKey0).performClick();
        main.findViewById(R.id.buttonKey1).performClick();
        main.findViewById(callButton).performClick();
        settle();
    }

    @Test
    public void audioCallFromThePad() {
        ActivityMain main = mainScreen();
        dial(main, R.id.call_audio);
        // The dialed number is stored as last_number.
        assertEquals("101", prefs().getString("last_number", ""));
        ActivityInCall call = startNext(ActivityInCall.class);
        assertEquals("Outgoing call 101", ((TextView) call.findViewById(R.id.call_title)).getText().toString());
        assertTrue(shown(call, R.id.call_control));

        // The door answers with 200 OK and audio only.
        StandIn.answer(DOOR, 200, false);
        settle();
        assertTrue(ServiceMain.callGetInfo().isConfirmed());
        assertTrue(shown(call, R.id.call_title));

        // The hangup button ends the call and finishes the screen.
        call.findViewById(R.id.hangup).performClick();
        settle();
        assertNull(ServiceMain.callGetInfo());
        assertTrue(call.isFinishing());
    }

    @Test
    public void videoCallShowsBothViewsOnTheLoudspeaker() {
        ActivityMain main = mainScreen();
        dial(main, R.id.call_video);
        ActivityInCall call = startNext(ActivityInCall.class);
        StandIn.answer(DOOR, 200, true);
        settle();
        assertTrue(shown(call, R.id.local_view));
        assertTrue(shown(call, R.id.remote_view));
        // A video call shows both the local and the remote view and turns the speakerphone on.
        assertTrue(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());

        // Back ends the call just as the hangup button does.
        call.onBackPressed();
        settle();
        assertNull(ServiceMain.callGetInfo());
        assertTrue(call.isFinishing());
    }

    @Test
    public void sosLongPressCallsTheSosNumberWithVideo() {
        // The SOS number is stored as a full SIP URI. A long press dials it unchanged and with
        // video, and last_number keeps the whole URI.
        prefs().edit().putString("sos_number", "<sip:110@guard.example>").commit();
        ActivityMain main = mainScreen();
        main.findViewById(R.id.callout_sos).performLongClick();
        settle();
        assertEquals("<sip:110@guard.example>", prefs().getString("last_number", ""));
        StandIn.answer("<sip:110@guard.example>", 200, true);
        settle();
        assertTrue(ServiceMain.callGetInfo().mediaHasVideo());
    }

    @Test
    public void noNetworkNoCall() {
        ActivityMain main = mainScreen();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, dialing shows a toast and no call is made.
        shadowOf(cm).setActiveNetworkInfo(null);
        dial(main, R.id.call_audio);
        assertEquals("Network not available", ShadowToast.getTextOfLatestToast());
        assertNull(ServiceMain.callGetInfo());
    }

    @Test
    public void callScreenWithExtrasDialsOnceRegistered() {
        bound();
        // The call screen is opened directly with the extension and call type as extras, before
        // the service runs.
        Intent intent = new Intent(app, ActivityInCall.class).putExtra("callExt", "101").putExtra("callType", "video");
        ActivityInCall call = start(ActivityInCall.class, intent);
        // The screen starts ServiceMain itself, and the call exists right after startService, so
        // the dial happens once the account is registered.
        assertEquals(ServiceMain.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        startService();
        assertTrue(ServiceMain.callGetInfo() != null);
        StandIn.answer(DOOR, 200, true);
        settle();
        assertTrue(ServiceMain.callGetInfo().mediaHasVideo());
        assertFalse(call.isFinishing());
    }

    @Test
    public void callScreenClosesWhenRegistrationIsRefused() {
        bound();
        StandIn.refuseRegistration(ACCOUNT, 403);
        try {
            ActivityInCall call = start(ActivityInCall.class,
                    new Intent(app, ActivityInCall.class).putExtra("callExt", "101").putExtra("callType", "audio"));
            startService();
            assertTrue(call.isFinishing());
            assertNull(ServiceMain.callGetInfo());
        } finally {
            // A code of 0 lifts the refusal again for later tests.
            StandIn.refuseRegistration(ACCOUNT, 0);
        }
    }
}
