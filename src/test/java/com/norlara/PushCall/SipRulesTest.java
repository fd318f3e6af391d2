/*
 * Two checks on rules of the SIP layer: which of two call sessions ServiceMain's private chooser
 * keeps, reached by reflection, and how SipSetting clamps a codec's priority and matches codecs by
 * id. Both use the real classes under Robolectric.
 */
package com.norlara.PushCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.norlara.api.sip.SipCallSession;
import com.norlara.api.sip.SipSetting;
import com.norlara.api.sip.pjsip.SipCallSessionImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SipRulesTest {
    /**
     * Fills a session with raw state, media status and start time; the numbers used are only
     * compared by the chooser.
     */
    private static SipCallSessionImpl call(int state, int media, long start) {
        SipCallSessionImpl call = new SipCallSessionImpl();
        call.setCallState(state);
        call.setMediaStatus(media);
        call.setCallStart(start);
        return call;
    }

    @Test
    public void prioritaryCall() throws Exception {
        // Only constructed, not created, so the chooser runs on a service with no lifecycle having
        // happened.
        ServiceMain service = Robolectric.buildService(ServiceMain.class).get();
        // The method is private and found by exact name and parameter types; a rename breaks this
        // with NoSuchMethodException.
        Method choose = ServiceMain.class.getDeclaredMethod("_getPrioritaryCall", SipCallSession.class, SipCallSession.class);
        choose.setAccessible(true);
        // Per the assertions, a null, an "ended" or a "held" session loses to "early" in either
        // argument position, and of two sessions alike but for start time the later start, 200
        // over 100, wins either way.
        SipCallSession early = call(5, 1, 100), late = call(5, 1, 200), ended = call(6, 0, 300), held = call(5, 2, 300);
        assertSame(early, choose.invoke(service, null, early));
        assertSame(early, choose.invoke(service, early, null));
        assertSame(early, choose.invoke(service, ended, early));
        assertSame(early, choose.invoke(service, early, ended));
        assertSame(early, choose.invoke(service, held, early));
        assertSame(early, choose.invoke(service, early, held));
        assertSame(late, choose.invoke(service, early, late));
        assertSame(late, choose.invoke(service, late, early));
        // Same state, media and start as early: the tie goes to the second argument.
        SipCallSession same = call(5, 1, 100);
        assertSame(same, choose.invoke(service, early, same));
    }

    @Test
    public void codecPriorityIsClampedAndMatchedById() {
        // The codec tables are static, so they are reset here and again at the end to keep this
        // test's edits from reaching other tests.
        SipSetting.init();
        HashMap<String, Object> codec = new HashMap<>();
        codec.put("codec_id", "PCMU/8000/1");
        // Above the top of the range: 300 is stored as 255 in entry 4, the entry whose id is
        // PCMU/8000/1.
        codec.put("codec_priority", "300");
        SipSetting.setAudioCodec(codec);
        assertEquals("255", SipSetting.getAudioCodec(4).get("codec_priority"));
        // Below the range: -4 becomes 0, and the assertion after it shows the clamped value is
        // written back into the caller's map.
        codec.put("codec_priority", "-4");
        SipSetting.setVideoCodec(codec);
        assertEquals("0", codec.get("codec_priority"));
        // No video codec has the id PCMU/8000/1, so entry 0 keeps its own id.
        assertEquals("H264/98", SipSetting.getVideoCodec(0).get("codec_id"));
        SipSetting.init();
    }
}
