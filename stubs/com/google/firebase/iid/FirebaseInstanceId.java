/* Stand-in for Firebase Cloud Messaging (see the README): its servers cannot be reached here. */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Hands out this app instance's push token. The token is made on this machine the first time it
 * is asked for and kept until deleteInstanceId.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String mToken;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (mToken == null) {
            mToken = UUID.randomUUID().toString().replace("-", "");
        }
        final String token = mToken;
        return Tasks.forResult((InstanceIdResult) () -> token);
    }

    public synchronized void deleteInstanceId() throws java.io.IOException {
        mToken = null;
    }
}
