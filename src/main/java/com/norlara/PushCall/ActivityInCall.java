/*
 * Drives the in-call screen for a SIP call, both for a call it places itself from an extension
 * passed in the launching intent and for a call ServiceMain already holds. Lifecycle methods
 * register it with ServiceMain as a service and SIP listener, and call and media events funnel
 * into _updateUI, which rereads the current session and switches between the answer panel, control
 * bar, caller title and local/remote video surfaces. An outgoing call waits in mCallExt until the
 * service is ready or reports a 2xx registration, and _updateUI does nothing until that call has
 * been placed. Scrolls on the call frame adjust the transmit level on a logarithmic bar, taps
 * during a confirmed call show the controls and hide them again after five seconds, and the
 * activity finishes when no session remains or registration fails.
 */
package com.norlara.PushCall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norlara.api.sip.CaptureView;
import com.norlara.api.sip.Log;
import com.norlara.api.sip.SipCallSession;

/**
 * Service start/stop, play-end and DTMF callbacks only log; the registration, call and media
 * callbacks are the ones that change state.
 */
public class ActivityInCall extends Activity implements
        ListenerService.OnServiceStartDoneListener,
        ListenerService.OnServiceStopDoneListener,
        ListenerSip.OnRegistrationStateListener,
        ListenerSip.OnCallStateListener,
        ListenerSip.OnMediaStateListener,
        ListenerSip.OnPlayEofListener,
        ListenerSip.OnDtmfDigitListener
{
    private static final String TAG="ActivityInCall";

    //----------------------------------------------------
    // data
    private SharedPreferences mPrefs = null;
    private Handler mHandler = null;
    private AudioManager mAudioManager = null;
    private ProgressBar mVolumeSpeaker = null;
    private GestureDetector mGestureDetector = null;

    /**
     * Progress scale parameters: the bar spans max ten-log steps on each side of level 1, with
     * subdivision units per step, so volumeMax is 5 * 15 * 2 = 150 and level 1 sits at 75.
     */
    private final double subdivision = 5;
    private final double max = 15;
    private final int volumeMax = (int)(subdivision * max * 2);

    private CaptureView mLocalView = null;
    private SurfaceView mRemoteView = null;
    /**
     * Set once a surface has been handed to ServiceMain, so _updateUI attaches each surface only
     * once; onPause clears them to force a reattach on resume.
     */
    private boolean mIsSetLocalView = false;
    private boolean mIsSetRemoteView = false;

    /**
     * Non-empty only from onCreate until _makeCallOut places the call; while non-empty _updateUI
     * returns early.
     */
    private String mCallExt = "";
    private String mCallType = "";

    /**
     * Gates whether touches on the call frame are fed to the volume gesture detector.
     */
    private boolean mIsVolumeChangeable = true;

    //----------------------------------------------------
    // life cycle
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED //show if screen is locked
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD //dismiss keyguard
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON  //turn screen on
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON  //keep screen on for video
        );

        setContentView(R.layout.activity_incall);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        mHandler = new Handler();
        mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        mVolumeSpeaker = (ProgressBar)this.findViewById(R.id.volume_speaker);
        // The bar runs 0..150 in the logarithmic units produced by _valueToProgressUnit.
        mVolumeSpeaker.setMax(volumeMax);
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
            {
                int tempVolume = 0;

                mVolumeSpeaker.setVisibility(View.VISIBLE);

                // Starts from the service's current transmit level rather than the bar's last
                // position, so a level set elsewhere is picked up; level 1 reads as 75.
                tempVolume=_valueToProgressUnit(ServiceMain.apiGetVolumeTxLevel());

                // distanceY is the previous minus the current position, so dragging upward is
                // positive. Steps grow with scroll speed: under 5 px adds 2, 5..10 adds 4, 10..15
                // adds 8, 15..20 adds 16; exact multiples of 5 and moves of 20 or more add
                // nothing. Example: level 1 (75) with distanceY 7 gives 79.
                if(distanceY > 0 && distanceY < subdivision)
                {
                    tempVolume +=2;
                }
                if(distanceY > subdivision && distanceY < subdivision * 2)
                {
                    tempVolume +=4;
                }
                if(distanceY > subdivision * 2 && distanceY < subdivision * 3)
                {
                    tempVolume +=8;
                }
                if(distanceY > subdivision * 3 && distanceY < subdivision * 4)
                {
                    tempVolume +=16;
                }

                // Mirror image for downward drags, lowering the level by the same steps.
                if(distanceY < 0 && distanceY > - subdivision)
                {
                    tempVolume -=2;
                }
                if(distanceY < - subdivision && distanceY > - subdivision * 2)
                {
                    tempVolume -=4;
                }
                if(distanceY < - subdivision * 2 && distanceY > - subdivision * 3)
                {
                    tempVolume -=8;
                }
                if(distanceY < - subdivision * 3 && distanceY > - subdivision * 4)
                {
                    tempVolume -=16;
                }

                // Clamp to the bar range 0..150 before writing back.
                if(tempVolume > volumeMax)
                {
                    tempVolume = volumeMax;
                }

                if(tempVolume < 0)
                {
                    tempVolume=0;
                }

                Log.d(TAG, "GestureDetector onScroll distanceX=" + distanceX + " distanceY=" + distanceY + " volume=" + tempVolume);

                mVolumeSpeaker.setProgress(tempVolume);

                // Example: 79 converts back to 10^((79/5 - 15)/10), about 1.2.
                ServiceMain.apiSetVolumeTxLevel(_progressUnitToValue(tempVolume));


                return true;
            }
        });

        // get call extension
        Bundle bundle = getIntent().getExtras();
        // Without extras mCallExt stays empty, so no call is placed and _updateUI shows whatever
        // session ServiceMain reports.
        if (bundle != null)
        {
            mCallExt = bundle.getString("callExt");
            mCallType = bundle.getString("callType");
            Log.d(TAG, "onCreate" +
                    " callExt=" + mCallExt +
                    " callType=" + mCallType
            );
        }

        // event handler for answer audio call
        ImageButton button = (ImageButton)findViewById(R.id.answer_audio);
        button.setOnClickListener(mAnswerAudioListener);

        // event handler for answer video call
        button = (ImageButton)findViewById(R.id.answer_video);
        button.setOnClickListener(mAnswerVideoListener);

        // event handler for reject call
        button = (ImageButton)findViewById(R.id.reject);
        button.setOnClickListener(mRejectListener);

        // event handler for open door
        button = (ImageButton)findViewById(R.id.open_door);
        button.setOnClickListener(mOpenDoorListener);

        // event handler for show dialpad screen
        button = (ImageButton)findViewById(R.id.show_dialpad);
        button.setOnClickListener(mDialpadListener);

        // event handler for toggle microphone state, start unmuted
        button = (ImageButton)findViewById(R.id.toggle_microphone);
        button.setOnClickListener(mMicrophoneListener);
        // Forces the shared system mute state off so the icon set next matches it.
        mAudioManager.setMicrophoneMute(false);
        button.setImageResource(R.drawable.ic_microphone_on_selector);

        // event handler for toggle speaker state
        button = (ImageButton)findViewById(R.id.toggle_speaker);
        button.setOnClickListener(mSpeakerListener);

        // event handler for hangup call
        button = (ImageButton)findViewById(R.id.hangup);
        button.setOnClickListener(mHangupListener);

        // event handler for switch camera
        button = (ImageButton)findViewById(R.id.switch_camera);
        button.setOnClickListener(mSwitchCameraListener);

        // event handler for click on call frame
        FrameLayout frame = (FrameLayout)findViewById(R.id.call_frame);
        frame.setOnClickListener(mCallFrameClickListener);
        frame.setOnTouchListener(mCallFrameTouchListener);

        // set render view
        mRemoteView = (SurfaceView)findViewById(R.id.remote_view);
        mLocalView = (CaptureView)findViewById(R.id.local_view);
        // The local preview is drawn above the remote surface so the small picture-in-picture
        // stays visible.
        mRemoteView.setZOrderOnTop(false);
        mLocalView.getSurfaceView().setZOrderOnTop(true);
        mLocalView.setOnClickListener(mLocalViewClickListener);

        // add listener
        ServiceMain.addListenerService(this);

        // make outgoing call
        if (mCallExt.length() > 0)
        {
            // start service if not ready
            if (!ServiceMain.isReady())
            {
                // The call is placed later from onRegistrationState, once a 2xx registration
                // arrives.
                Log.d(TAG, "onCreate: start service");
                Intent intent = new Intent(ActivityInCall.this, ServiceMain.class);
                startService(intent);
            }
            else
            {
                _makeCallOut();
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        Log.d(TAG, "onBackPressed");

        // Back ends the call before closing the screen.
        ServiceMain.hangup();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy()
    {
        // Audio mode is put back to normal, undoing the MODE_IN_CALL set by _updateUI.
        Log.d(TAG, "onDestroy");
        // return to normal mode
        mAudioManager.setMode(AudioManager.MODE_NORMAL);

        super.onDestroy();
        // Mirrors the addListenerService in onCreate.
        ServiceMain.removeListenerService(this);
    }

    @Override
    protected void onResume()
    {
        Log.d(TAG, "onResume");
        // _updateUI runs before the SIP listener is added, so the screen catches up on any state
        // change missed while paused.
        super.onResume();

        // update UI
        _updateUI();

        // add listener
        ServiceMain.addListenerSip(this);
    }

    @Override
    protected void onPause()
    {
        Log.d(TAG, "onPause");
        // SIP events are not delivered while paused; onResume refreshes the UI instead.
        super.onPause();

        // remove listener
        ServiceMain.removeListenerSip(this);

        // reset video from pausing video call
        for (Integer call_id : ServiceMain.getCalls())
        {
            // Only the first confirmed video call has its surfaces detached; clearing the flags
            // makes the next _updateUI hand both surfaces back.
            SipCallSession callInfo = ServiceMain.apiCallGetInfo(call_id);
            if (callInfo == null)
                continue;
            if (callInfo.isConfirmed() && callInfo.mediaHasVideo())
            {
                // reset surface from re-attach it back when activity resume
                ServiceMain.apiSetLocalView(null);
                ServiceMain.apiSetRemoteView(callInfo.getCallId(), null);
                mIsSetLocalView = false;
                mIsSetRemoteView = false;
                break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        Log.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);

        // Example: a 1080x1920 screen gives a preview 360 wide and 480 high (3:4), whatever the
        // orientation.
        if (mIsSetLocalView)
        {
            // resize local view after orientation
            Point point = new Point();
            getWindowManager().getDefaultDisplay().getSize(point);
            int windowSize = Math.min(point.x, point.y);
            FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams)mLocalView.getLayoutParams();
            layout.width = windowSize/3;
            layout.height = layout.width * 4/3;
            mLocalView.setLayoutParams(layout);

            // reset view after orientation
            ServiceMain.apiSetLocalView(mLocalView.getSurfaceView());
        }

        // update UI after orientation
        _updateUI();
    }

    //----------------------------------------------------
    // service event
    @Override
    public void onServiceStartDone(boolean bSuccess)
    {
        Log.d(TAG, "onServiceStartDone");
    }

    @Override
    public void onServiceStopDone()
    {
        Log.d(TAG, "onServiceStopDone");
    }

    //----------------------------------------------------
    // sip event
    @Override
    public void onRegistrationState(int accountId, int statusCode, String statusText, int expire)
    {
        Log.d(TAG, "onRegistrationState");

        // Example: 200 gives class 2 and places any pending outgoing call; 403 or 503 give 4 or 5
        // and close the screen; 1xx does nothing.
        int class_code = statusCode / 100;
        if (class_code > 2)
        {
            Log.d(TAG, "onRegistrationState cleanCall");
            _cleanCall();
        }
        if (class_code==2)
        {
            // _makeCallOut does nothing once mCallExt is empty, so repeated registrations do not
            // redial.
            _makeCallOut();
        }
    }

    @Override
    public void onCallState(int callId)
    {
        Log.d(TAG, "onCallState callId=" + callId);
        // Call and media changes both just rebuild the UI from the current session.
        _updateUI();
    }

    @Override
    public void onMediaState(int callId)
    {
        Log.d(TAG, "onMediaState callId=" + callId);
        _updateUI();
    }

    @Override
    public void onPlayEof(int callId)
    {
        // Playback end and DTMF digits are only logged.
        Log.d(TAG, "onPlayEof callId=" + callId);
    }

    @Override
    public void onDtmfDigit(int callId, int digit)
    {
        Log.d(TAG, "onDtmfDigit callId=" + callId + " digit=" + digit);
    }

    //----------------------------------------------------
    // private
    private void _updateUI()
    {
        Log.d(TAG, "updateUI");

        // if is calling, wait to finish
        if (mCallExt.length() > 0)
        {
            // mCallExt still set means the outgoing call has not been placed, so there is no
            // session to show yet.
            Log.d(TAG, "updateUI wait for calling");
            return;
        }

        // No session means the call has ended or never existed; the activity finishes.
        SipCallSession callInfo = ServiceMain.callGetInfo();
        if (callInfo == null)
        {
            _cleanCall();
            Log.d(TAG, "updateUI cleanCall");
            return;
        }

        // get window size and orientation
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        // Sizes below are fractions of the shorter screen side so they stay the same across
        // orientations.
        int windowSize = Math.min(point.x, point.y);

        FrameLayout.LayoutParams params;

        // toggle controls
        LinearLayout layoutAnswer = (LinearLayout)findViewById(R.id.call_answer);
        LinearLayout layoutControl = (LinearLayout)findViewById(R.id.call_control);

        // call is established, adjust layout
        if (callInfo.isConfirmed())
        {
            // enable in-call mode
            mAudioManager.setMode(AudioManager.MODE_IN_CALL);
            // This local shadows the field volumeMax: it is the voice-call stream maximum, not the
            // 150-unit bar maximum.
            int volumeMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volumeMax, 0);
            // With the stream at its maximum, _setVolume then puts both SIP transmit and receive
            // levels back to 1, which is 75 on the bar.
            Log.d(TAG, "onCallState isConfirmed true");

            // set volume
            _setVolume();

            // toggle controls
            layoutAnswer.setVisibility(View.GONE);

            // video call
            if (callInfo.mediaHasVideo())
            {
                // hide title
                findViewById(R.id.call_title).setVisibility(View.GONE);

                // set local view size
                params = (FrameLayout.LayoutParams) mLocalView.getLayoutParams();
                // Same 1/3-width, 3:4 preview sizing as onConfigurationChanged.
                params.width = windowSize / 3;
                params.height = params.width * 4 / 3;
                mLocalView.setLayoutParams(params);

                // show local/remote view
                mLocalView.setVisibility(View.VISIBLE);
                mRemoteView.setVisibility(View.VISIBLE);
            }
            // audio call
            else
            {
                // show title
                _showCallTitle(callInfo);
            }

            // set size of switch camera
            ImageButton imageButton = (ImageButton)findViewById(R.id.switch_camera);
            // The switch camera button is only resized here; its visibility is set by _showControl
            // and _hideCallControl.
            if (Camera.getNumberOfCameras() > 1 && callInfo.mediaHasVideo())
            {
                params = (FrameLayout.LayoutParams)imageButton.getLayoutParams();
                params.width = windowSize / 5;
                params.height = windowSize / 6;
                imageButton.setLayoutParams(params);
            }

            // set control height
            params = (FrameLayout.LayoutParams)layoutControl.getLayoutParams();
            params.height = windowSize / 4;
            layoutControl.setLayoutParams(params);

            // toggle speaker state
            ImageButton buttonSpeaker = (ImageButton)findViewById(R.id.toggle_speaker);
            // Video calls default to speakerphone and audio calls to the earpiece; the speaker
            // button can toggle this, but each later _updateUI on a confirmed call resets it.
            if (callInfo.mediaHasVideo())
            {
                mAudioManager.setSpeakerphoneOn(true);
                buttonSpeaker.setImageResource(R.drawable.ic_speaker_on_selector);
            }
            else
            {
                mAudioManager.setSpeakerphoneOn(false);
                buttonSpeaker.setImageResource(R.drawable.ic_speaker_off_selector);
            }
            // Once confirmed the control bar starts hidden; a tap on the call frame brings it up.
            _hideCallControl();
        }
        // call is not established
        else
        {
            // show caller name
            _showCallTitle(callInfo);

            // for incoming call
            if (callInfo.isIncoming())
            {
                // if remote do not offer video, hide answer video button
                if (callInfo.getRemoteVideoCount() == 0)
                {
                    // The remote side offered no video stream, so only audio answer is offered.
                    findViewById(R.id.answer_video).setVisibility(View.GONE);
                }

                // show incoming, set answer height
                params = (FrameLayout.LayoutParams)layoutAnswer.getLayoutParams();
                params.height = windowSize / 4;
                layoutAnswer.setLayoutParams(params);
                layoutAnswer.setVisibility(View.VISIBLE);
            }
            // for outgoing call
            else
            {
                layoutAnswer.setVisibility(View.GONE);

                // set control height
                params = (FrameLayout.LayoutParams)layoutControl.getLayoutParams();
                params.height = windowSize / 4;
                layoutControl.setLayoutParams(params);
                layoutControl.setVisibility(View.VISIBLE);
            }
        }

        // Surfaces attach once per attach cycle, using the call id from the session read in this
        // pass.
        if (!mIsSetLocalView)
        {
            mIsSetLocalView = true;
            ServiceMain.apiSetLocalView(mLocalView.getSurfaceView());
        }

        if (!mIsSetRemoteView)
        {
            mIsSetRemoteView = true;
            ServiceMain.apiSetRemoteView(callInfo.getCallId(), mRemoteView);
        }
    }

    private void _cleanCall()
    {
        // The pending auto-hide is cancelled before finishing so it does not touch the views
        // afterwards.
        if (mRunHideControl != null)
        {
            mHandler.removeCallbacks(mRunHideControl);
            mRunHideControl = null;
        }

        finish();
    }

    private void _makeCallOut()
    {
        if (mCallExt.length() > 0)
        {
            // Video only when callType is exactly "video"; clearing mCallExt afterwards places the
            // call once and lets _updateUI stop waiting.
            ServiceMain.call(mCallExt, mCallType.compareTo("video")==0);
            mCallExt = "";
        }
    }

    private void _showCallTitle(SipCallSession callInfo)
    {
        String remoteContact = callInfo.getRemoteContact();
        // The five characters of "<sip:" are skipped, so "Door" <sip:101@host> shows as "101".
        // The first '@' after it ends the number. If either marker is absent, the whole contact
        // string is shown.
        int idxStart = remoteContact.indexOf("<sip:");
        // With no "<sip:" idxStart is -1, which indexOf treats as 0, but the check below still
        // falls back to the full contact.
        int idxEnd = remoteContact.indexOf("@", idxStart);

        String callType;
        if (callInfo.isIncoming())
            callType = getString(R.string.loc__incoming_call);
        else
            callType = getString(R.string.loc__outgoing_call);

        String title="";
        if (idxStart >= 0 && idxEnd >= 0)
            title = callType + " " + remoteContact.substring(idxStart+5, idxEnd);
        else
            title = callType + " " + remoteContact;

        TextView textView = (TextView)findViewById(R.id.call_title);
        textView.setText(title);
        textView.setVisibility(View.VISIBLE);
    }

    private void _setVolume()
    {
        // Level 1 is the bar midpoint, 75 units.
        ServiceMain.apiSetVolumeTxLevel(1);
        ServiceMain.apiSetVolumeRxLevel(1);
    }

    // maps a linear volume level to the logarithmic progress bar scale
    private int _valueToProgressUnit(float volumeValue)
    {
        Log.d(TAG, "Value is " + volumeValue);
        // Every factor of ten in level moves 50 units: 0.1 gives 25, 1 gives 75, 10 gives 125. The
        // int cast truncates toward zero instead of rounding.
        double progress = (Math.log10(volumeValue) * 10 + max) * subdivision;
        return (int)progress;
    }

    // inverse of _valueToProgressUnit
    private float _progressUnitToValue(int volumeProgress)
    {
        Log.d(TAG, "Progress is " + volumeProgress);
        // 75 gives 10^0 = 1, 150 gives 10^1.5 (about 31.6), and 0 gives about 0.0316.
        double volumeValue = (((double)volumeProgress / subdivision) - max) / 10;
        return (float) Math.pow(10, volumeValue);
    }

    private void _showControl()
    {
        LinearLayout callControl = (LinearLayout)findViewById(R.id.call_control);
        ImageButton switchCamera = (ImageButton)findViewById(R.id.switch_camera);

        callControl.setVisibility(View.VISIBLE);
        // Switch camera is offered only with more than one camera and at least one video call.
        if (Camera.getNumberOfCameras() > 1 && ServiceMain.videoCalls() > 0)
        {
            switchCamera.setVisibility(View.VISIBLE);
        }
        else
        {
            switchCamera.setVisibility(View.GONE);
        }
    }

    private void _hideCallControl()
    {
        LinearLayout callControl = (LinearLayout)findViewById(R.id.call_control);
        ImageButton switchCamera = (ImageButton)findViewById(R.id.switch_camera);
        callControl.setVisibility(View.GONE);
        switchCamera.setVisibility(View.GONE);
    }

    private void _delayHideControl()
    {
        // Only one hide is pending at a time; taps while it waits do not push the 5000 ms deadline
        // back.
        if (mRunHideControl == null)
        {
            mRunHideControl = new Runnable()
            {
                @Override
                public void run()
                {
                    Log.d(TAG, "delayHideControl hideControl after 5000ms");
                    // Cleared before hiding so the next tap can schedule a fresh timer.
                    mRunHideControl = null;
                    _hideCallControl();
                }
            };
            mHandler.postDelayed(mRunHideControl, 5000);
        }
    }
    private Runnable mRunHideControl = null;

    //----------------------------------------------------
    // event handler
    private View.OnClickListener mAnswerAudioListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            Log.d(TAG, "do answer");
            SipCallSession callInfo = ServiceMain.callGetInfo();
            if (callInfo != null)
            {
                // Answers with status 200 and no video.
                ServiceMain.answer(200, false);
            }
            Log.d(TAG, "do answer done");
        }
    };

    private View.OnClickListener mAnswerVideoListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            Log.d(TAG, "do answer video");
            SipCallSession callInfo = ServiceMain.callGetInfo();
            if (callInfo != null)
            {
                // Same 200 answer, with video requested.
                ServiceMain.answer(200,true);
            }
            Log.d(TAG, "do answer video done");
        }
    };

    private View.OnClickListener mRejectListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            Log.d(TAG, "do reject");
            ServiceMain.hangup();
            Log.d(TAG, "do reject done");

            // Reject closes the screen right after hanging up, unlike the hangup button, which
            // leaves closing to a later _updateUI.
            _cleanCall();
        }
    };

    private View.OnClickListener mOpenDoorListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // The DTMF string comes from preferences with "*" as default; an empty stored value
            // sends nothing.
            String strDtmf = mPrefs.getString(ActivityInCall.this.getString(R.string.pref_var__open_door_key), "*");

            SipCallSession callInfo = ServiceMain.callGetInfo();
            Log.d(TAG, "open door");

            if (callInfo != null && strDtmf.length() > 0)
            {
                ServiceMain.apiCallSendDtmfString(callInfo.getCallId(), strDtmf);
            }
        }
    };

    private View.OnClickListener mDialpadListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View arg0)
        {
            Log.d(TAG, "show dialpad");
            Intent intentIncallDialpad = new Intent(ActivityInCall.this, ActivityInCallDialpad.class);
            ActivityInCall.this.startActivity(intentIncallDialpad);
        }
    };

    private View.OnClickListener mMicrophoneListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            ImageButton imageButton = (ImageButton)view;
            // State is read back from AudioManager each time, so the icon follows the system mute
            // even if it was changed elsewhere.
            if (mAudioManager.isMicrophoneMute())
            {
                Log.d(TAG, "microphone unmute");
                mAudioManager.setMicrophoneMute(false);
                imageButton.setImageResource(R.drawable.ic_microphone_on_selector);
            }
            else
            {
                Log.d(TAG, "microphone mute");
                mAudioManager.setMicrophoneMute(true);
                imageButton.setImageResource(R.drawable.ic_microphone_off_selector);
            }
        }
    };

    private View.OnClickListener mSpeakerListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View arg0)
        {
            ImageButton speaker = (ImageButton)arg0;
            // After either switch, both SIP levels are reset to 1.
            if (mAudioManager.isSpeakerphoneOn())
            {
                Log.d(TAG, "speaker off");
                mAudioManager.setSpeakerphoneOn(false);
                speaker.setImageResource(R.drawable.ic_speaker_off_selector);
            }
            else
            {
                Log.d(TAG, "speaker on");
                mAudioManager.setSpeakerphoneOn(true);
                speaker.setImageResource(R.drawable.ic_speaker_on_selector);
            }

            // set volume after switch speaker
            _setVolume();
        }
    };

    private View.OnClickListener mHangupListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            Log.d(TAG, "do hangup");
            // Only ends the call; the activity closes when a later _updateUI finds no session.
            ServiceMain.hangup();
        }
    };

    private View.OnClickListener mSwitchCameraListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View arg0)
        {
            ServiceMain.apiSwitchCamera();
        }
    };

    private View.OnClickListener mCallFrameClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            Log.d(TAG, "call frame click");

            // Any tap also hides the volume bar that a scroll made visible.
            mVolumeSpeaker.setVisibility(View.GONE);
            int activeCallCount = ServiceMain.confirmCalls();
            // Controls toggle only during a confirmed call; showing them also schedules the
            // auto-hide.
            if (activeCallCount > 0)
            {
                LinearLayout layout = (LinearLayout)findViewById(R.id.call_control);
                if (layout.getVisibility() == View.VISIBLE)
                {
                    Log.d(TAG, "call frame click hideControl");
                    _hideCallControl();
                }
                else
                {
                    Log.d(TAG, "call frame click showControl");
                    _showControl();
                    _delayHideControl();
                }
            }
        }
    };

    private View.OnTouchListener mCallFrameTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent)
        {
            if(mIsVolumeChangeable)
            {
                mGestureDetector.onTouchEvent(motionEvent);
            }
            // Returning false lets the frame handle the touch itself, so taps still reach
            // mCallFrameClickListener.
            return false;
        }
    };

    private View.OnClickListener mLocalViewClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            Log.d(TAG, "mLocalView click");
            // switch local view size
            Point point = new Point();
            getWindowManager().getDefaultDisplay().getSize(point);
            int windowSize = Math.min(point.x, point.y);

            // local view is small, enlarge local view after click
            FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) mLocalView.getLayoutParams();
            // A preview narrower than the screen counts as small. Example on 1080x1920: 360 <
            // 1080, so it grows to 1080x1920 keeping its aspect ratio; the next tap sees 1080, not
            // narrower, and shrinks it to 360x480.
            if (point.x > layout.width)
            {
                layout.width = point.x;
                layout.height = point.y;
                mLocalView.keepAspectRatio(true);
            }
            // local view is large, shrink local view after click
            else
            {
                layout.width = windowSize / 3;
                layout.height = layout.width * 4/3;
                mLocalView.keepAspectRatio(false);
            }
            mLocalView.setLayoutParams(layout);
        }
    };
}
