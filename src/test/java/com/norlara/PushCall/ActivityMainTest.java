/*
 * Robolectric tests of ActivityMain, started from the package's launch intent. They check that the
 * dial pad's keys and delete button edit the number field, and that the title names the account
 * from preferences.
 */
package com.norlara.PushCall;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private ActivityMain launch() {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
    }

    @Test
    public void dialPadKeysAndDelete() {
        ActivityMain activity = launch();
        // Keys 1, 2 and 3 type "123", and delete then drops the last digit, leaving "12".
        for (int id : new int[] { R.id.buttonKey1, R.id.buttonKey2, R.id.buttonKey3, R.id.callout_edit_delete }) {
            activity.findViewById(id).performClick();
        }
        assertEquals("12", ((EditText) activity.findViewById(R.id.callout_edit)).getText().toString());
    }

    @Test
    public void titleNamesTheAccount() {
        // The preferences are written before launch because the title is built from them:
        // "PushCall-" plus username@domain.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("username", "200").putString("domain", "door.example").commit();
        assertEquals("PushCall-200@door.example", launch().getTitle().toString());
    }
}
