package com.norlara.PushCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

public class PushMessageTest extends ServerTest {
    private List<Notification> receive(String title, String when) {
        // Fills in the fields each message carries, so that only the title and the when field
        // vary.
        return receive(Map.of("launch", "door", "to", "200@door.example", "title", title, "body", "", "when", when));
    }

    private List<Notification> receive(Map<String, String> data) {
        // A new service is created for every message, so nothing is carried between messages
        // except the posted notifications.
        Robolectric.buildService(ServiceFcmMessaging.class).create().get().onMessageReceived(new RemoteMessage("fcm-sender", data));
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void missedCallIsReportedAndNotified() throws Exception {
        List<Notification> notifications = receive("missed_call", "2026-12-01 08:30:00");
        JSONObject ratio = server.pushRatios.get(0);
        assertEquals("door", ratio.getString("from"));
        // The report carries the user part 200 of the to field as to, and its domain as realm.
        assertEquals("200", ratio.getString("to"));
        assertEquals("missed_call", ratio.getString("title"));
        assertEquals("door.example", ratio.getString("realm"));
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("Missed call", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("from door to 200@door.example", notification.extras.getString(Notification.EXTRA_TEXT));
        // The when field is read as UTC and becomes the notification's time in epoch milliseconds.
        assertEquals(1796113800000L, notification.when);
    }

    @Test
    public void sensorTitlesAreNotifiedWithTheirText() {
        // A sensor title gets its own readable notification title.
        assertEquals("Gas alarm", receive("kanrich_gas_alarm", "2026-12-01 08:30:00").get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void incomingCallStartsTheService() {
        // An incoming call posts nothing and starts ServiceMain, and it is still reported.
        assertTrue(receive("incoming_call", "2026-12-01 08:30:00").isEmpty());
        assertEquals(ServiceMain.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(1, server.pushRatios.size());
    }

    @Test
    public void unknownTitleOrOtherDateFormatPostsNothing() {
        assertTrue(receive("weather", "2026-12-01 08:30:00").isEmpty());
        // A when field in ISO 8601 form with T and Z does not parse, so nothing is posted.
        assertTrue(receive("missed_call", "2026-12-01T08:30:00Z").isEmpty());
        assertEquals("both are still reported", 2, server.pushRatios.size());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void messageWithoutTitleOrDatePostsNothing() {
        // Without a title, or (next line) without a when field, nothing is posted.
        assertTrue(receive(Map.of("launch", "door", "to", "200@door.example", "when", "2026-12-01 08:30:00")).isEmpty());
        assertTrue(receive(Map.of("launch", "door", "to", "200@door.example", "title", "missed_call")).isEmpty());
    }

    @Test
    public void portThatIsNoNumberStillNotifies() {
        // An empty port is not a number, so the report is skipped but the notification is still
        // posted.
        prefs().edit().putString("cgi_port", "").commit();
        assertEquals(1, receive("missed_call", "2026-12-01 08:30:00").size());
        assertTrue(server.pushRatios.isEmpty());
    }
}
