/*
 * Runs a SIP stack inside an Android Service and exposes it to the app through static api methods
 * that forward to the single started instance. onCreate builds a handler on the creating thread
 * and a dedicated work thread. onStartCommand posts the stack start to the work thread; when that
 * returns, it publishes the instance as mSingleton on the main thread and reports through
 * onServiceStartDone. Calls that need the stack check mSingleton, then post their work to the work
 * handler, so stack calls run one at a time in posting order, and value-returning calls wrap that
 * work in a WaitRunnable and read its result. onDestroy stops the stack on the work thread, then
 * clears the instance and quits the thread on the main thread before calling onServiceStopDone.
 */
package com.norlara.api.sip;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.SparseBooleanArray;
import android.view.SurfaceView;

import com.norlara.api.sip.pjsip.PjSipService;
import com.norlara.api.sip.pjsip.Utils;
import com.norlara.api.sip.utils.WaitRunnable;

import java.util.HashMap;

import org.pjsip.pjsua.pjsua;

/**
 * Subclasses supply the callbacks below, while the base class owns the two threads, the stack
 * wrapper and the registration cache.
 */
public abstract class SipService extends Service
{
    private static final String TAG = "SipService";
    /**
     * Set on the main thread only after the start attempt ends, and cleared in the last
     * main-thread step of onDestroy; the static api methods use it as their ready test.
     */
    private static SipService mSingleton = null;

    /**
     * Created by startSipStack on the work thread and used from runnables posted to that thread.
     */
    private PjSipService mPjService = null;
    private Handler      mMainHandler = null;
    private HandlerThread mWorkThread = null;
    private Handler mWorkHandler = null;
    /**
     * Keeps a second start command from posting another start while the first start runs and
     * mSingleton is still null.
     */
    private boolean mStartPosted = false;
    /**
     * Per account id: true when the last registration reply was a 2xx with a positive expiry,
     * false right after accountAdd or after any other reply; ids never added or already deleted
     * read as false through the default in accountIsRegistered.
     */
    private SparseBooleanArray mRegState = new SparseBooleanArray();

    /**
     * Callbacks for the subclass; onRegister is reached through onRegState, and onServiceStartDone
     * and onServiceStopDone run on the main handler's thread.
     */
    abstract public void onRegister(int account_id, int status_code, String reason, int expires);
    abstract public void onIncomingCall(int acc_id, int call_id);
    abstract public void onCallState(int call_id);
    abstract public void onMediaState(int call_id);
    abstract public void onDtmfDigit(int call_id, int digit);
    abstract public void onPlayEof(int call_id);
    abstract public void onServiceStartDone(boolean result);
    abstract public void onServiceStopDone();

