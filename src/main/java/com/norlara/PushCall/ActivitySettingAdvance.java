/*
 * Shows FragmentSettingAdvance as the whole screen by replacing android.R.id.content with it in a
 * single committed transaction.
 */
package com.norlara.PushCall;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;

public class ActivitySettingAdvance extends Activity {
    static private final String TAG = "ActivitySettingAdvance";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        FragmentSettingAdvance fragment = new FragmentSettingAdvance();
        transaction.replace(android.R.id.content, fragment);
        transaction.commit();
    }
}
