/*
 * Shows FragmentSettingMain and then adjusts its entries to match the bind state. When bound, the
 * username, domain and server entries are disabled and show their stored values as summaries. When
 * not bound, the unbind entry is disabled.
 */
package com.norlara.PushCall;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;

public class ActivitySettingMain extends Activity {
    static private final String TAG = "ActivitySettingMain";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        FragmentSettingMain fragment = new FragmentSettingMain();
        // The context is handed to the fragment before the transaction is committed.
        fragment.setContext(this);
        transaction.replace(android.R.id.content, fragment);
        transaction.commit();
        
        // Runs the commit right away, so the fragment is attached and created before
        // findPreference is called below. Otherwise those lookups would run before the fragment is
        // set up.
        fragmentManager.executePendingTransactions();
        
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this); 
        // The account fields cannot be edited while bound, and unbind is offered only when there
        // is a binding to undo.
        if (prefs.getBoolean(getString(R.string.pref_var__is_binded), false)) {
        	Preference pref;
        	
        	pref = fragment.findPreference(getString(R.string.pref_var__username));
        	pref.setEnabled(false);
        	pref.setSummary(prefs.getString(getString(R.string.pref_var__username), ""));
        	
        	pref = fragment.findPreference(getString(R.string.pref_var__domain));
        	pref.setEnabled(false);
        	pref.setSummary(prefs.getString(getString(R.string.pref_var__domain), ""));
        	
        	pref = fragment.findPreference(getString(R.string.pref_var__server));
        	pref.setEnabled(false);
        	pref.setSummary(prefs.getString(getString(R.string.pref_var__server), ""));
        }
        else {
			Preference pref = fragment.findPreference(getString(R.string.pref_do__unbind));
			pref.setEnabled(false);
        }
    }
}
