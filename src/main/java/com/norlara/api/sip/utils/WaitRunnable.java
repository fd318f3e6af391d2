/*
 * Runs runReturn on whatever thread calls run, then lets getResult return its value. getResult
 * blocks on a semaphore that starts with no permits until run has stored the result.
 */
package com.norlara.api.sip.utils;

import com.norlara.api.sip.Log;

import java.util.concurrent.Semaphore;

public abstract class WaitRunnable implements Runnable {

	private static final String TAG = "ReturnRunnable";
	private Object mResultObject;
	private Semaphore mSemaphore = new Semaphore(0);

	public void run() {
		mResultObject = runReturn();
		mSemaphore.release();
	}

	public Object getResult() {
		try {
			// Each run adds one permit and each call takes one, so a second getResult after a
			// single run blocks.
			mSemaphore.acquire();
			return mResultObject;
		} catch (InterruptedException e) {
			Log.e(TAG, "Can't acquire run semaphore");
			return null;
		}
	}

	public abstract Object runReturn();

}
