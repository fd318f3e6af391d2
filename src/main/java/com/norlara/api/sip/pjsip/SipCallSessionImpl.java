/*
 * Gives the filling side a setter for every field of the session. It adds private fields for
 * status text, reason code, connect time and security, which the base class does not carry.
 * applyDisconnect resets the media fields in one call, while each setter writes its value as
 * given, without checks.
 */
package com.norlara.api.sip.pjsip;

import com.norlara.api.sip.SipCallSession;

/**
 * The session that UAStateReceiver fills from the stack.
 */
public class SipCallSessionImpl extends SipCallSession {
    private String mLastStatusComment = "";
    private int mLastReasonCode = 0;
    /**
     * Connect start is kept apart from mCallStart, which only setCallStart changes.
     */
    private long mConnectStart = 0;
    /**
     * Signalling security is held as an int level, while media security is a flag with a separate
     * info string.
     */
    private int mSignalisationSecure = 0;
    private String mMediaSecureInfo = "";
    private boolean mMediaSecure = false;
    private boolean mZrtpSASVerified = false;
    private boolean mHasZrtp = false;

    public void setCallId(int callId) {
        mCallId = callId;
    }

    public void setCallState(int callState) {
        mCallState = callState;
    }

    public void setMediaStatus(int mediaStatus) {
        mMediaStatus = mediaStatus;
    }

    public void setIncoming(boolean incoming) {
        mIncoming = incoming;
    }

    public void setRemoteContact(String remoteContact) {
        mRemoteContact = remoteContact;
    }

    public void setConfPort(int confPort) {
        mConfPort = confPort;
    }

    public void setAccId(int accId) {
        mAccId = accId;
    }

    public void setConnectStart(long connectStart) {
        mConnectStart = connectStart;
    }

    public void setLastStatusCode(int code) {
        mLastStatusCode = code;
    }

    public void setLastStatusComment(String comment) {
        mLastStatusComment = comment;
    }

    public void setLastReasonCode(int code) {
        mLastReasonCode = code;
    }

    public void setSignalisationSecure(int level) {
        mSignalisationSecure = level;
    }

    public void setMediaSecureInfo(String info) {
        mMediaSecureInfo = info;
    }

    public void setMediaSecure(boolean secure) {
        mMediaSecure = secure;
    }

    public void setZrtpSASVerified(boolean verified) {
        mZrtpSASVerified = verified;
    }

    public void setHasZrtp(boolean hasZrtp) {
        mHasZrtp = hasZrtp;
    }

    public void setRemoteVideoCount(int count) {
        mRemoteVideoCount = count;
    }

    public void setMediaHasVideo(boolean hasVideo) {
        mMediaHasVideo = hasVideo;
    }

    public void setIsPlaying(boolean playing) {
        mIsPlaying = playing;
    }

    public void setIsRecording(boolean recording) {
        mIsRecording = recording;
    }

    public void setCallStart(long callStart) {
        mCallStart = callStart;
    }

    /**
     * A disconnected call has no media left: no video, no player, no recorder.
     */
    public void applyDisconnect() {
        // Only the media fields are reset; call state, ids, status codes and call start keep their
        // values. isAfterEnded therefore stays false until setCallState is given 6.
        mMediaStatus = 0;
        mMediaHasVideo = false;
        mIsPlaying = false;
        mIsRecording = false;
    }
}
