package com.norlara.api.sip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The surface a call's remote video is rendered on.
 */
public class RenderView extends SurfaceView {
    public RenderView(Context context) {
        super(context);
    }

    public RenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Hands this surface to the stack as the renderer of call_id, on the stack's work thread.
     */
    public void setCallRender(final int call_id) {
        final SipService service = (SipService) SipService.getService();
        if (service != null) {
            service.getWorkHandler().post(new Runnable() {
                @Override
                public void run() {
                    service.getPjService().setVideoAndroidRenderer(call_id, RenderView.this);
                }
            });
        }
    }
}
