/*
 * Keeps the device's Firebase token as Gson JSON in private SharedPreferences and rotates it when
 * Firebase issues a new one. onNewToken loads the stored Token, records the new value with the
 * previous one kept as OldToken, saves it, and starts SendingNakhlaIntentService to upload it. The
 * static load and save helpers are also used by the messaging service and the sender, so all three
 * work on one stored record.
 */
package com.quatatra.jti.Horeca.Services;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.Gson;

public class MyNakhlaFirebaseInstanceIDService extends FirebaseMessagingService {

    private static final String MY_PREF_NAME = "com.quatatra.jti.horeca";
    private static final String TAG = "NakhlaFirebaseService";
    public static final String KEY_SETTINGS_FIREBASE_TOKEN = "_firebase_token";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d("NEW_TOKEN", token);
        // The argument is overwritten with the value FirebaseInstanceId reports, so that value is
        // the one stored and uploaded.
        token = FirebaseInstanceId.getInstance().getToken();
        Log.i(TAG, "onTokenRefresh: " + token);

        Token fireBaseToken = getFireBaseToken(this);
        if (fireBaseToken == null) {
            // the current Token is first Token Received
            fireBaseToken = new Token(token);
        } else {
            fireBaseToken.addNewToken(token);
        }
        saveFireBaseToken(this, fireBaseToken);
        // Send any registration to my app"s servers.
        SendingNakhlaIntentService.start(this);
    }


    public static void saveFireBaseToken(final Context context, final Token token) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(KEY_SETTINGS_FIREBASE_TOKEN, new Gson().toJson(token));
        editor.apply();
    }

    public static Token getFireBaseToken(final Context context) {
        String json = getShared(context).getString(KEY_SETTINGS_FIREBASE_TOKEN, null);
        // Absent or empty JSON yields null, which callers treat as no token received yet.
        if (!TextUtils.isEmpty(json)) {
            return new Gson().fromJson(json, Token.class);
        }
        return null;
    }

    private static SharedPreferences.Editor getEditor(final Context ctx) {
        return getShared(ctx).edit();
    }

    private static SharedPreferences getShared(final Context ctx) {
        // Every reader and writer must use this same file name and key to see the stored token.
        return ctx.getSharedPreferences(MY_PREF_NAME, Context.MODE_PRIVATE);
    }
}
