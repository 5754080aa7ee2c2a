// Stand-in for Firebase (not served by any registry): only the members the app calls.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
