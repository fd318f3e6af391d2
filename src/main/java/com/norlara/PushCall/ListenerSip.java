/*
 * Groups the SIP event callbacks under one marker interface: DTMF digits, end of file playback,
 * incoming calls, media and call state changes, and registration results.
 */
package com.norlara.PushCall;

public interface ListenerSip {
    /**
     * 收到 DTMF 字符的通知。
     */
    interface OnDtmfDigitListener extends ListenerSip {
        void onDtmfDigit(int call_id, int digit);
    }

    /**
     * 音频文件到达文件末尾的通知。
     */
    interface OnPlayEofListener extends ListenerSip {
        void onPlayEof(int call_id);
    }


    /**
     * 收到呼叫的通知。
     */
    interface OnInComingCallListener extends ListenerSip {
        void onIncomingCall(int acc_id, int call_id);
    }

    /**
     * Carries only the call id of the call whose media state changed.
     */
    interface OnMediaStateListener extends ListenerSip {
        void onMediaState(int call_id);
    }

    /**
     * Carries only the call id of the call whose state changed.
     */
    interface OnCallStateListener extends ListenerSip {
        void onCallState(int call_id);
    }

    /**
     * 注册/取消注册状态的通知。
     */
    interface OnRegistrationStateListener extends ListenerSip {
        void onRegistrationState(int acc_id, int code, String text, int expiration);
    }
}
