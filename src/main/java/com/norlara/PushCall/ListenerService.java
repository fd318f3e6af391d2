/*
 * Callbacks that report when a service start finishes, with a success flag, or when a stop
 * finishes.
 */
package com.norlara.PushCall;

public interface ListenerService {
    interface OnServiceStartDoneListener extends ListenerService {
        void onServiceStartDone(boolean result);
    }

    interface OnServiceStopDoneListener extends ListenerService {
        void onServiceStopDone();
    }
}
