package com.norlara.api.sip;

/**
 * A SIP account as PjSipService.addAccount reads it. For the int fields that addAccount tests
 * against -1, -1 means keeping the pjsua default; the others start at pjsua's own defaults.
 */
public class SipProfile {
    public String acc_id = null;
    public String reg_uri = null;
    public String[] proxies = null;
    public int reg_timeout = -1;
    public int reg_delay_before_refresh = -1;
    public int ka_interval = -1;
    public int publish_enabled = -1;
    public String pidf_tuple_id = null;
    public String force_contact = null;
    public boolean allow_contact_rewrite = true;
    public int contact_rewrite_method = 2;
    public boolean allow_via_rewrite = true;
    public boolean allow_sdp_nat_rewrite = false;

    public String realm = null;
    public String username = null;
    public String scheme = null;
    public int datatype = -1;
    public String data = null;
    /** 1 UDP, 2 TCP. */
    public Integer transport = 1;

    public int use_srtp = -1;
    public int use_zrtp = -1;
    public int reg_use_proxy = 3;
    public boolean vid_recvonly = false;
    public int sip_stun_use = 1;
    public int media_stun_use = 1;

    public int ice_cfg_use = 0;
    public int ice_cfg_enable = 0;
    public int turn_cfg_use = 0;
    public int turn_cfg_enable = 0;
    public String turn_cfg_server = null;
    public String turn_cfg_user = null;
    public String turn_cfg_password = null;
}
