/*
 * On any broadcast it receives, answers the current call with code 200 and no video if ServiceMain
 * reports one, then brings up ActivityInCall.
 */
package com.norlara.PushCall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BroadcastReceiverAction extends BroadcastReceiver {
    static private final String TAG = "BroadcastReceiverAction";
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
	    Log.d(TAG, "onReceive");
	    Log.d(TAG, "action="+intent.getAction());
	    
	    if (ServiceMain.callGetInfo() != null)
	    	ServiceMain.answer(200, false);
	    
        Intent activityIntent = new Intent();
   		activityIntent.setClass(context, ActivityInCall.class);
   		// NEW_TASK is required to start an activity from a receiver context. SINGLE_TOP reuses an
   		// ActivityInCall already on top instead of stacking a second one.
   		activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
   		context.startActivity(activityIntent);
    }
}
