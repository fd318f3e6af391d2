/*
 * Receives Firebase Cloud Messaging tokens and data messages. A new token is passed to TaskBind
 * for registration. Each data message is reported through TaskUpdatePushRatio and then dispatched
 * by its title. An incoming_call title ensures the service is running. Known alert titles become a
 * notification timestamped from the UTC when field. Any other title is logged and dropped.
 */
package com.norlara.PushCall;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

public class ServiceFcmMessaging extends FirebaseMessagingService {
    private static final String TAG = "ServiceFcmMessaging";

    public ServiceFcmMessaging() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
    }

    @Override
    public void onNewToken(String token) {
        // Every token refresh re-binds through TaskBind so that the registration follows the
        // current token.
        Log.d(TAG, "onNewToken " + token);

        TaskBind.doBind(this, token);
    }

    /**
     * Called when message is received.
     *
     * {
     * 	"data": {
     * 		"launch": "<option_string>",
     * 		"to": "<account_string>",
     * 		"title": "<title_string>",
     * 		"body": "<body_string>",
     * 		"when": "<date_string>"  // 支持的格式 yyyy-MM-dd HH:mm:ss (UTC)
     *  }
     * }
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        Map<String, String> data = remoteMessage.getData();

        // Messages without a data payload are ignored.
        if (data == null || data.size() <= 0) {
            return;
        }

        // Missing fields default to an empty string, except body, which may be null. body is only
        // logged.
        String launch = data.containsKey("launch") ? data.get("launch") : "";
        String to = data.containsKey("to") ? data.get("to") : "";
        String title = data.containsKey("title") ? data.get("title") : "";
        String body = data.get("body");
        String date = data.containsKey("when") ? data.get("when") : "";

        Log.d(TAG, "Data launch: " + launch);
        Log.d(TAG, "Data to: " + to);
        Log.d(TAG, "Data title: " + title);
        Log.d(TAG, "Data body: " + body);
        Log.d(TAG, "Data when: " + date);

        // Before Android O the service is started for every message. From O onward, it is started
        // only for incoming_call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Utils.activeService(ServiceFcmMessaging.this);
        }

        // The stored username is sent with the ratio update, or an empty string if no account is
        // bound.
        String username = PreferenceManager.getDefaultSharedPreferences(this).
                getString(getString(R.string.pref_var__username), "");

        // The ratio update is sent for every message, including those whose title is later
        // skipped.
        TaskUpdatePushRatio.doUpdate(ServiceFcmMessaging.this, launch, username, title, date);

        if (title.equals("incoming_call")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Utils.activeService(ServiceFcmMessaging.this);
            }
        } else {
            // notify
            String notifyTitle = "";

            // Each recognized title maps to a localized notification title. Unknown titles return
            // without any notification.
            if (title.equals("missed_call")) {
                notifyTitle = getString(R.string.loc__missed_call);
            } else if (title.equals("kanrich_door")) {
                notifyTitle = getResources().getString(R.string.loc__kanrich_door);
            } else if (title.equals("kanrich_window1")) {
                notifyTitle = getResources().getString(R.string.loc__kanrich_window1);
            } else if (title.equals("kanrich_window2")) {
                notifyTitle = getResources().getString(R.string.loc__kanrich_window2);
            } else if (title.equals("kanrich_window3")) {
                notifyTitle = getResources().getString(R.string.loc__kanrich_window3);
            } else if (title.equals("kanrich_window4")) {
                notifyTitle = getResources().getString(R.string.loc__kanrich_window4);
            } else if (title.equals("kanrich_window5")) {
                notifyTitle = getResources().getString(R.string.loc__kanrich_window5);
            } else if (title.equals("kanrich_window6")) {
                notifyTitle = getResources().getString(R.string.loc__kanrich_window6);
            } else if (title.equals("kanrich_emergency")) {
                notifyTitle = getResources().getString(R.string.loc__kanrich_emergency);
            } else if (title.equals("kanrich_fire_alarm")) {
                notifyTitle = getResources().getString(R.string.loc__kanrich_fire_alarm);
            } else if (title.equals("kanrich_gas_alarm")) {
                notifyTitle = getResources().getString(R.string.loc__kanrich_gas_alarm);
            } else {
                Log.d(TAG, "title=" + title + " skip handle");
                return;
            }

            // Tapping the notification opens ActivityMain, with SINGLE_TOP reusing an instance
            // already on top. Request code 0 and flags 0 mean every notification shares one
            // PendingIntent.
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(this, 0, new Intent(this, ActivityMain.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

            // For example, launch "1001" and to "2002" give "from 1001 to 2002".
            String contentText = "from " + launch + " to " + to;

            try {
                // The when field is read as yyyy-MM-dd HH:mm:ss in UTC and passed on as epoch
                // milliseconds.
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date whenDate = df.parse(date);
                Utils.notify(this, pendingIntent, notifyTitle, contentText, whenDate.getTime(), true);
            } catch (ParseException e) {
                // An empty or badly formatted when value only logs an error, and no notification
                // is shown.
                Log.e(TAG, date + " parse NG");
            }
        }
    }
}
