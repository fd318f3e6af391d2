package com.norlara.PushCall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import fscontrol.FsControlServer;

/**
 * Starts the fs-control stand-in on this machine with the extension 200@door.example, points the
 * app's settings at it as a user would, and starts the app in its host, Robolectric, as a launcher
 * would: the manifest's MAIN/LAUNCHER activity, which binds; its screen is written to
 * target/screen.png. Not a test; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FsControlServer server = new FsControlServer(0);
        server.addExtension("door.example", "200", context.getString(R.string.pref_var_default__password));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString("username", "200").putString("domain", "door.example").putString("server", "127.0.0.1")
                .putString("cgi_port", Integer.toString(server.getPort())).commit();

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        for (int i = 0; i < 300 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("fs-control at 127.0.0.1:" + server.getPort() + ": " + ShadowToast.getTextOfLatestToast()
                + ", push key " + server.extension("door.example", "200").pushKey);
        server.stop();

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.getSimpleName() + " (" + activity.getTitle() + "); its screen is in target/screen.png");
    }
}
