/*
 * Shared integer and string constants. The NETWORK_STATE__ values are compared with the result of
 * Utils.networkState, and ActivityMain refuses to call when it returns NETWORK_STATE__DOWN.
 */
package com.norlara.PushCall;

public final class Constant {
	// network state
    public static final int NETWORK_STATE__DOWN = 0;
    /**
     * The wifi and mobile values tell connected states apart; any value other than DOWN lets
     * ActivityMain place a call.
     */
    public static final int NETWORK_STATE__WIFI = 1;
    public static final int NETWORK_STATE__MOBILE = 2;

	// notify ID
	public static final int NOTIFY_ID__INCALL = 12;
	
	// notification channel id
	public static final String NOTIFICATION_CHANNEL_ID_DEFAULT = "PushCall_Channel_D";
	/**
	 * A second notification channel id, kept apart from the default channel id.
	 */
	public static final String NOTIFICATION_CHANNEL_ID_SILENCE = "PushCall_Channel_S";

	// FCM HEART BEAT
	public static final int FCM_HEART_BEAT_INTERVAL = 240000;
}
