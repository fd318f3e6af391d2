/*
 * Provides the main settings screen from the setting_main XML and wires its unbind preference to a
 * TaskUnbind background task. On a successful unbind, the result callback clears the stored
 * binding fields, resets the password to its default and deactivates the service. It also
 * re-enables and empties the username, domain and server preferences. On failure, it only
 * re-enables the button and shows an error toast. setContext must be called before the button is
 * clicked, because the task is built with mContext.
 */
package com.norlara.PushCall;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

public class FragmentSettingMain extends PreferenceFragment {
    private static final String TAG = "FragmentSettingMain";
    private Context mContext;

    public FragmentSettingMain() {
        super();
    }

    /**
     * Supplies the Context handed to TaskUnbind. If this is never called, the task receives null.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.setting_main);

        // The key comes from a string resource and must match a key in setting_main, or btnUnBind
        // is null and the next line throws.
        Preference btnUnBind = findPreference(getString(R.string.pref_do__unbind));

        btnUnBind.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Log.d(TAG, "doUnBind click");

                final Preference item = preference;
                // Disabling the button blocks a second unbind while one is running. It is
                // re-enabled only on failure, so after success it stays disabled.
                item.setEnabled(false);
                TaskUnbind task =
                        new TaskUnbind(mContext,
                        new TaskUnbind.OnResultListener() {
                            @Override
                            public void onResult(TaskUnbind task, Context ctx, boolean result) {
                                // Uses the ctx passed back by the task rather than the fragment's
                                // own, so the callback works from whatever context the task was
                                // given.
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
                                SharedPreferences.Editor editor = prefs.edit();

                                if (result) {
                                    editor.putBoolean(ctx.getString(R.string.pref_var__is_binded), false);
                                    editor.putString(ctx.getString(R.string.pref_var__username), "");
                                    editor.putString(ctx.getString(R.string.pref_var__password), ctx.getString(R.string.pref_var_default__password));
                                    editor.putString(ctx.getString(R.string.pref_var__domain), "");
                                    editor.putString(ctx.getString(R.string.pref_var__server), "");
                                    // commit writes synchronously, so the cleared values are
                                    // stored before the service is deactivated on the next line.
                                    editor.commit();

                                    Utils.unActiveService(ctx);
                                    // Each of the three account preferences looked up here is
                                    // unlocked, emptied and stripped of its summary, so the user
                                    // can enter a new account. The lookups assume these keys exist
                                    // on this screen.
                                    EditTextPreference user =
                                            (EditTextPreference) findPreference(ctx.getString(R.string.pref_var__username));
                                    user.setEnabled(true);
                                    user.setText("");
                                    user.setSummary("");

                                    EditTextPreference domain =
                                            (EditTextPreference) findPreference(ctx.getString(R.string.pref_var__domain));
                                    domain.setEnabled(true);
                                    domain.setText("");
                                    domain.setSummary("");

                                    EditTextPreference server =
                                            (EditTextPreference) findPreference(ctx.getString(R.string.pref_var__server));
                                    server.setEnabled(true);
                                    server.setText("");
                                    server.setSummary("");

                                    Toast toast = Toast.makeText(ctx, ctx.getString(R.string.loc__account_unbind_ok), Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                                else {
                                    // Failure leaves all stored preferences untouched and only
                                    // lets the user retry.
                                    item.setEnabled(true);
                                    Toast toast = Toast.makeText(ctx, ctx.getString(R.string.loc__account_unbind_ng), Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            }
                        });
                task.execute();
                // Returning true marks the click as handled.
                return true;
            }
        });
    }
}