    // Service function.
    @Override
    public void onCreate()
    {
        // Runs before any start command for this instance, so both handlers exist by the time
        // onStartCommand and the api helpers post to them.
        Log.d(TAG, "onCreate");
        super.onCreate();

        // Initialize sip setting.
        SipSetting.init();

        // main thread.
        mMainHandler = new Handler();

        // work thread.
        mWorkThread = new HandlerThread("SipWorkThread");
        mWorkThread.start();

        // The work looper exists only after start() above; every runnable posted through this
        // handler runs on that one thread in posting order, which is what keeps stack calls
        // serialized.
        mWorkHandler = new Handler(mWorkThread.getLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.d(TAG, "onStartCommand");

        // Only the first command posts a start; later ones, also those that arrive before it has
        // finished, find it posted.
        if (mSingleton == null && !mStartPosted) {
            mStartPosted = true;
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The library load and stack start run on the work thread, so a slow start
                    // does not hold up the main thread.
                    boolean rc = startSipStack();
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The instance is published whether or not rc is true, so isReady
                            // turns true once the attempt ends, and a failed start shows only
                            // through the rc passed to onServiceStartDone.
                            mSingleton = SipService.this;
                            onServiceStartDone(rc);
                        }
                    });
                }
            });
        } else {
            Log.d(TAG, "onStartCommand already start");
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy()
    {
        Log.d(TAG, "onDestroy");
        super.onDestroy();

        // The stop runnable queues behind any work already posted, so api calls made before
        // destroy reach the stack before it stops.
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "onDestroy run() thread_id=" + Thread.currentThread().getId());
                stopSipStack();
                Log.d(TAG, "--- SIP SERVICE DESTROYED ---");

                // Teardown moves back to the main thread, where mSingleton was set. The thread is
                // quit only after the stop runnable has returned, and the handlers are nulled
                // after the quit.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "onDestroy main run() thread_id=" + Thread.currentThread().getId());
                        // reset.
                        mSingleton = null;

                        // main thread.
                        mMainHandler = null;

                        // work thread.
                        mWorkThread.quit();
                        mWorkThread = null;
                        mWorkHandler = null;

                        onServiceStopDone();
                    }
                });
            }
        });
    }

    /**
     * Returns false if the library load fails, in which case sipStart is never tried, or if
     * sipStart fails. The wrapper is created only while mPjService is null, so a later call skips
     * the load and goes straight to sipStart with rc still true.
     */
    private boolean startSipStack()
    {
        boolean rc = true;

        // Create PjSip service.
        if (mPjService == null) {
            mPjService = new PjSipService(this);
            rc = mPjService.tryToLoadStack();
        }

        // Start PjSip service.
        if (rc) {
            Log.d(TAG, "Ask PjSipService to start itself");
            rc = mPjService.sipStart();
        }

        return rc;
    }

    public boolean stopSipStack()
    {
        Log.d(TAG, "Stop sip stack");
        boolean rc = true;

        if (mPjService != null) {
            // With no wrapper nothing is stopped and the result stays true; otherwise it is
            // whatever sipStop returns.
            rc &= mPjService.sipStop();
        }

        return rc;
    }

    /**
     * Null until startSipStack has created the wrapper on the work thread.
     */
    public PjSipService getPjService()
    {
        return mPjService;
    }

    /**
     * Null after onDestroy's final main-thread step, and so is the work handler.
     */
    public Handler getMainHandler()
    {
        return mMainHandler;
    }

    public Handler getWorkHandler()
    {
        return mWorkHandler;
    }

    /**
     * Updates the cache before forwarding to onRegister. Integer division makes code/100 == 2 hold
     * for 200 through 299: code 200 with expires 3600 stores true, code 200 with expires 0 stores
     * false, and code 403 (403/100 = 4) stores false.
     */
    public void onRegState(int accId, int code, String reason, int expires)
    {
        mRegState.put(accId, (code/100 == 2) && (expires > 0));

        onRegister(accId, code, reason, expires);
    }

    ///////////////////////////////////////////////////////////////////////
    //
    // Start Sip API.
    //
    ///////////////////////////////////////////////////////////////////////
    private int accountGetLocal()
    {
        // The wrapper is queried on the work thread; the caller reads the value through getResult
        // and casts it to int, so runReturn must yield an Integer.
        final WaitRunnable r = new WaitRunnable() {
            @Override
            public Object runReturn() {
                return mPjService.getLocalAccount();
            }
        };
        mWorkHandler.post(r);
        return (int) r.getResult();
    }

    private int accountAdd(final SipProfile acc)
    {
        Log.d(TAG, "addAccount " + acc.acc_id);
        final WaitRunnable r = new WaitRunnable()
        {
            @Override
            public Object runReturn()
            {
                return mPjService.addAccount(acc);
            }
        };
        mWorkHandler.post(r);
        // The id returned by addAccount is seeded as not registered, so apiAccountIsRegistered
        // reads false until a reply arrives through onRegState.
        int acc_id = (int)r.getResult();

        mRegState.put(acc_id, false);
        return acc_id;
    }

    private void accountDel(final int accId)
    {
        Log.d(TAG, "delAccount " + accId);
        final WaitRunnable r = new WaitRunnable()
        {
            @Override
            public Object runReturn()
            {
                return mPjService.delAccount(accId);
            }
        };
        // The cache entry is removed on the calling thread right after posting, so the id reads as
        // unregistered even before the posted delete has run.
        mWorkHandler.post(r);

        mRegState.delete(accId);
    }

    private boolean accountIsRegistered(int accId)
    {
        return mRegState.get(accId, false);
    }

    /**
     * Posts and returns at once, and the outcome comes back later through onRegState. regAccount
     * gets 1 here and 0 in accountUnregister.
     */
    private void accountRegister(final int accId)
    {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                mPjService.regAccount(accId, 1);
            }
        });
    }

    private void accountUnregister(final int accId)
    {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                mPjService.regAccount(accId, 0);
            }
        });
    }

    /**
     * The hardware-decode switch is set right before makeCall on the work thread, so each call
     * uses the SipSetting value current when it is dialed. The call id from makeCall comes back
     * through getResult, and apiCallDial returns -1 instead when the service is not ready.
     */
    private int callDial(final String dst_uri, final int acc_id, final boolean vcall)
    {
        final WaitRunnable waitRunnable = new WaitRunnable()
        {
            @Override
            public Object runReturn()
            {
                if (SipSetting.getHWDecode())
                    pjsua.vid_set_hw_decode(1);
                else
                    pjsua.vid_set_hw_decode(0);
                return mPjService.makeCall(dst_uri, acc_id, vcall);
            }
        };
        mWorkHandler.post(waitRunnable);
        return (int)waitRunnable.getResult();
    }

    /**
     * Sets the same hardware-decode switch as callDial before answering, so answered calls also
     * follow the current setting; unlike callDial it returns without waiting.
     */
    private void callAnswer(final int call_id, final int code, final boolean vcall)
    {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                if (SipSetting.getHWDecode())
                    pjsua.vid_set_hw_decode(1);
                else
                    pjsua.vid_set_hw_decode(0);
                mPjService.callAnswer(call_id, code, vcall);
            }
        });
    }

    /**
     * This and the call helpers below through callTransfer each post one wrapper call and return
     * at once. Calls from one thread reach the wrapper in the order they were made.
     */
    private void callResponse(final int call_id, final int sip_code)
    {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                mPjService.callResponse(call_id, sip_code);
            }
        });
    }

    private void callHangup(final int call_id, final int code)
    {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                mPjService.callHangup(call_id, code);
            }
        });
    }

    private void callSendDtmf(final int call_id, final int code)
    {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                mPjService.callSendDtmf(call_id, code);
            }
        });
    }

    private void callSendDtmfString(final int call_id, final String str)
    {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                mPjService.callSendDtmfString(call_id, str);
            }
        });
    }

    private void callHold(final int call_id)
    {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                mPjService.callHold(call_id);
            }
        });
    }

    private void callUnhold(final int call_id)
    {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                mPjService.callUnhold(call_id);
            }
        });
    }

    private void callTransfer(final int call_id, final String dst_uri)
    {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                mPjService.callTransfer(call_id, dst_uri);
            }
        });
    }

    /**
     * Call id -1 returns null without touching the work thread; any other id is looked up by the
     * wrapper on the work thread.
     */
    private SipCallSession callGetInfo(final int call_id)
    {
        if (call_id == -1)
            return null;

        final WaitRunnable waitRunnable = new WaitRunnable()
        {
            @Override
            public Object runReturn()
            {
                return mPjService.getCallInfo(call_id);
            }
        };
        mWorkHandler.post(waitRunnable);
        return (SipCallSession)waitRunnable.getResult();
    }

    /**
     * Dumps the call with media details (PJ_TRUE) and a one-space indent, converts the pj string
     * with Utils, logs it and returns it to the caller.
     */
    private String callShowInfosDialog(final int call_id)
    {
        final WaitRunnable waitRunnable = new WaitRunnable()
        {
            @Override
            public Object runReturn() {
                String s = Utils.pjStrToString(pjsua.call_dump(call_id,
                            pjsua.PJ_TRUE, " "));
                Log.d(TAG, s);
                return s;
            }
        };
        mWorkHandler.post(waitRunnable);
        return (String)waitRunnable.getResult();
    }

    /**
     * With a view, the call is bound directly on the calling thread through
     * RenderView.setCallRender, so the view must be a RenderView such as apiCreateRemoteView
     * returns. With null, the wrapper's renderer setter gets null on the work thread.
     */
    private void setRenderVideoWindow(final int call_id, final SurfaceView view)
    {
        Log.d(TAG, "setRenderVideoWindow for " + call_id);
        if (view != null)
        {
            ((RenderView) view).setCallRender(call_id);
        }
        else
        {
            mWorkHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    mPjService.setVideoAndroidRenderer(call_id, view);
                }
            });
        }
    }

    /**
     * Passes the view, or null, to the wrapper's capturer setter on the work thread.
     */
    private void setCaptureVideoWindow(final SurfaceView view)
    {
        Log.d(TAG, "setCaptureVideoWindow");
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                mPjService.setVideoAndroidCapturer(view);
            }
        });
    }

    /**
     * Stores the switch first, then builds the flags: the stored mode, plus
     * ECHO_USE_NOISE_SUPPRESSOR when that setting is on, plus ECHO_AGGRESSIVENESS_AGGRESSIVE in
     * every case. With ECHO_MODE_WEBRTC_AEC and the suppressor on, 3 | 128 | 768 = 899; with it
     * off, 3 | 768 = 771. The tail is the stored tail when on, 0 when off.
     */
    private void setEchoCancellation(final boolean on)
    {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                SipSetting.setEchoCancellation(on);
                int aec = SipSetting.getEchoCancellationMode();
                if (SipSetting.getEchoUseNoiseSuppressor())
                    aec |= ECHO_USE_NOISE_SUPPRESSOR;
                aec |= ECHO_AGGRESSIVENESS_AGGRESSIVE;
                mPjService.setEchoCancellation(on?SipSetting.getEchoCancellationTail():0, aec);
            }
        });
    }

    /**
     * Reads the setting on the work thread, so a get that follows a set from the same thread sees
     * the value that queued set stored.
     */
    private boolean getEchoCancellation()
    {
        final WaitRunnable waitRunnable = new WaitRunnable()
        {
            @Override
            public Object runReturn() {
                return SipSetting.getEchoCancellation();
            }
        };
        mWorkHandler.post(waitRunnable);
        return (boolean)waitRunnable.getResult();
    }

    /**
     * Stores the level and applies it to conference port 0 in one posted step, so a later
     * getVolumeTxLevel from the same thread sees the new value.
     */
    private void setVolumeTxLevel(final float level)
    {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                SipSetting.setVolumeTxLevel(level);
                mPjService.confAdjustTxLevel(0, level);
            }
        });
    }

    private float getVolumeTxLevel()
    {
        final WaitRunnable waitRunnable = new WaitRunnable()
        {
            @Override
            public Object runReturn() {
                return SipSetting.getVolumeTxLevel();
            }
        };
        mWorkHandler.post(waitRunnable);
        return (float)waitRunnable.getResult();
    }

    /**
     * Same as setVolumeTxLevel, but for the receive direction and confAdjustRxLevel.
     */
    private void setVolumeRxLevel(final float level)
    {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                SipSetting.setVolumeRxLevel(level);
                mPjService.confAdjustRxLevel(0, level);
            }
        });
    }

    private float getVolumeRxLevel()
    {
        final WaitRunnable waitRunnable = new WaitRunnable()
        {
            @Override
            public Object runReturn() {
                return SipSetting.getVolumeRxLevel();
            }
        };
        mWorkHandler.post(waitRunnable);
        return (float)waitRunnable.getResult();
    }

    /**
     * Returns the wrapper's level value for the given conference port as a long;
     * apiConfGetRxTxLevel returns 0 instead when the service is not ready.
     */
    private long confGetRxTxLevel(final int port)
    {
        final WaitRunnable r = new WaitRunnable()
        {
        @Override
        public Object runReturn() {
                    return mPjService.getRxTxLevel(port);
        }
        };
        mWorkHandler.post(r);
        return (long)r.getResult();
    }

    /**
     * This and audioLoopbackStop post the wrapper's loopback start or stop and return without
     * waiting.
     */
    private void audioLoopbackStart()
    {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                mPjService.startLoopbackTest();
            }
        });
    }

    private void audioLoopbackStop()
    {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                mPjService.stopLoopbackTest();
            }
        });
    }

    /**
     * The snapshot, playback and recording helpers below pass the call id and arguments unchanged
     * to the wrapper on the work thread and return at once.
     */
    private void snapshotLocal(final int call_id, final String path)
    {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                mPjService.snapshotLocal(call_id, path);
            }
        });
    }

    private void snapshotRemote(final int call_id, final String path)
    {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                mPjService.snapshotRemote(call_id, path);
            }
        });
    }

    private void startPlay(final int call_id, final String path)
    {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                mPjService.startPlay(call_id, path);
            }
        });
    }

    private void restartPlay(final int call_id, final String path)
    {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                mPjService.restartPlay(call_id, path);
            }
        });
    }

    private void stopPlay(final int call_id)
    {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                mPjService.stopPlay(call_id);
            }
        });
    }

    private void startRecord(final int call_id, final String path, final boolean tx)
    {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                mPjService.startRecord(call_id, path, tx);
            }
        });
    }

    private void stopRecord(final int call_id)
    {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                mPjService.stopRecord(call_id);
            }
        });
    }

    /**
     * apiGetPoolAllocate returns 0 instead of calling this when the service is not ready.
     */
    private int getPoolAllocate()
    {
        final WaitRunnable waitRunnable = new WaitRunnable()
        {
            @Override
            public Object runReturn() {
                return mPjService.getPoolAllocate();
            }
        };
        mWorkHandler.post(waitRunnable);
        return (int)waitRunnable.getResult();
    }

    /**
     * Hands the value to the running stack only; storing it in SipSetting is what
     * apiSetStunServers does.
     */
    private void updateStunServers(final String value)
    {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                mPjService.updateStunServers(value);
            }
        });
    }

    private void switchCamera()
    {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                mPjService.switchCamera();
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////
    //
    // Start PjSip API.
    //
    ///////////////////////////////////////////////////////////////////////
    public static boolean isReady()
    {
        // True from the end of the start attempt until onDestroy's main-thread step, even when the
        // start failed.
        return (mSingleton != null);
    }

    /**
     * Returns null while the service is not ready.
     */
    public static Service getService()
    {
        return mSingleton;
    }

    /**
     * Returns -1 when the service is not ready, the same value apiAccountAdd and apiCallDial use
     * for that case.
     */
    public static int apiAccountGetLocal()
    {
        return mSingleton!=null ? mSingleton.accountGetLocal() : -1;
    }

    /**
     * When the service is not ready, the account is not added, an error is logged and -1 is
     * returned.
     */
    public static int apiAccountAdd(SipProfile acc)
    {
        if (mSingleton != null)
        {
            return mSingleton.accountAdd(acc);
        }
        else
        {
            Log.e(TAG, "no sipstack -> apiAccountAdd NG");
            return -1;
        }
    }

    public static void apiAccountDel(int accId)
    {
        if (mSingleton != null)
        {
            mSingleton.accountDel(accId);
        }
    }

    public static void apiAccountRegister(int accId)
    {
        if (mSingleton != null)
        {
            mSingleton.accountRegister(accId);
        }
    }

    public static void apiAccountUnregister(int accId)
    {
        if (mSingleton != null)
        {
            mSingleton.accountUnregister(accId);
        }
    }

    /**
     * Reads the cache on the calling thread without posting, so it reflects the last onRegState
     * call for the id rather than asking the stack.
     */
    public static boolean apiAccountIsRegistered(int accId)
    {
        return (mSingleton!=null) ? mSingleton.accountIsRegistered(accId) : false;
    }

    public static int apiCallDial(String dst_uri, int acc_id, boolean vcall)
    {
        return (mSingleton!=null) ? mSingleton.callDial(dst_uri, acc_id, vcall) : -1;
    }

    public static void apiCallAnswer(int call_id, int code, boolean vcall)
    {
        if (mSingleton != null)
        {
            mSingleton.callAnswer(call_id, code, vcall);
        }
    }

    public static void apiCallResponse(int call_id, int sip_code)
    {
        if (mSingleton != null) {
            mSingleton.callResponse(call_id, sip_code);
        }
    }

    public static void apiCallHangup(int call_id, int code)
    {
        if (mSingleton != null)
        {
            mSingleton.callHangup(call_id, code);
        }
    }

    public static void apiCallSendDtmf(int call_id, int code)
    {
        if (mSingleton != null)
        {
            mSingleton.callSendDtmf(call_id, code);
        }
    }

    public static void apiCallSendDtmfString(int call_id, String str)
    {
        if (mSingleton != null)
        {
            mSingleton.callSendDtmfString(call_id, str);
        }
    }

    public static void apiCallHold(int call_id)
    {
        if (mSingleton != null)
        {
            mSingleton.callHold(call_id);
        }
    }

    public static void apiCallUnhold(int call_id)
    {
        if (mSingleton != null)
        {
            mSingleton.callUnhold(call_id);
        }
    }

    public static void apiCallTransfer(int call_id, String dst_uri)
    {
        if (mSingleton != null)
        {
            mSingleton.callTransfer(call_id, dst_uri);
        }
    }

    public static SipCallSession apiCallGetInfo(int call_id)
    {
        return (mSingleton != null) ? mSingleton.callGetInfo(call_id) : null;
    }

    public static String apiCallShowInfosDialog(int call_id)
    {
        return (mSingleton != null) ? mSingleton.callShowInfosDialog(call_id) : null;
    }

    /**
     * The local view is a plain SurfaceView, while the remote view is a RenderView because
     * setRenderVideoWindow casts a non-null view to that type.
     */
    public static SurfaceView apiCreateLocalView(Context context)
    {
        return new SurfaceView(context);
    }

    public static SurfaceView apiCreateRemoteView(Context context)
    {
        return new RenderView(context);
    }

    public static void apiSetLocalView(SurfaceView view)
    {
        if (mSingleton != null)
            mSingleton.setCaptureVideoWindow(view);
    }

    public static void apiSetRemoteView(int call_id, SurfaceView view)
    {
        if (mSingleton != null)
            mSingleton.setRenderVideoWindow(call_id, view);
    }

    /**
     * Before the service is ready only the stored setting changes; once ready, the instance both
     * stores it and applies it on the work thread.
     */
    public static void apiSetEchoCancellation(boolean on)
    {
        if (mSingleton != null)
        {
            mSingleton.setEchoCancellation(on);
        }
        else
        {
            SipSetting.setEchoCancellation(on);
        }
    }

    public static boolean apiGetEchoCancellation()
    {
        if (mSingleton != null)
        {
            return mSingleton.getEchoCancellation();
        }
        else
        {
            return SipSetting.getEchoCancellation();
        }
    }

    /**
     * Tail, mode and noise-suppressor values go only to SipSetting; setEchoCancellation reads them
     * the next time it builds its flags.
     */
    public static void apiSetEchoCancellationTail(long tail)
    {
        SipSetting.setEchoCancellationTail(tail);
    }

    public static long apiGetEchoCancellationTail()
    {
        return SipSetting.getEchoCancellationTail();
    }

    /**
     * Mode values for apiSetEchoCancellationMode; they fill the low bits that setEchoCancellation
     * combines with the flags below.
     */
    public final static int ECHO_MODE_AUTO      = 0;
    public final static int ECHO_MODE_SPEEX     = 1;
    public final static int ECHO_MODE_SIMPLE    = 2;
    public final static int ECHO_MODE_WEBRTC_AEC= 3;

    public static void apiSetEchoCancellationMode(int mode)
    {
        SipSetting.setEchoCancellationMode(mode);
    }

    public static int apiGetEchoCancellationMode()
    {
        return SipSetting.getEchoCancellationMode();
    }

    /**
     * Flag bits ORed onto the mode: 32 is 1<<5, 128 is 1<<7 and 768 is 3<<8, so none of them
     * overlaps another or the mode values 0 to 3.
     */
    public final static int ECHO_USE_SIMPLE_FIFO        = 32;
    public final static int ECHO_USE_NOISE_SUPPRESSOR   = 128;
    public final static int ECHO_AGGRESSIVENESS_AGGRESSIVE  = 768;

    public static void apiSetEchoUseNoiseSuppressor(boolean on)
    {
        SipSetting.setEchoUseNoiseSuppressor(on);
    }

    public static boolean apiGetEchoUseNoiseSuppressor()
    {
        return SipSetting.getEchoUseNoiseSuppressor();
    }

    /**
     * Same split as apiSetEchoCancellation: stored only while not ready, stored and applied once
     * ready.
     */
    public static void apiSetVolumeTxLevel(float level)
    {
        if (mSingleton != null) {
            mSingleton.setVolumeTxLevel(level);
        } else {
            SipSetting.setVolumeTxLevel(level);
        }
    }

    public static void apiSetVolumeRxLevel(float level)
    {
        if (mSingleton != null) {
            mSingleton.setVolumeRxLevel(level);
        } else {
            SipSetting.setVolumeRxLevel(level);
        }
    }

    /**
     * Once the service is ready, the read goes through the work thread, so it sees any set queued
     * ahead of it.
     */
    public static float apiGetVolumeTxLevel()
    {
        return (mSingleton != null) ? mSingleton.getVolumeTxLevel() : SipSetting.getVolumeTxLevel();
    }

    public static float apiGetVolumeRxLevel()
    {
        return (mSingleton != null) ? mSingleton.getVolumeRxLevel() : SipSetting.getVolumeRxLevel();
    }

    public static long apiConfGetRxTxLevel(int port)
    {
        return (mSingleton != null) ? mSingleton.confGetRxTxLevel(port) : 0;
    }

    public static void apiAudioLoopbackStart()
    {
        if (mSingleton != null)
        {
            mSingleton.audioLoopbackStart();
        }
    }

    public static void apiAudioLoopbackStop()
    {
        if (mSingleton != null)
        {
            mSingleton.audioLoopbackStop();
        }
    }

    /**
     * Port, user agent, codec, encode and QoS values here go only to SipSetting, and the
     * hardware-decode flag is read again at each dial and answer.
     */
    public static int apiGetSipPort()
    {
        return SipSetting.getPort();
    }

    public static void apiSetSipPort(int port)
    {
        SipSetting.setPort(port);
    }

    public static String apiGetUserAgent()
    {
        return SipSetting.getUserAgent();
    }

    public static void apiSetUserAgent(String ua)
    {
        SipSetting.setUserAgent(ua);
    }

    public final static String CODEC_ID        = "codec_id";
    public final static String CODEC_PRIORITY  = "codec_priority";

    public static int apiGetAudioCodecSize()
    {
        return SipSetting.getAudioCodecSize();
    }

    public static HashMap<String, Object> apiGetAudioCodec(int idx)
    {
        return SipSetting.getAudioCodec(idx);
    }

    public static void apiSetAudioCodec(HashMap<String, Object> codec)
    {
        SipSetting.setAudioCodec(codec);
    }

    public static int apiGetVideoCodecSize()
    {
        return SipSetting.getVideoCodecSize();
    }

    public static HashMap<String, Object> apiGetVideoCodec(int idx)
    {
        return SipSetting.getVideoCodec(idx);
    }

    public static void apiSetVideoCodec(HashMap<String, Object> codec)
    {
        SipSetting.setVideoCodec(codec);
    }

    /**
     * Stores the encode parameters as given; no range check is done here.
     */
    public static void apiSetVideoEncodeParam(int cx, int cy, int fps, int bps, int gop)
    {
        SipSetting.setVideoEncodeParam(cx, cy, fps, bps, gop);
    }

    public static boolean apiGetHWDecode()
    {
        return SipSetting.getHWDecode();
    }

    public static void apiSetHWDecode(boolean hw)
    {
        SipSetting.setHWDecode(hw);
    }

    public static void apiSnapshotLocal(int call_id, String path)
    {
        if (mSingleton != null)
        {
            mSingleton.snapshotLocal(call_id, path);
        }
    }

    public static void apiSnapshotRemote(int call_id, String path)
    {
        if (mSingleton != null)
        {
            mSingleton.snapshotRemote(call_id, path);
        }
    }

    public static void apiStartPlay(int call_id, String path)
    {
        if (mSingleton != null)
        {
            mSingleton.startPlay(call_id, path);
        }
    }

    public static void apiRestartPlay(int call_id, String path){
        if (mSingleton != null)
        {
            mSingleton.restartPlay(call_id, path);
        }
    }

    public static void apiStopPlay(int call_id)
    {
        if (mSingleton != null)
        {
            mSingleton.stopPlay(call_id);
        }
    }

    public static void apiStartRecord(int call_id, String path, boolean tx)
    {
        if (mSingleton != null)
        {
            mSingleton.startRecord(call_id, path, tx);
        }
    }

    public static void apiStopRecord(int call_id)
    {
        if (mSingleton != null)
        {
            mSingleton.stopRecord(call_id);
        }
    }

    public static int apiGetPoolAllocate()
    {
        return mSingleton!=null ? mSingleton.getPoolAllocate() : 0;
    }

    /**
     * Stores the value only; apiUpdateStunServers is what passes a value to a running stack.
     */
    public static void apiSetStunServers(String value)
    {
        SipSetting.setStunServers(value);
    }

    public static void apiUpdateStunServers(String value)
    {
        if (mSingleton != null)
        {
            mSingleton.updateStunServers(value);
        }
    }

    public static void apiSwitchCamera()
    {
        if (mSingleton != null)
        {
            mSingleton.switchCamera();
        }
    }

    /**
     * The QoS flag is kept only in SipSetting.
     */
    public static boolean apiGetQosOn()
    {
        return SipSetting.getQosOn();
    }

    public static void apiSetQosOn(final boolean qos_on)
    {
        SipSetting.setQosOn(qos_on);
    }
}
