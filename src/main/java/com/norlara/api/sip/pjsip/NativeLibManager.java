package com.norlara.api.sip.pjsip;

import android.content.Context;

import java.io.File;

/**
 * Finds the native libraries that ship inside the app.
 */
public class NativeLibManager {
    public static File getBundledStackLibFile(Context context, String libName) {
        return new File(context.getApplicationInfo().nativeLibraryDir, libName);
    }
}
