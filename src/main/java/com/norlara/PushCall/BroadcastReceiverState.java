/*
 * Handles system and app broadcasts. Boot, user-present and connectivity actions are only logged.
 * ACTION_BIND carries username, domain and server extras, and when all three are non-empty they
 * are saved to the default preferences and TaskBind is run with a freshly fetched Firebase token.
 */
package com.norlara.PushCall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class BroadcastReceiverState extends BroadcastReceiver {
    static private final String TAG = "BroadcastReceiverState";
    
    /**
     * Custom action that triggers a bind. Its extras must use the keys "username", "domain" and
     * "server".
     */
    public static final String ACTION_BIND = "com.norlara.PushCall.ACTION_BIND";

    @Override
    public void onReceive(final Context context, final Intent intent) {
    	if (intent == null)
    		return;
    	
    	String action = intent.getAction();
	    Log.d(TAG, "action=" + action);

	    if (action.equals(Intent.ACTION_USER_PRESENT))
	    	Log.d(TAG, "ACTION_USER_PRESENT");
	    
        if (action.equals(Intent.ACTION_BOOT_COMPLETED))
        	Log.d(TAG, "ACTION_BOOT_COMPLETED");

        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
        	Log.d(TAG, "CONNECTIVITY_ACTION");
	    
        if (action.equals(ACTION_BIND)) {
        	Bundle extras = intent.getExtras();
        	String username = "";
        	String domain = "";
        	String server = "";
        	if (extras != null) {
        		username = extras.getString("username", "");
        		domain = extras.getString("domain", "");
        		server = extras.getString("server", "");
        		Log.d(TAG, "ACTION_BIND username=" + username + " domain=" + domain + " server=" + server);
        		
        		// Any empty value aborts the bind, and nothing is stored. A bind with username and
        		// domain but no server changes no preference.
        		if ((username.length() > 0) && (domain.length() > 0) && (server.length() > 0)) {
        			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        			SharedPreferences.Editor editor = prefs.edit();
        			editor.putString(context.getString(R.string.pref_var__username), username);
        			editor.putString(context.getString(R.string.pref_var__domain), domain);
        			editor.putString(context.getString(R.string.pref_var__server), server);
        			// The values are committed synchronously, before the token request starts.
        			editor.commit();
        			
		    		// There is no activity here, so the listener is not tied to a lifecycle. It
		    		// runs whenever the token arrives, with the receiver's context.
		    		FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
		    			@Override
		    			public void onSuccess(InstanceIdResult instanceIdResult) {
		    				String fcmToken = instanceIdResult.getToken();
		    				Log.d(TAG, "onSuccess " + fcmToken);
		    				TaskBind bindTask = new TaskBind(context, fcmToken);
		    		        bindTask.execute();
		    			}
		            });
        		}
        	}
        }
    }
}
