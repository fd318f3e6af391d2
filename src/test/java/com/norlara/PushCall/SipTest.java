package com.norlara.PushCall;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.norlara.api.sip.SipService;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs ServiceMain and the screens as the app does, with the pjsua stand-in as the other party.
 * The service, the screens and their listeners are torn down after each test, since their state
 * is static.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SipTest {
    static final String ACCOUNT = "<sip:200@door.example>";
    protected final Application app = org.robolectric.RuntimeEnvironment.getApplication();
    private ServiceController<ServiceMain> mService;
    private final List<ActivityController<?>> mActivities = new ArrayList<>();

    protected SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** The account preferences that binding leaves behind. */
    protected void bound() {
        prefs().edit().putBoolean("is_binded", true).putString("username", "200").putString("password", "secret")
                .putString("domain", "door.example").putString("server", "sip.door.example").commit();
    }

    /** Starts ServiceMain as Utils.activeService starts it, and waits until its stack has started. */
    protected void startService() {
        startService(1);
    }

    /** Starts it with that many start commands in a row. */
    protected void startService(int starts) {
        mService = Robolectric.buildService(ServiceMain.class, new Intent(app, ServiceMain.class)).create();
        for (int i = 1; i <= starts; i++) mService.startCommand(0, i);
        waitFor(SipService::isReady);
        settle();
    }

    protected void stopService() {
        if (mService != null) {
            mService.destroy();
            mService = null;
            waitFor(() -> !SipService.isReady());
        }
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        mActivities.add(controller);
        return controller.get();
    }

    /** Starts the activity that the app last asked to start. */
    protected <T extends Activity> T startNext(Class<T> cls) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        while (intent != null && !intent.getComponent().getClassName().equals(cls.getName())) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        if (intent == null) fail("nothing started " + cls.getSimpleName());
        return start(cls, intent);
    }

    protected static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == android.view.View.VISIBLE;
    }

    /** Lets the stack's work thread and the main looper run until neither has anything left. */
    protected static void settle() {
        for (int i = 0; i < 6; i++) {
            SipService service = (SipService) SipService.getService();
            if (service != null && service.getWorkHandler() != null) {
                CountDownLatch done = new CountDownLatch(1);
                service.getWorkHandler().post(done::countDown);
                try {
                    done.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : mActivities) {
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        stopService();
    }
}
