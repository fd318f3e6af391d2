/*
 * An in-call keypad screen. Each key tap appends its character to the callout_edit field and, if
 * ServiceMain reports a call, sends the matching key code to that call's id through
 * ServiceMain.apiCallSendDtmf. The activity registers with ServiceMain as a call-state listener
 * between onResume and onPause. It closes itself on the first state change that leaves
 * ServiceMain.callGetInfo() returning null.
 */
package com.norlara.PushCall;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.norlara.api.sip.Log;
import com.norlara.api.sip.SipCallSession;

public class ActivityInCallDialpad extends Activity implements ListenerSip.OnCallStateListener  {
    static private final String TAG = "ActivityInCallDialpad";
    
    /**
     * One listener serves all twelve keys and tells them apart by view id. A view whose id is not
     * listed leaves DTMF at KEYCODE_CLEAR, so nothing is inserted or sent.
     */
    private View.OnClickListener mDialpadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Key code sent as DTMF; KEYCODE_CLEAR means no tone to send
            int  DTMF = KeyEvent.KEYCODE_CLEAR;
        	// The session is read once, before the switch. The digit is shown in the field even
        	// when there is no call; only the send below needs a session.
        	SipCallSession callSession = ServiceMain.callGetInfo();
            switch (v.getId()) {
            case R.id.buttonKey0:
            	DTMF = KeyEvent.KEYCODE_0;
            	editInsert('0');
            	break;
            case R.id.buttonKey1:
            	DTMF = KeyEvent.KEYCODE_1;
            	editInsert('1');
            	break;
            case R.id.buttonKey2:
            	DTMF = KeyEvent.KEYCODE_2;
            	editInsert('2');
            	break;
            case R.id.buttonKey3:
            	DTMF = KeyEvent.KEYCODE_3;
            	editInsert('3');
            	break;
            case R.id.buttonKey4:
            	DTMF = KeyEvent.KEYCODE_4;
            	editInsert('4');
            	break;
            case R.id.buttonKey5:
            	DTMF = KeyEvent.KEYCODE_5;
            	editInsert('5');
            	break;
            case R.id.buttonKey6:
            	DTMF = KeyEvent.KEYCODE_6;
            	editInsert('6');
            	break;
            case R.id.buttonKey7:
            	DTMF = KeyEvent.KEYCODE_7;
            	editInsert('7');
            	break;
            case R.id.buttonKey8:
            	DTMF = KeyEvent.KEYCODE_8;
            	editInsert('8');
            	break;
            case R.id.buttonKey9:
            	DTMF = KeyEvent.KEYCODE_9;
            	editInsert('9');
            	break;
            case R.id.buttonKeyStar:
            	DTMF = KeyEvent.KEYCODE_STAR;
            	editInsert('*');
            	break;
            case R.id.buttonKeyPound:
            	DTMF = KeyEvent.KEYCODE_POUND;
            	editInsert('#');
            	break;
            }
            
            // Both conditions must hold. For example, tapping buttonKey5 during a call inserts '5'
            // and sends KEYCODE_5 for callSession.getCallId(), but with no session only the '5' is
            // shown.
            if ((callSession != null) && (DTMF != KeyEvent.KEYCODE_CLEAR)) {
            	Log.d(TAG, "do mDialpadListener");
            	ServiceMain.apiCallSendDtmf(callSession.getCallId(), DTMF);
            	Log.d(TAG, "do mDialpadListener done");
            }
        }
    };      
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        
        setContentView(R.layout.activity_incall_dialpad);
        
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
        final ImageButton View_KeyStar = (ImageButton) findViewById(R.id.buttonKeyStar);
        View_KeyStar.setOnClickListener(mDialpadListener);
        final ImageButton View_KeyPound = (ImageButton) findViewById(R.id.buttonKeyPound);
        View_KeyPound.setOnClickListener(mDialpadListener);
    }

    @Override
    protected void onResume() {
    	Log.d(TAG, "onResume");
        super.onResume();
        // Registering here and removing in onPause means state callbacks only reach this screen
        // while it is in the foreground.
        ServiceMain.addListenerSip(this);
    }    
    
    @Override
    protected void onPause() {
    	Log.d(TAG, "onPause");
    	super.onPause();
    	ServiceMain.removeListenerSip(this);
    }    
    
    public void onCallState(int callId) {
    	Log.d(TAG, "onCallState callId=" + callId);
       	// Any state change is answered by asking ServiceMain again instead of looking at callId,
       	// so the screen finishes once no call info is left.
       	if (ServiceMain.callGetInfo() == null)
    		finish();
    }
        
    /**
     * Rebuilds the whole text and replaces it with setText: "12" plus '3' becomes "123".
     */
    private void editInsert(char code) {
		EditText edit = (EditText) findViewById(R.id.callout_edit);
		String phone = edit.getText().toString();
		phone = phone.concat(Character.toString(code));
		edit.setText(phone);    	
    }
}
