/*
 * Lays out its single PjCameraSurface child by hand in onLayout, sized from the preview dimensions
 * the surface reports. keepAspectRatio stores the flag and requests a new layout pass, which is
 * how a change reaches the surface.
 */
package com.norlara.api.sip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.norlara.api.sip.pjsip.PjCameraSurface;

/**
 * The local camera preview: a frame holding the PjCameraSurface that the capturer draws on. With
 * keepAspectRatio the surface keeps the preview's width:height inside the frame, centred;
 * otherwise it fills the frame.
 */
public class CaptureView extends FrameLayout {
    private PjCameraSurface mSurface;
    private boolean mKeepAspectRatio = false;

    public CaptureView(Context context) {
        this(context, null);
    }

    public CaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurface = new PjCameraSurface(context);
        addView(mSurface);
    }

    public SurfaceView getSurfaceView() {
        return mSurface;
    }

    public void keepAspectRatio(boolean keep) {
        mKeepAspectRatio = keep;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int previewWidth = mSurface.getPreviewWidth();
        int previewHeight = mSurface.getPreviewHeight();
        // Until the surface reports a preview size above zero in both directions, it fills the
        // frame even with the flag on. Worked case: a 1000x500 frame with a 640x480 preview gives
        // 1000*480 > 500*640, so width becomes 500*640/480 = 666 (integer division), x =
        // (1000-666)/2 = 167 and y = 0.
        if (mKeepAspectRatio && previewWidth > 0 && previewHeight > 0) {
            if (width * previewHeight > height * previewWidth) {
                width = height * previewWidth / previewHeight;
            } else {
                height = width * previewHeight / previewWidth;
            }
        }
        int x = (right - left - width) / 2;
        int y = (bottom - top - height) / 2;
        mSurface.layout(x, y, x + width, y + height);
    }
}
