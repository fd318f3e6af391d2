/*
 * Plays a ringtone and vibrates for incoming calls, following the device ringer mode. Ringing runs
 * on a dedicated HandlerThread whose handler re-posts itself every 100 ms, restarting the tone
 * whenever it stops playing, until askStop sets a flag. Vibration runs on a separate thread that
 * loops until it is interrupted. ring and stopRing synchronize on this Ringer so that starting and
 * stopping do not interleave.
 */
package com.norlara.PushCall;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.norlara.api.sip.Log;

/**
 * 处理 响铃 和 震动
 */
public class Ringer {
	private static final String TAG = "Ringer";

	/**
	 * Each cycle vibrates for 1000 ms and then sleeps 2000 ms, which leaves a 1 s pause between
	 * pulses.
	 */
	private static final int VIBRATE_LENGTH = 1000; // ms
	private static final int PAUSE_LENGTH = 1000; // ms

	private Context mContext;
	private AudioManager mAudioManager;
	private Vibrator mVibrator;
	private VibratorThread mVibratorThread;

	/**
	 * Ringtone polling runs on this looper rather than on the caller's thread.
	 */
	private HandlerThread mRingerThread;
	private RingWorkerHandler mRingerWorker;

	public Ringer(Context context) {
		mContext = context;
		mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		mVibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);

		mRingerThread = new HandlerThread("RingerThread");
		mRingerThread.start();
		mRingerWorker = new RingWorkerHandler(mRingerThread.getLooper());
	}

	/**
	 * The path is parsed as a URI. The ringtone is installed even in silent mode, which stops any
	 * previous tone and clears the stop flag.
	 */
	public void ring(String path) {
		Log.d(TAG, "==> ring() called... " + path);

		synchronized (this) {
			Ringtone ringtone = RingtoneManager.getRingtone(mContext, Uri.parse(path));
			mRingerWorker.setRingtone(ringtone);

			final int ringerMode = mAudioManager.getRingerMode();
			if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
				Log.d(TAG, "skipping ring and vibrate because profile is Silent");
				return;
			}

			// Vibration starts only in vibrate mode, and only if no vibrator thread is already
			// running.
			if (mVibratorThread == null) {
				if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
					mVibratorThread = new VibratorThread();

					Log.d(TAG, "Starting vibrator...");
					mVibratorThread.start();
				}
			}

			// Normal mode with ring volume 0 produces neither sound nor vibration.
			if (ringerMode == AudioManager.RINGER_MODE_VIBRATE || mAudioManager.getStreamVolume(AudioManager.STREAM_RING) == 0) {
				Log.d(TAG, "skipping ring because profile is Vibrate OR because volume is zero");
				if (mAudioManager.getStreamVolume(AudioManager.STREAM_RING) == 0) {
					Log.d(TAG, "skipping ring because volume is zero");
				}
			}
			else {
				if (ringtone == null) {
					Log.d(TAG, "No ringtone available - do not ring");
				}
				else {
					mRingerWorker.startRinging();
				}
			}
		}
	}

	public boolean isRinging() {
		// True while the handler has a tone and no stop request, or while a vibrator thread
		// exists.
		return !mRingerWorker.isStopped() || mVibratorThread != null;
	}

	public void stopRing() {
		synchronized (this) {
			Log.d(TAG, "==> stopRing() called...");

			stopVibrator();
			stopRinger();
		}
	}

	private void stopRinger() {
		mRingerWorker.askStop();
	}

	/**
	 * Interrupts the thread and waits at most 250 ms. Clearing the reference then lets a later
	 * ring start a new thread.
	 */
	private void stopVibrator() {
		if (mVibratorThread != null) {
			mVibratorThread.interrupt();
			try {
				mVibratorThread.join(250);
			} catch (InterruptedException e) {
			}
			mVibratorThread = null;
		}
	}

	private class VibratorThread extends Thread {
		@Override
		public void run() {
			try {
				while (true) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						// The vibration will occur for 1 second
						mVibrator.vibrate(VibrationEffect.createOneShot(VIBRATE_LENGTH, VibrationEffect.DEFAULT_AMPLITUDE));
					}
					else {
						mVibrator.vibrate(VIBRATE_LENGTH);
					}

					Thread.sleep(VIBRATE_LENGTH + PAUSE_LENGTH);
				}
			} catch (InterruptedException ex) {
				Log.d(TAG, "Vibrator thread interrupt");
			} finally {
				// Cancels the vibrator on any exit, so a pulse in progress does not outlive the
				// thread.
				mVibrator.cancel();
			}

			Log.d(TAG, "Vibrator thread exiting");
		}
	}

	private class RingWorkerHandler extends Handler {
		public static final int PROGRESS_RING = 0;

		private Boolean mAskedStopped = false;
		private Ringtone mRingTone = null;

		public RingWorkerHandler(Looper looper) {
			super(looper);
		}

		public void startRinging() {
			if (mRingTone == null) return;

			Log.d(TAG, "Starting ring with " + mRingTone.getTitle(mContext));

			Message ring = mRingerWorker.obtainMessage(PROGRESS_RING);
			ring.arg1 = PROGRESS_RING;

			Log.d(TAG, "Starting ringer...");
			mAudioManager.setMode(AudioManager.MODE_RINGTONE);

			mRingerWorker.sendMessage(ring);
		}

		synchronized public void setRingtone(Ringtone ringtone) {
			// Stops the previous tone so that two tones never play at once.
			if (mRingTone != null) mRingTone.stop(); // 关闭前一个文件

			mRingTone = ringtone;
			mAskedStopped = false;
		}

		synchronized public void askStop() {
			mAskedStopped = true;
		}

		synchronized public boolean isStopped() {
			return mAskedStopped || mRingTone == null;
		}

		@Override
		public void handleMessage(Message msg) {
			if (mRingTone == null) return;

			if (msg.arg1 == PROGRESS_RING) {
				Message ring;

				// The stop flag is read under the same lock that askStop uses. On a stop request,
				// the tone is stopped and dropped, which ends the polling chain.
				synchronized (this) {
					if (mAskedStopped) {
						mRingTone.stop();
						mRingTone = null;
						return;
					}
				}

				// Restarting a tone that has finished keeps it looping for as long as no stop is
				// requested.
				if (!mRingTone.isPlaying()) mRingTone.play();

				// 每隔一段时间重新检查，直到要求停止
				ring = mRingerWorker.obtainMessage(PROGRESS_RING);
				ring.arg1 = PROGRESS_RING;

				// 定时 100 ms
				mRingerWorker.sendMessageDelayed(ring, 100);
			}
		}
	}
}
