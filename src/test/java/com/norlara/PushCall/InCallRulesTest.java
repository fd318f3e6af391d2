/*
 * Checks three rules of the call screen: which caller matches the auto-answer number, how a caller
 * is named in the call screen's title and in-call notification, and how the volume seek bar's
 * units map to volume values. The auto-answer and volume checks call code directly, and the volume
 * check reaches two private methods of ActivityInCall by reflection. The naming checks run a full
 * incoming call through the SipTest helpers bound, startService, settle and startNext.
 */
package com.norlara.PushCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.norlara.api.sip.pjsip.SipCallSessionImpl;

import org.junit.Test;
import org.pjsip.pjsua.StandIn;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;

public class InCallRulesTest extends SipTest {
    /**
     * Builds a bare session that holds only the remote contact, which is all that
     * Utils.isAutoAnswerCall reads in these checks.
     */
    private static SipCallSessionImpl from(String contact) {
        SipCallSessionImpl call = new SipCallSessionImpl();
        call.setRemoteContact(contact);
        return call;
    }

    @Test
    public void autoAnswerMatchesTheCallersUserPart() {
        assertTrue(Utils.isAutoAnswerCall(from("\"Door 2\" <sip:101@door.example>"), "101"));
        assertTrue(Utils.isAutoAnswerCall(from("sip:101@door.example"), "101"));
        // A display name that contains an @ does not decide the match: the user part is taken from
        // the SIP URI in angle brackets.
        assertTrue(Utils.isAutoAnswerCall(from("\"gate@door\" <sip:101@door.example>"), "101"));
        // A user part of 1010 must not match 101, so the match is on the whole user part and not
        // on a prefix.
        assertFalse(Utils.isAutoAnswerCall(from("<sip:1010@door.example>"), "101"));
        // An empty auto-answer number matches no caller.
        assertFalse(Utils.isAutoAnswerCall(from("<sip:101@door.example>"), ""));
        // A contact with no SIP URI at all does not match.
        assertFalse(Utils.isAutoAnswerCall(from("anonymous"), "101"));
    }

    /** The caller rings the bound account; the call screen's title and notification 12 show it as shown. */
    private void assertCallerShownAs(String caller, String shown) {
        bound();
        startService();
        StandIn.incomingCall(ACCOUNT, caller, false);
        settle();
        ActivityInCall call = startNext(ActivityInCall.class);
        assertEquals("Incoming call " + shown, ((TextView) call.findViewById(R.id.call_title)).getText().toString());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(12);
        assertEquals(shown, notification.extras.getString(Notification.EXTRA_TEXT));
        // Hangs up so that no call is left active once the assertions have passed.
        ServiceMain.hangup();
        settle();
    }

    @Test
    public void callerWithoutSipUriIsShownWhole() {
        assertCallerShownAs("anonymous", "anonymous");
    }

    @Test
    public void callerNamedWithAnAtSignIsShownByTheSipUrisUser() {
        assertCallerShownAs("\"gate@door\" <sip:102@door.example>", "102");
    }

    @Test
    public void volumeScale() throws Exception {
        ActivityInCall activity = Robolectric.buildActivity(ActivityInCall.class).get();
        // Both conversions are private, so they are looked up by name and made accessible before
        // they are invoked.
        Method toUnit = ActivityInCall.class.getDeclaredMethod("_valueToProgressUnit", float.class);
        Method toValue = ActivityInCall.class.getDeclaredMethod("_progressUnitToValue", int.class);
        toUnit.setAccessible(true);
        toValue.setAccessible(true);
        // The expected units fit unit = 75 + 50·log10(value), truncated toward zero, so a value of
        // 1.0 sits at unit 75.
        assertEquals(75, toUnit.invoke(activity, 1.0f));
        // A value of 32 gives 75 + 50·1.505 = 150.26, truncated to 150.
        assertEquals(150, toUnit.invoke(activity, 32f));
        // A value of 0.032 gives 75 − 74.74 = 0.26, truncated to 0.
        assertEquals(0, toUnit.invoke(activity, 0.032f));
        // 78.96 truncates
        assertEquals(78, toUnit.invoke(activity, 1.2f));
        assertEquals(1.0f, (float) toValue.invoke(activity, 75), 1e-6);
        // The reverse is value = 10^((unit − 75) / 50), so unit 0 gives 10^−1.5.
        assertEquals(Math.pow(10, -1.5), (float) toValue.invoke(activity, 0), 1e-6);
        // Unit 79 gives 10^(4/50) = 10^0.08, about 1.2. The value 1.2 itself maps back only to
        // unit 78.
        assertEquals(Math.pow(10, 0.08), (float) toValue.invoke(activity, 79), 1e-6);
    }
}
