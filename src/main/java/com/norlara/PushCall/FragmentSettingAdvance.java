/*
 * A preference screen built from the setting_advance XML, the same resource whose defaults
 * ActivityMain applies in onCreate. It registers itself for change callbacks on that screen's
 * shared preferences.
 */
package com.norlara.PushCall;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.util.Log;

public class FragmentSettingAdvance extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    static private final String TAG = "FragmentSettingAdvance";

	@Override
    public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        
        addPreferencesFromResource(R.xml.setting_advance);
        
        // This is registered after the preferences are loaded, so the callback fires for later
        // edits made while the fragment is alive.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}
}
