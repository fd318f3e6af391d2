/*
 * Robolectric tests of the main screen's navigation and menu and of the two settings screens. They
 * drive ActivityMain, ActivitySettingMain and ActivitySettingAdvance, reading results from the
 * default SharedPreferences and from the application's queue of started activities. Some tests
 * write preferences, or register a package and maker, before an activity is built, so that its
 * create sees them. Each settings screen is reached through the PreferenceFragment it puts at
 * android.R.id.content.
 */
package com.norlara.PushCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndMenuTest {
    /**
     * The application Robolectric sets up for each test; its preferences and package manager are
     * the ones the activities read.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The cast fails if the activity puts anything other than a PreferenceFragment there; with no
     * fragment this gives null and the caller fails later.
     */
    private static PreferenceFragment fragment(Activity settings) {
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Each call consumes one Intent from the started-activity queue, so two calls in a row check
     * two separate starts; with nothing started the lookup gives null and this throws.
     */
    private static String nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void setupAndMenuOpenTheSettingsWhereUnboundFieldsAreEditable() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.findViewById(R.id.setup).performClick();
        assertEquals(ActivitySettingMain.class.getName(), nextStarted());
        // The shadow routes the click through the activity's onOptionsItemSelected with this id.
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        assertEquals(ActivitySettingMain.class.getName(), nextStarted());

        // No preferences have been written in this test, so the screen shows the unbound state.
        PreferenceFragment settings = fragment(Robolectric.buildActivity(ActivitySettingMain.class).setup().get());
        assertTrue(settings.findPreference("username").isEnabled());
        assertTrue(settings.findPreference("server").isEnabled());
        assertFalse(settings.findPreference("do_unbind").isEnabled());
    }

    @Test
    public void boundFieldsAreShownDisabled() {
        // Written before the settings activity is built, so that its create reads the bound state
        // and these values.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("is_binded", true)
                .putString("username", "200").putString("domain", "door.example").putString("server", "sip.door.example").commit();
        PreferenceFragment settings = fragment(Robolectric.buildActivity(ActivitySettingMain.class).setup().get());
        // Each pair is a key and the summary that the bound value is shown as.
        for (String[] field : new String[][] { { "username", "200" }, { "domain", "door.example" }, { "server", "sip.door.example" } }) {
            Preference pref = settings.findPreference(field[0]);
            assertFalse(pref.isEnabled());
            assertEquals(field[1], pref.getSummary());
        }
        assertTrue(settings.findPreference("do_unbind").isEnabled());
    }

    @Test
    public void advancedSettingsHoldTheDefaultsTheMainScreenSets() {
        // The main screen is created only for its effect on the shared preferences; the advanced
        // screen later expects cgi_port 80 and open_door_key * from it.
        Robolectric.buildActivity(ActivityMain.class).setup();
        PreferenceFragment settings = fragment(Robolectric.buildActivity(ActivitySettingMain.class).setup().get());
        Preference advance = settings.findPreference("advance");
        // The preference's order is passed as the list position, which picks "advance" only while
        // orders match positions in the screen's adapter; a null parent means no header count is
        // taken off.
        settings.getPreferenceScreen().onItemClick(null, null, advance.getOrder(), 0);
        // The Intent is kept so the advanced activity is built with whatever extras the settings
        // screen put in it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivitySettingAdvance.class.getName(), intent.getComponent().getClassName());

        PreferenceFragment advanced = fragment(Robolectric.buildActivity(ActivitySettingAdvance.class, intent).setup().get());
        assertEquals("80", ((EditTextPreference) advanced.findPreference("cgi_port")).getText());
        assertEquals("*", ((EditTextPreference) advanced.findPreference("open_door_key")).getText());
        assertNotNull(advanced.findPreference("auto_answer_number"));
        assertNotNull(advanced.findPreference("sos_number"));
    }

    @Test
    public void autostartCheckOnlyWhereTheMakerHasOne() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // A fresh fake menu, so that onCreateOptionsMenu inflates into it and sets visibility
        // without a real action bar.
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.menu_autostart_check).isVisible());

        // Both the maker and a resolvable manager activity are set up before the menu is rebuilt.
        ShadowBuild.setManufacturer("Xiaomi");
        ComponentName manager = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        ActivityInfo info = new ActivityInfo();
        info.packageName = manager.getPackageName();
        info.name = manager.getClassName();
        // Registering the activity lets the package manager resolve an intent for this component.
        shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
        // A new menu is needed because the first one kept the visibility computed before the maker
        // changed.
        menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_autostart_check).isVisible());
        main.onOptionsItemSelected(menu.findItem(R.id.menu_autostart_check));
        assertEquals(manager.getClassName(), nextStarted());
    }

    @Test
    public void refusedPermissionsShowTheErrorWhoseOkClosesTheApp() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        int denied = PackageManager.PERMISSION_DENIED, granted = PackageManager.PERMISSION_GRANTED;
        // Request code 1, three null permission names and one denial among two grants; per the
        // assertions, that single denial is enough for the error dialog.
        main.onRequestPermissionsResult(1, new String[3], new int[] { granted, denied, granted });
        // The dialog is shown only once the main looper runs the work posted by the result
        // handler.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The looper is run again so the click's handler has finished the activity before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
