/*
 * Gathers static helpers that the app calls from several places: starting and stopping
 * ServiceMain, reading the network type, posting and cancelling notifications, matching a caller
 * for auto-answer, giving a stable device id and opening a maker's auto-start screen. Both notify
 * methods build through _builder, which on Android O and later registers the default and silent
 * channels before each build, so no caller has to set channels up first. The auto-start pair
 * shares _autoStartIntent, which picks a row of AUTO_START_MANAGERS by Build.MANUFACTURER. The
 * class keeps no state of its own, and deviceID is the only method that writes to the default
 * shared preferences.
 */
package com.norlara.PushCall;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.norlara.api.sip.SipCallSession;

import java.util.UUID;

public class Utils {
    /**
     * The makers' own auto-start screens, by Build.MANUFACTURER in lower case.
     */
    private static final String[][] AUTO_START_MANAGERS = {
        { "xiaomi", "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity" },
        { "oppo", "com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity" },
        { "vivo", "com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity" },
        { "huawei", "com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity" },
        { "letv", "com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity" },
    };

    /**
     * Goes through startService on the ServiceMain component, and unActiveService below stops that
     * same component.
     */
    public static void activeService(Context context) {
        context.startService(new Intent(context, ServiceMain.class));
    }

    public static void unActiveService(Context context) {
        context.stopService(new Intent(context, ServiceMain.class));
    }

    /**
     * One of Constant.NETWORK_STATE__*: DOWN without a connected network.
     */
    public static int networkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo can return null when there is no default network, and the next test
        // turns that into DOWN before getType is read.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return Constant.NETWORK_STATE__DOWN;
        }
        // Any connected type other than Wi-Fi, such as Ethernet, is reported as MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? Constant.NETWORK_STATE__WIFI : Constant.NETWORK_STATE__MOBILE;
    }

    /**
     * The incoming-call notification: a full-screen intent to the call screen and an answer action
     * that reaches BroadcastReceiverAction.
     */
    public static void notify(Context context, PendingIntent pendingIntent, int icon, String title, String text, int id) {
        // The answer intent carries no extras, so which call to answer is not passed along with
        // the broadcast.
        PendingIntent answer = PendingIntent.getBroadcast(context, 0, new Intent(context, BroadcastReceiverAction.class), 0);
        // Calls always use the default channel, the one created with high importance. The ongoing
        // flag keeps the notification up until notifyCancel is called with the same id.
        Notification.Builder builder = _builder(context, Constant.NOTIFICATION_CHANNEL_ID_DEFAULT)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setCategory(Notification.CATEGORY_CALL)
                .setPriority(Notification.PRIORITY_MAX)
                .setOngoing(true)
                .setContentIntent(pendingIntent)
                .setFullScreenIntent(pendingIntent, true)
                .addAction(new Notification.Action.Builder(R.drawable.ic_notification_incall, context.getString(R.string.loc__answer), answer).build());
        // The id is the caller's, and posting again with the same id replaces the notification
        // rather than adding a second one.
        _manager(context).notify(id, builder.build());
    }

    /**
     * A push notification dated by when; with sound it goes to the default channel, otherwise to
     * the silent one.
     */
    public static void notify(Context context, PendingIntent pendingIntent, String title, String text, long when, boolean sound) {
        // Before Android O, _builder ignores the channel id, so sound and silent pushes are built
        // alike.
        Notification.Builder builder = _builder(context, sound ? Constant.NOTIFICATION_CHANNEL_ID_DEFAULT : Constant.NOTIFICATION_CHANNEL_ID_SILENCE)
                .setSmallIcon(R.drawable.ic_notification_incall)
                .setContentTitle(title)
                .setContentText(text)
                .setWhen(when)
                .setShowWhen(true)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // The id is when in whole seconds: when = 5,000,999 ms gives 5000. Two pushes dated within
        // the same second therefore share an id, and the later one replaces the earlier.
        _manager(context).notify((int) (when / 1000), builder.build());
    }

    public static void notifyCancel(Context context, int id) {
        _manager(context).cancel(id);
    }

    public static void notifyCancelAll(Context context) {
        _manager(context).cancelAll();
    }

    /**
     * True when number is set and is the user part of the caller's SIP URI.
     */
    public static boolean isAutoAnswerCall(SipCallSession callInfo, String number) {
        // A null or empty number turns auto-answer off, instead of matching a contact whose user
        // part is empty.
        if (number == null || number.length() == 0) {
            return false;
        }
        String remote = callInfo.getRemoteContact();
        int start = remote.indexOf("sip:");
        // When start is -1 the search begins at 0, and the start >= 0 test below still rejects the
        // contact.
        int end = remote.indexOf("@", start);
        return start >= 0 && end > start && remote.substring(start + 4, end).equals(number);
    }

    /**
     * The device's ANDROID_ID, or, where it has none, an id made once and kept in the preferences.
     */
    public static String deviceID(Context context) {
        // ANDROID_ID is read first, so the preference fallback only applies on devices that return
        // null or an empty id.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.length() == 0) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            id = prefs.getString("device_id", "");
            if (id.length() == 0) {
                id = UUID.randomUUID().toString();
                // commit writes synchronously, so the new UUID is stored before it is returned and
                // later calls read the same value.
                prefs.edit().putString("device_id", id).commit();
            }
        }
        return id;
    }

    /**
     * True on a device whose maker has an auto-start screen that this device can open.
     */
    public static boolean isNeedSetAutoStart(Context context) {
        Intent intent = _autoStartIntent();
        // resolveActivity returns null when the named package or activity is absent, so a maker
        // listed in the table whose screen is missing on this device still gives false.
        return intent != null && intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static void startAutoStartManager(Context context) {
        Intent intent = _autoStartIntent();
        if (intent != null) {
            // FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context such as a service
            // or a receiver. When no row matches, nothing is opened and no error is raised.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private static Intent _autoStartIntent() {
        for (String[] manager : AUTO_START_MANAGERS) {
            // Matched case-insensitively against Build.MANUFACTURER, and only the first matching
            // row counts.
            if (manager[0].equalsIgnoreCase(Build.MANUFACTURER)) {
                return new Intent().setComponent(new ComponentName(manager[1], manager[2]));
            }
        }
        return null;
    }

    private static NotificationManager _manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * A builder on channelId; from Android O on, the app's two channels are made first.
     */
    private static Notification.Builder _builder(Context context, String channelId) {
        // Below O no channels are created and the channel id is dropped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return new Notification.Builder(context);
        }
        NotificationManager manager = _manager(context);
        // Creating a channel with an id that already exists leaves the user's settings for it in
        // place, which is why this can run before every build.
        manager.createNotificationChannel(new NotificationChannel(Constant.NOTIFICATION_CHANNEL_ID_DEFAULT,
                context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        NotificationChannel silence = new NotificationChannel(Constant.NOTIFICATION_CHANNEL_ID_SILENCE,
                context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
        // Clearing the sound on the low-importance channel keeps silent pushes from playing
        // anything.
        silence.setSound(null, null);
        manager.createNotificationChannel(silence);
        return new Notification.Builder(context, channelId);
    }
}
