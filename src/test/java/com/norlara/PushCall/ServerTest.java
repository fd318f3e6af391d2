package com.norlara.PushCall;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fscontrol.FsControlServer;

/**
 * The app pointed, through its own preferences, at the fs-control stand-in on this machine, which
 * knows the extension 200@door.example with the app's default password.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected final Context app = RuntimeEnvironment.getApplication();
    protected FsControlServer server;

    protected SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 has the server choose a free port, which is read back through getPort when the
        // preferences are written.
        server = new FsControlServer(0);
        // Uses the app's default password resource, so the app's default credentials match the
        // extension.
        server.addExtension("door.example", "200", app.getString(R.string.pref_var_default__password));
        // Stores the port as a string, like the other preferences, and commits at once so that
        // code run later in the test reads these values.
        prefs().edit().putString("username", "200").putString("domain", "door.example").putString("server", "127.0.0.1")
                .putString("cgi_port", Integer.toString(server.getPort())).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Looks up the one extension that startServer registered.
     */
    protected FsControlServer.Extension extension() {
        return server.extension("door.example", "200");
    }
}
