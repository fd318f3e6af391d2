/*
 * Logs each broadcast it receives and takes no other action.
 */
package com.norlara.PushCall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BroadcastReceiverFcm extends BroadcastReceiver {
    static private final String TAG = "BroadcastReceiverFcm";
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
	    Log.d(TAG, "onReceive");
    }
}
