/*
 * Robolectric tests of binding this device's push token to an extension, and of unbinding it,
 * against the server that ServerTest provides. Each test sets preferences or server state, then
 * triggers the flow from the main screen, a broadcast, a token refresh or the settings' unbind
 * preference. toast() waits for the expected result text before any check is made. The tests then
 * compare both the stored preferences and what extension() holds on the server side.
 */
package com.norlara.PushCall;

import static com.norlara.PushCall.SipTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class BindTest extends ServerTest {
    private static String token() {
        return FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
    }

    private String ha1(String password) {
        // The server is expected to keep HttpDigestAuth.password_hash of user 200 in realm
        // door.example, never the password itself.
        return HttpDigestAuth.password_hash("200", "door.example", password);
    }

    private void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private Intent nextService() {
        // Takes the next service start that Robolectric recorded, so each call consumes one entry.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    @Test
    public void mainScreenBindsWhileUnbound() {
        // No preferences are set first: the main screen binds on its own while is_binded is false.
        Robolectric.buildActivity(ActivityMain.class).setup();
        toast("bind ok");
        assertTrue(prefs().getBoolean("is_binded", false));
        String password = prefs().getString("password", "");
        assertEquals(ha1(password), extension().ha1);
        assertEquals(token(), extension().pushKey);
        // bindId is Utils.deviceID, which is either ANDROID_ID or the UUID stored in preferences.
        assertEquals(Utils.deviceID(app), extension().bindId);
        assertEquals("fcm", extension().pushType);
        assertEquals(ServiceMain.class.getName(), nextService().getComponent().getClassName());
    }

    @Test
    public void refusedPasswordBindsNothing() {
        prefs().edit().putString("password", "wrong").commit();
        Robolectric.buildActivity(ActivityMain.class).setup();
        toast("bind NG");
        assertFalse(prefs().getBoolean("is_binded", false));
        // A refused bind leaves the password in preferences exactly as it was set.
        assertEquals("wrong", prefs().getString("password", ""));
        assertNull(extension().pushKey);
    }

    @Test
    public void portThatIsNoNumberBindsNothing() {
        // A cgi_port that is not a number ends in the same failure toast as a refused password.
        prefs().edit().putString("cgi_port", "x").commit();
        Robolectric.buildActivity(ActivityMain.class).setup();
        toast("bind NG");
    }

    @Test
    public void bindBroadcastStoresTheAccountAndBinds() {
        // Everything but cgi_port, which points at the test server, is cleared, so only the
        // broadcast extras can supply the account.
        prefs().edit().clear().putString("cgi_port", Integer.toString(server.getPort())).commit();
        app.sendBroadcast(new Intent(BroadcastReceiverState.ACTION_BIND).setPackage(app.getPackageName())
                .putExtra("username", "200").putExtra("domain", "door.example"));
        // Idling the main looper delivers the broadcast and runs what it posts, so the check below
        // sees its full effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a bind without a server stores nothing", "", prefs().getString("domain", ""));
        app.sendBroadcast(new Intent(BroadcastReceiverState.ACTION_BIND).setPackage(app.getPackageName())
                .putExtra("username", "200").putExtra("domain", "door.example").putExtra("server", "127.0.0.1"));
        toast("bind ok");
        assertEquals("door.example", prefs().getString("domain", ""));
        assertEquals(token(), extension().pushKey);
    }

    @Test
    public void newTokenBindsAgain() {
        // onNewToken is called directly on a created service, and the new token reaches the server
        // with no screen involved.
        Robolectric.buildService(ServiceFcmMessaging.class).create().get().onNewToken("token-2");
        assertEquals("token-2", extension().pushKey);
        assertTrue(prefs().getBoolean("is_binded", false));
    }

    private Preference unbindFrom(Activity settings) {
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        Preference unbind = fragment.findPreference("do_unbind");
        // The click listener is invoked directly rather than through a view click. The preference
        // is returned so tests can check whether it is enabled.
        unbind.getOnPreferenceClickListener().onPreferenceClick(unbind);
        return unbind;
    }

    @Test
    public void unbindDropsTheBinding() {
        // A synchronous bind runs first, so there is a binding to drop.
        assertTrue(TaskBind.doBind(app, "token-1"));
        String tokenBefore = token();
        Activity settings = Robolectric.buildActivity(ActivitySettingMain.class).setup().get();
        Preference unbind = unbindFrom(settings);
        toast("unbind ok");
        assertNull(extension().pushKey);
        // Unbinding sets the server's hash to the one for the app's default password. The
        // preferences return to an empty username and the password "0000".
        assertEquals(ha1(app.getString(R.string.pref_var_default__password)), extension().ha1);
        assertFalse(prefs().getBoolean("is_binded", true));
        assertEquals("", prefs().getString("username", null));
        assertEquals("0000", prefs().getString("password", null));
        // The unbind preference stays disabled afterwards, while the account fields become
        // editable and empty again.
        assertFalse(unbind.isEnabled());
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        for (String key : new String[] { "username", "domain", "server" }) {
            EditTextPreference field = (EditTextPreference) fragment.findPreference(key);
            assertTrue(field.isEnabled());
            assertEquals("", field.getText());
        }
        assertEquals(ServiceMain.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertFalse("the push token is deleted", tokenBefore.equals(token()));
    }

    @Test
    public void unbindEndsAfterTheSettingsScreenIsLeft() {
        assertTrue(TaskBind.doBind(app, "token-1"));
        ActivityController<ActivitySettingMain> settings = Robolectric.buildActivity(ActivitySettingMain.class).setup();
        unbindFrom(settings.get());
        // The settings activity is torn down before the toast arrives, so the unbind has to finish
        // without it.
        settings.pause().stop().destroy();
        toast("unbind ok");
        assertNull(extension().pushKey);
    }

    @Test
    public void refusedUnbindEnablesThePreferenceAgain() {
        assertTrue(TaskBind.doBind(app, "token-1"));
        // Changing the hash on the server makes the unbind's digest fail, as if the password had
        // been changed elsewhere.
        extension().ha1 = ha1("changed elsewhere");
        Preference unbind = unbindFrom(Robolectric.buildActivity(ActivitySettingMain.class).setup().get());
        toast("unbind NG");
        // After a refusal the preference is enabled again for another try, and the binding on both
        // sides stays as it was.
        assertTrue(unbind.isEnabled());
        assertEquals("token-1", extension().pushKey);
        assertTrue(prefs().getBoolean("is_binded", false));
    }
}
