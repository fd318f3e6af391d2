/*
 * A read-only view of one call, whose protected fields SipCallSessionImpl fills in. Every
 * predicate is derived from two raw numbers, mCallState and mMediaStatus, so the predicates always
 * agree with whatever was last written. The stored values themselves are not checked.
 */
package com.norlara.api.sip;

/**
 * What is known of one call. Call states are pjsip_inv_state values (0 null, 1 calling, 2 incoming,
 * 3 early, 4 connecting, 5 confirmed, 6 disconnected); media status values are pjsua's (0 none,
 * 1 active, 2 local hold, 3 remote hold, 4 error).
 */
public class SipCallSession {
    public static final int INV_STATE_NULL = 0;
    public static final int INV_STATE_CONFIRMED = 5;
    public static final int INV_STATE_DISCONNECTED = 6;
    public static final int MEDIA_STATUS_LOCAL_HOLD = 2;

    /**
     * Indexed by the call state number, so the order must follow the state values 0 to 6.
     */
    private static final String[] STATE_NAMES = {
            "NULL", "CALLING", "INCOMING", "EARLY", "CONNECTING", "CONFIRMED", "DISCONNECTED" };

    /**
     * -1 marks a session not yet tied to a stack call, and mAccId and mConfPort use the same mark
     * for no account and no conference port.
     */
    protected int mCallId = -1;
    protected int mCallState = INV_STATE_NULL;
    protected int mMediaStatus = 0;
    protected boolean mIncoming = false;
    protected String mRemoteContact = "";
    protected int mLastStatusCode = 0;
    protected long mCallStart = 0;
    protected boolean mMediaHasVideo = false;
    protected boolean mIsPlaying = false;
    protected boolean mIsRecording = false;
    protected int mRemoteVideoCount = 0;
    protected int mAccId = -1;
    protected int mConfPort = -1;

    public int getCallId() {
        return mCallId;
    }

    public int getCallState() {
        return mCallState;
    }

    public String getCallStateString() {
        // Worked case: state 5 gives "CONFIRMED", while -1 or 7 falls outside the array and gives
        // "UNKNOWN" instead of throwing.
        return mCallState >= 0 && mCallState < STATE_NAMES.length ? STATE_NAMES[mCallState] : "UNKNOWN";
    }

    public boolean isIncoming() {
        return mIncoming;
    }

    public String getRemoteContact() {
        return mRemoteContact;
    }

    public int getLastStatusCode() {
        return mLastStatusCode;
    }

    /**
     * Wall-clock time of the first confirmed state, 0 before it.
     */
    public long getCallStart() {
        return mCallStart;
    }

    public boolean isAfterEnded() {
        return mCallState == INV_STATE_DISCONNECTED;
    }

    public boolean isLocalHeld() {
        // Only a local hold counts; media status 3, a hold from the remote side, gives false.
        return mMediaStatus == MEDIA_STATUS_LOCAL_HOLD;
    }

    public boolean isActive() {
        // True for states 1 to 5, and also for any value outside 0 to 6, since only NULL and
        // DISCONNECTED are excluded.
        return mCallState != INV_STATE_NULL && mCallState != INV_STATE_DISCONNECTED;
    }

    public boolean isConfirmed() {
        return mCallState == INV_STATE_CONFIRMED;
    }

    public boolean mediaHasVideo() {
        return mMediaHasVideo;
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    public int getRemoteVideoCount() {
        return mRemoteVideoCount;
    }

    public int getAccId() {
        return mAccId;
    }

    public int getConfPort() {
        return mConfPort;
    }

    public int getMediaStatus() {
        return mMediaStatus;
    }
}
