// Stand-in for Firebase (not served by any registry): only the members the app calls.
package com.google.firebase;

import android.content.Context;

/**
 * Keeps the application context that the instance-id stand-in works with.
 */
public class FirebaseApp {

    private static FirebaseApp instance;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    /** Keeps the context of the latest call: a test run gives each test a new application. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        // A new instance replaces the kept one on every call. Firebase instead returns its
        // existing default app.
        instance = new FirebaseApp(context.getApplicationContext());
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("FirebaseApp is not initialized in this process");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
