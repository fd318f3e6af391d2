/*
 * The main dial screen. On-screen keys build a number in a field that takes no keyboard input, and
 * the audio, video and long-press SOS buttons pass a number to _makeCallOut. _makeCallOut calls
 * ServiceMain only when the account is bound, the network is up and the number is not empty, and
 * it first saves the number so the next onCreate shows it again. Each onResume either starts the
 * service through Utils, if the is_binded preference is set, or fetches a Firebase token and runs
 * TaskBind with it. onStart asks for camera, audio and storage permissions, and a refusal shows a
 * dialog that closes the activity.
 */
package com.norlara.PushCall;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.norlara.api.sip.Log;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class ActivityMain extends FragmentActivity {
    static private final String TAG = "ActivityMain";

    /**
     * Default shared preferences. They are read in onCreate after setDefaultValues, so the
     * setting_advance defaults are already written when the first value is read here.
     */
    private SharedPreferences mPrefs;
     
    /**
     * Handles the ten digit keys plus the delete key. Unlike the in-call keypad, it sends no tones
     * and has no star or pound keys.
     */
    private View.OnClickListener mDialpadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.buttonKey0:
            	_editInsert('0');
            	break;
            case R.id.buttonKey1:
            	_editInsert('1');
            	break;
            case R.id.buttonKey2:
            	_editInsert('2');
            	break;
            case R.id.buttonKey3:
            	_editInsert('3');
            	break;
            case R.id.buttonKey4:
            	_editInsert('4');
            	break;
            case R.id.buttonKey5:
            	_editInsert('5');
            	break;
            case R.id.buttonKey6:
            	_editInsert('6');
            	break;
            case R.id.buttonKey7:
            	_editInsert('7');
            	break;
            case R.id.buttonKey8:
            	_editInsert('8');
            	break;
            case R.id.buttonKey9:
            	_editInsert('9');
            	break;
            case R.id.callout_edit_delete:
            	_editDelete();
            	break;
            }
        }
    };        
    
    /**
     * The number is read from the field at tap time, so it includes every key pressed up to that
     * moment.
     */
    private View.OnClickListener mCallAudioListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
			EditText edit = (EditText) findViewById(R.id.callout_edit);
			String  callout = edit.getText().toString();
			Log.d(TAG, "do call " + callout);
			_makeCallOut(callout, false);
        }
    };      
    
    private View.OnClickListener mCallVideoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
			EditText edit = (EditText) findViewById(R.id.callout_edit);
			String  callout = edit.getText().toString();
			Log.d(TAG, "do call video " + callout);
			_makeCallOut(callout, true);
        }
    };      
      
    /**
     * A long press dials the stored SOS number with video. Returning true consumes the long press.
     * If no SOS number is stored, the empty string passes the bind and network checks in
     * _makeCallOut and then places no call.
     */
    private View.OnLongClickListener mCallSOSListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
    		String  callout = mPrefs.getString(getString(R.string.pref_var__sos_number), "");
			Log.d(TAG, "mCallSOSListener click");
			_makeCallOut(callout, true);
        	return true;
        }
    };      
    
    private View.OnClickListener mSetupListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
			Log.d(TAG, "mSetupListener click");
			_startSetting();
        }
    };      
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
    	// The final false means defaults are written only if they have not been applied before, so
    	// values the user changed are kept.
    	PreferenceManager.setDefaultValues(this, R.xml.setting_advance, false);
    	// Set log level
    	Log.setLogLevel(5);
    	Log.d(TAG, "onCreate");
    	
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        final ImageButton View_CallAudio = (ImageButton) findViewById(R.id.call_audio);
        View_CallAudio.setOnClickListener(mCallAudioListener);
        
        final ImageButton View_CallVideo = (ImageButton) findViewById(R.id.call_video);
        View_CallVideo.setOnClickListener(mCallVideoListener);
        
        final ImageButton View_Key1 = (ImageButton) findViewById(R.id.buttonKey1);
        View_Key1.setOnClickListener(mDialpadListener);
        final ImageButton View_Key2 = (ImageButton) findViewById(R.id.buttonKey2);
        View_Key2.setOnClickListener(mDialpadListener);
        final ImageButton View_Key3 = (ImageButton) findViewById(R.id.buttonKey3);
        View_Key3.setOnClickListener(mDialpadListener);
        final ImageButton View_Key4 = (ImageButton) findViewById(R.id.buttonKey4);
        View_Key4.setOnClickListener(mDialpadListener);
        final ImageButton View_Key5 = (ImageButton) findViewById(R.id.buttonKey5);
        View_Key5.setOnClickListener(mDialpadListener);
        final ImageButton View_Key6 = (ImageButton) findViewById(R.id.buttonKey6);
        View_Key6.setOnClickListener(mDialpadListener);
        final ImageButton View_Key7 = (ImageButton) findViewById(R.id.buttonKey7);
        View_Key7.setOnClickListener(mDialpadListener);
        final ImageButton View_Key8 = (ImageButton) findViewById(R.id.buttonKey8);
        View_Key8.setOnClickListener(mDialpadListener);
        final ImageButton View_Key9 = (ImageButton) findViewById(R.id.buttonKey9);
        View_Key9.setOnClickListener(mDialpadListener);
        final ImageButton View_Key0 = (ImageButton) findViewById(R.id.buttonKey0);
        View_Key0.setOnClickListener(mDialpadListener);

        final ImageButton View_EditDelete = (ImageButton) findViewById(R.id.callout_edit_delete);
        View_EditDelete.setOnClickListener(mDialpadListener);
        
        final ImageButton View_CallSOS = (ImageButton) findViewById(R.id.callout_sos);
        View_CallSOS.setOnLongClickListener(mCallSOSListener);
        
        final ImageButton View_Setup = (ImageButton) findViewById(R.id.setup);
        View_Setup.setOnClickListener(mSetupListener);
        
		String  last_number = mPrefs.getString(getString(R.string.pref_var__last_number), "");
		EditText editCallout = (EditText) findViewById(R.id.callout_edit);
		// TYPE_NULL stops the soft keyboard from editing the field, so it changes only through
		// _editInsert and _editDelete. It starts with the last number that was dialled.
		editCallout.setInputType(InputType.TYPE_NULL);
		editCallout.setText(last_number);
		editCallout.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    	Log.d(TAG, "onDestroy");
    }    
	
    @Override
    protected void onResume() {
    	Log.d(TAG, "onResume");
        super.onResume();
        
        // cancel all notification
        Utils.notifyCancelAll(ActivityMain.this);
        
        // A bound account only needs the service running. Otherwise a new bind is attempted with a
        // fresh token on each resume until the flag is set.
        if (mPrefs.getBoolean(getString(R.string.pref_var__is_binded), false))
        	Utils.activeService(ActivityMain.this);
        else {
    		// Passing the activity ties the success listener to its lifecycle, and Play Services
    		// drops the listener when the activity stops.
    		FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
				@Override
				public void onSuccess(InstanceIdResult instanceIdResult) {
					String fcmToken = instanceIdResult.getToken();
					Log.d(TAG, "onSuccess " + fcmToken);
					TaskBind bindTask = new TaskBind(ActivityMain.this, fcmToken);
			        bindTask.execute();
				}
	        });
        }
        
    	String  username = mPrefs.getString(getString(R.string.pref_var__username), "");
    	String  domain = mPrefs.getString(getString(R.string.pref_var__domain), "");
        if ((username.length() > 0) && (domain.length() > 0))
        	this.setTitle(getString(R.string.app_name) + "-" + username + "@" + domain);
        else
        	this.setTitle(getString(R.string.app_name));
    }    
    
    @Override
    protected void onPause() {
    	Log.d(TAG, "onPause");
    	super.onPause();
    }    
    
    private static final String[] APP_PERMISSIONS = {
    	Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final int REQUEST_APP_PERMISSIONS = 1;
    
    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();

        // This is checked on every start, so a permission revoked in system settings is asked for
        // again when the user returns.
        if (!_hasPermissionsGranted()) {
        	ActivityCompat.requestPermissions(this, APP_PERMISSIONS, REQUEST_APP_PERMISSIONS);
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	Log.d(TAG, "onRequestPermissionsResult");
    	if (requestCode == REQUEST_APP_PERMISSIONS) {
    		// A result whose length differs from the request, such as the empty array of a
    		// cancelled request, is treated the same as a denial.
    		if (grantResults.length != APP_PERMISSIONS.length) {
                ErrorDialog.newInstance(getString(R.string.loc__permission_request)).show(getSupportFragmentManager(), FRAGMENT_DIALOG);
    		} else {
    			boolean denied = false;

    			for (int i: grantResults) {
    				if (i != PackageManager.PERMISSION_GRANTED) {
    					denied = true;
    					break;
    				}
    			}
    			
    			if (denied)
                    ErrorDialog.newInstance(getString(R.string.loc__permission_request)).show(getSupportFragmentManager(), FRAGMENT_DIALOG);
    		}
    	} else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private static final String FRAGMENT_DIALOG = "dialog";

    /**
     * Shows a message and finishes the activity when OK is pressed.
     */
    public static class ErrorDialog extends DialogFragment {
        private static final String ARG_MESSAGE = "message";

        /**
         * The message travels in the fragment's arguments Bundle, so it is still there if the
         * system rebuilds the dialog.
         */
        public static ErrorDialog newInstance(String message) {
            ErrorDialog dialog = new ErrorDialog();
            Bundle args = new Bundle();
            args.putString(ARG_MESSAGE, message);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Activity activity = getActivity();
            return new AlertDialog.Builder(activity)
                    .setMessage(getArguments().getString(ARG_MESSAGE))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Pressing OK closes the whole host activity, not only the dialog.
                            activity.finish();
                        }
                    })
                    .create();
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        
        // The auto-start item is shown only when Utils reports that the device needs it.
        if (Utils.isNeedSetAutoStart(this))
        	menu.findItem(R.id.menu_autostart_check).setVisible(true);
        else
        	menu.findItem(R.id.menu_autostart_check).setVisible(false);
        	
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean ret = true;
        switch (item.getItemId()) {
        case R.id.menu_settings:
        	_startSetting();
        	break;
        case R.id.menu_autostart_check:
        	Utils.startAutoStartManager(this);
        	break;
        // The version item is consumed with no action. Ids not listed go to the superclass.
        case R.id.menu_version:
        	break;
        default:
        	ret = super.onOptionsItemSelected(item);
        	break;
        }
        
        return ret;
    }    
    
    private void _startSetting() {
    	Intent intent = new Intent(this.getBaseContext(), ActivitySettingMain.class);
    	startActivity(intent);
    }
    
    private void _editInsert(char code) {
		EditText edit = (EditText) findViewById(R.id.callout_edit);
		String phone = edit.getText().toString();
		phone = phone.concat(Character.toString(code));
		edit.setText(phone);    	
    }

    private void _editDelete() {
		EditText edit = (EditText) findViewById(R.id.callout_edit);
		String phone = edit.getText().toString();
		// An empty field is left alone. Otherwise the last character is dropped, so "123" becomes
		// "12".
		if (phone.length() > 0) {
			phone = phone.substring(0, phone.length()-1);
			edit.setText(phone);    
		}
    }
    
    private void _makeCallOut(String callout, boolean withVideo) {
    	// The guards run in a fixed order: not bound, then network down, then empty number. Only
    	// the first failing check shows a toast.
    	if (!mPrefs.getBoolean(getString(R.string.pref_var__is_binded), false)) {
    		Toast.makeText(ActivityMain.this, "Account not binded", Toast.LENGTH_SHORT).show();
    		return;
    	}
    	
    	if (Utils.networkState(ActivityMain.this) == Constant.NETWORK_STATE__DOWN) {
    		Toast.makeText(ActivityMain.this, "Network not available", Toast.LENGTH_SHORT).show();
    		return;
    	}
    	
    	if (callout.length() > 0) {
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(getString(R.string.pref_var__last_number), callout);
			// commit writes the number synchronously, before the call starts.
			editor.commit();
			ServiceMain.call(callout, withVideo);
    	}
    }
    
    /**
     * Returns false at the first permission not granted, and true only when all three are granted.
     */
    private boolean _hasPermissionsGranted() {
        for (String permission : APP_PERMISSIONS) {
        	if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
