/*
 * A SurfaceView that keeps a caller-set preview width and height and returns them through getters,
 * logging each set and read.
 */
package com.norlara.api.sip.pjsip;

import android.content.Context;
import android.view.SurfaceView;

import com.norlara.api.sip.Log;

public class PjCameraSurface extends SurfaceView
{
    private static final String TAG = "PjCameraSurface";
    /**
     * Both dimensions read as 0 until setPreviewSize is called.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    
    public PjCameraSurface(Context context)
    {
        super(context);
    }
    
    /**
     * Stores the values without range checks and does not change the view's own layout size.
     */
    public void setPreviewSize(int width, int height)
    {
        Log.d(TAG, "setPreviewSize width=" + width + " height=" + height);
        
        this.mWidth = width;
        this.mHeight = height;
    }
    
    public int getPreviewWidth()
    {
        Log.d(TAG, "getPreviewWidth width=" + mWidth);
        
        return this.mWidth;
    }
    
    public int getPreviewHeight()
    {
        Log.d(TAG, "getPreviewHeight height=" + mHeight);
        
        return this.mHeight;
    }
}
