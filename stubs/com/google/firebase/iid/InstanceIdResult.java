/* Stand-in for Firebase Cloud Messaging (see the README): its servers cannot be reached here. */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
