/*
 * Keeps process-wide SIP settings in static fields: the listen port, user agent, audio and video
 * codec tables, video encoder parameters, echo and volume options, hardware decode, STUN servers
 * and a QoS flag. The static initializer sets the scalar defaults once at class load. The codec
 * tables stay null until init() builds them, so init() must run before getAudioCodec or
 * getVideoCodec is called. Codecs are maps with String "codec_id" and "codec_priority" entries.
 * The setters clamp the priority to 0..255 and swap it into the table entry that has the same id.
 */
package com.norlara.api.sip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SipSetting {

  private static final String TAG = "SipSetting";

  private static int mPort;
  private static String mUserAgent;

  /**
   * Null until init() first runs, so getAudioCodecSize returns 0 before then. After that, each
   * element is a HashMap whose "codec_id" and "codec_priority" values are Strings.
   */
  private static List<Map<String, Object>> mAudioCodecsList;

  private static List<Map<String, Object>> mVideoCodecsList;
  private static int mWidth;
  private static int mHeight;
  private static int mFps;
  private static int mAvgKbps;
  private static int mMaxKbps;

  private static boolean mEchoCancellation;
  private static long mEchoCancellationTail;
  private static int mEchoCancellationMode;
  private static boolean mEchoUseNoiseSuppressor;
  private static float mVolumeTxLevel;
  private static float mVolumeRxLevel;

  private static boolean mHWDecode;

  private static String mStunServers;

  private static boolean mQosOn;

  static {
    // Runs only at class load. init() never touches these scalars, so values set through the
    // setters survive a later init() call.
    mPort = 5060;
    mUserAgent = "NORLARA-SIP-API";

    mWidth = 352;
    mHeight = 288;
    mFps = 30;
    mAvgKbps = 128;
    mMaxKbps = 128;

    mEchoCancellation = true;
    mEchoCancellationTail = 200;
    mEchoCancellationMode = SipService.ECHO_MODE_WEBRTC_AEC;
    mEchoUseNoiseSuppressor = true;
    mVolumeTxLevel = 1.0f;
    mVolumeRxLevel = 1.0f;

    mHWDecode = false;

    mStunServers = "";

    mQosOn = true;
  }

  public static void init() {
    Log.d(TAG, "init");

    // The list is reused and cleared rather than replaced, so a repeated init() restores the
    // built-in codec set with priority "0". Any earlier setAudioCodec changes are discarded.
    if(mAudioCodecsList == null) {
      mAudioCodecsList = new ArrayList<Map<String, Object>>();
    }
    else {
      mAudioCodecsList.clear();
    }

    HashMap<String, Object> codec;

    // Each codec gets its own HashMap, so changing one entry's map never affects another. The
    // priority is stored as a String because the setters read it back with Integer.parseInt.
    codec = new HashMap<String, Object>();
    codec.put("codec_id", "speex/16000/1");
    codec.put("codec_priority", "0");
    mAudioCodecsList.add(codec);

    codec = new HashMap<String, Object>();
    codec.put("codec_id", "speex/8000/1");
    codec.put("codec_priority", "0");
    mAudioCodecsList.add(codec);

    codec = new HashMap<String, Object>();
    codec.put("codec_id", "speex/32000/1");
    codec.put("codec_priority", "0");
    mAudioCodecsList.add(codec);

    codec = new HashMap<String, Object>();
    codec.put("codec_id", "GSM/8000/1");
    codec.put("codec_priority", "0");
    mAudioCodecsList.add(codec);

    codec = new HashMap<String, Object>();
    codec.put("codec_id", "PCMU/8000/1");
    codec.put("codec_priority", "0");
    mAudioCodecsList.add(codec);

    codec = new HashMap<String, Object>();
    codec.put("codec_id", "PCMA/8000/1");
    codec.put("codec_priority", "0");
    mAudioCodecsList.add(codec);

    codec = new HashMap<String, Object>();
    codec.put("codec_id", "G722/16000/1");
    codec.put("codec_priority", "0");
    mAudioCodecsList.add(codec);

    codec = new HashMap<String, Object>();
    codec.put("codec_id", "AMR/8000/1");
    codec.put("codec_priority", "0");
    mAudioCodecsList.add(codec);

    codec = new HashMap<String, Object>();
    codec.put("codec_id", "AMR-WB/16000/1");
    codec.put("codec_priority", "0");
    mAudioCodecsList.add(codec);

    codec = new HashMap<String, Object>();
    codec.put("codec_id", "ISAC/16000/1");
    codec.put("codec_priority", "0");
    mAudioCodecsList.add(codec);

    codec = new HashMap<String, Object>();
    codec.put("codec_id", "ILBC/8000/1");
    codec.put("codec_priority", "0");
    mAudioCodecsList.add(codec);

    codec = new HashMap<String, Object>();
    codec.put("codec_id", "SILK/8000/1");
    codec.put("codec_priority", "0");
    mAudioCodecsList.add(codec);

    codec = new HashMap<String, Object>();
    codec.put("codec_id", "SILK/12000/1");
    codec.put("codec_priority", "0");
    mAudioCodecsList.add(codec);

    codec = new HashMap<String, Object>();
    codec.put("codec_id", "SILK/16000/1");
    codec.put("codec_priority", "0");
    mAudioCodecsList.add(codec);

    codec = new HashMap<String, Object>();
    codec.put("codec_id", "SILK/24000/1");
    codec.put("codec_priority", "0");
    mAudioCodecsList.add(codec);

    // The cast to HashMap holds because both this method and setAudioCodec only ever store HashMap
    // instances in the list.
    int audioCodecCount = getAudioCodecSize();
    for (int i = 0; i < audioCodecCount; i++) {
      codec = (HashMap<String, Object>)mAudioCodecsList.get(i);
      String id = (String) codec.get("codec_id");
      String priority = (String) codec.get("codec_priority");
      Log.d(TAG, "audio codec " + i + " codec_id="+id+" priority="+priority);
    }

    // Same reset rule as the audio table: the list is created on the first call and cleared on
    // later ones.
    if(mVideoCodecsList == null) {
      mVideoCodecsList = new ArrayList<Map<String, Object>>();
    }
    else {
      mVideoCodecsList.clear();
    }

    // Video entries use the same two-key map shape as audio, so setVideoCodec matches them by the
    // exact "codec_id" string.
    codec = new HashMap<String, Object>();
    codec.put("codec_id", "H264/98");
    codec.put("codec_priority", "0");
    mVideoCodecsList.add(codec);

    codec = new HashMap<String, Object>();
    codec.put("codec_id", "H263-1998/97");
    codec.put("codec_priority", "0");
    mVideoCodecsList.add(codec);

    codec = new HashMap<String, Object>();
    codec.put("codec_id", "MP4V-ES/96");
    codec.put("codec_priority", "0");
    mVideoCodecsList.add(codec);

    codec = new HashMap<String, Object>();
    codec.put("codec_id", "VP8/99");
    codec.put("codec_priority", "0");
    mVideoCodecsList.add(codec);

    int videoCodecCount = getVideoCodecSize();
    for (int i = 0; i < videoCodecCount; i++) {
      codec = (HashMap<String, Object>)mVideoCodecsList.get(i);
      String id = (String) codec.get("codec_id");
      String priority = (String) codec.get("codec_priority");
      Log.d(TAG, "video codec " + i + " codec_id="+id+" priority="+priority);
    }
  }

  public static int getPort() {
    return mPort;
  }
  /**
   * Negative values are clamped to 0 and there is no upper bound, so setPort(-1) stores 0 while
   * setPort(70000) is stored unchanged.
   */
  public static void setPort(int value) {
    if(value < 0) {
      value = 0;
    }
    mPort = value;
  }

  public static String getUserAgent() {
    return mUserAgent;
  }
  public static void setUserAgent(String value) {
    mUserAgent = value;
  }

  /**
   * The null check lets callers loop over the table before init() and simply see zero entries.
   */
  public static int getAudioCodecSize() {
    if(mAudioCodecsList == null) {
      return 0;
    }
    return mAudioCodecsList.size();
  }
  /**
   * No bounds check: an out-of-range index throws IndexOutOfBoundsException, and a call before
   * init() throws NullPointerException. The live map is returned, so a caller that edits it
   * changes the table directly and skips the priority clamp.
   */
  public static HashMap<String, Object> getAudioCodec(int index) {
    return (HashMap<String, Object>) mAudioCodecsList.get(index);
  }
  /**
   * The caller's "codec_priority" must be a String holding an integer, otherwise a
   * ClassCastException or NumberFormatException is thrown before the table changes. For example,
   * "300" becomes 255 and "-5" becomes 0.
   */
  public static void setAudioCodec(HashMap<String, Object> codec) {
    String codec_id = (String) codec.get("codec_id");
    String codec_priority = (String) codec.get("codec_priority");
    int priority = Integer.parseInt(codec_priority);
    if(priority < 0) {
      priority = 0;
    }
    if(priority > 255) {
      priority = 255;
    }

    // The clamped value is written back into the caller's own map, which is then stored by
    // reference. The map is rewritten even when no table entry matches its id.
    codec.put("codec_priority", Integer.toString(priority));

    int audioCodecCount = getAudioCodecSize();
    // Only the first entry with an equal id is replaced, and an unknown id leaves the table as it
    // was. A null "codec_id" throws NullPointerException at equals once the table is non-empty.
    for (int i = 0; i < audioCodecCount; i++) {
      String id = (String) mAudioCodecsList.get(i).get("codec_id");
      if(codec_id.equals(id)) {
        Log.d(TAG, "set audio index=" + i + " codec=" + id + " priority=" + priority);
        mAudioCodecsList.set(i, codec);
        break;
      }
    }
  }

  public static int getVideoCodecSize() {
    if(mVideoCodecsList == null) {
      return 0;
    }
    return mVideoCodecsList.size();
  }
  /**
   * Same behaviour as getAudioCodec: no bounds check, the live map is returned, and a call before
   * init() throws NullPointerException.
   */
  public static HashMap<String, Object> getVideoCodec(int index) {
    return (HashMap<String, Object>) mVideoCodecsList.get(index);
  }
  /**
   * Follows the same parse, clamp, write-back and first-match replace steps as setAudioCodec,
   * applied to the video table.
   */
  public static void setVideoCodec(HashMap<String, Object> codec) {
    String codec_id = (String) codec.get("codec_id");
    String codec_priority = (String) codec.get("codec_priority");
    int priority = Integer.parseInt(codec_priority);
    if(priority < 0) {
      priority = 0;
    }
    if(priority > 255) {
      priority = 255;
    }

    codec.put("codec_priority", Integer.toString(priority));

    int videoCodecCount = getVideoCodecSize();
    for (int i = 0; i < videoCodecCount; i++) {
      String id = (String) mVideoCodecsList.get(i).get("codec_id");
      if(codec_id.equals(id)) {
        Log.d(TAG, "set video index=" + i + " codec=" + id + " priority=" + priority);
        mVideoCodecsList.set(i, codec);
        break;
      }
    }
  }

  /**
   * All five values are stored without validation, replacing the class-load defaults of 352x288 at
   * 30 fps with 128 kbps average and maximum.
   */
  public static void setVideoEncodeParam(int width, int height, int fps, int avgKbps, int maxKbps) {
    mWidth = width;
    mHeight = height;
    mFps = fps;
    mAvgKbps = avgKbps;
    mMaxKbps = maxKbps;
  }
  public static int getVideoEncodeParamWidth() {
    return mWidth;
  }
  public static int getVideoEncodeParamHeight() {
    return mHeight;
  }
  public static int getVideoEncodeParamFps() {
    return mFps;
  }
  public static int getVideoEncodeParamAvgKbps() {
    return mAvgKbps;
  }
  public static int getVideoEncodeParamMaxKbps() {
    return mMaxKbps;
  }

  public static void setEchoCancellation(boolean on) {
    mEchoCancellation = on;
  }
  public static boolean getEchoCancellation() {
    return mEchoCancellation;
  }
  /**
   * Stored as given, with no range check. The class-load default is 200.
   */
  public static void setEchoCancellationTail(long value) {
    mEchoCancellationTail = value;
  }
  public static long getEchoCancellationTail() {
    return mEchoCancellationTail;
  }
  /**
   * Any int is accepted here. Values that match none of the SipService constants make
   * getEchoCancellationModeString return "unknown".
   */
  public static void setEchoCancellationMode(int value) {
    mEchoCancellationMode = value;
  }
  public static int getEchoCancellationMode() {
    return mEchoCancellationMode;
  }
  /**
   * Compares against the SipService mode constants in order and returns the label of the first
   * match, so the result is always one of five fixed strings.
   */
  public static String getEchoCancellationModeString() {
    if(mEchoCancellationMode == SipService.ECHO_MODE_AUTO) return "auto";
    if(mEchoCancellationMode == SipService.ECHO_MODE_SIMPLE) return "simple";
    if(mEchoCancellationMode == SipService.ECHO_MODE_SPEEX) return "speex";
    if(mEchoCancellationMode == SipService.ECHO_MODE_WEBRTC_AEC) return "webrtc_aec";
    return "unknown";
  }
  public static boolean getEchoUseNoiseSuppressor(){
    return mEchoUseNoiseSuppressor;
  }
  public static void setEchoUseNoiseSuppressor(boolean on){
    mEchoUseNoiseSuppressor = on;
  }
  public static float getVolumeTxLevel(){
    return mVolumeTxLevel;
  }
  /**
   * The transmit level is stored unchecked and starts at 1.0f. Zero or negative values pass
   * through unchanged.
   */
  public static void setVolumeTxLevel(float value) {
    mVolumeTxLevel = value;
  }
  public static float getVolumeRxLevel(){
    return mVolumeRxLevel;
  }
  /**
   * The receive level follows the same rule as the transmit level: stored as given, starting at
   * 1.0f.
   */
  public static void setVolumeRxLevel(float value) {
    mVolumeRxLevel = value;
  }

  public static boolean getHWDecode() { return mHWDecode; }
  public static void setHWDecode(boolean on) {
    mHWDecode = on;
  }

  public static String getStunServers() { return mStunServers; }
  /**
   * The value is kept verbatim. Nothing in this class splits, parses or validates the server list.
   */
  public static void setStunServers(String value) {
    mStunServers = value;
  }

  public static boolean getQosOn() { return mQosOn; }
  public static void setQosOn(boolean value) {
    mQosOn = value;
  }
}
