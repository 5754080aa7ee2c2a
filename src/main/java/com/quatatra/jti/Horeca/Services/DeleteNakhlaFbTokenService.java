/*
 * Runs on an IntentService worker thread to discard the device's Firebase instance ID and then ask
 * for a fresh registration token; start() is how other code triggers it.
 */
package com.quatatra.jti.Horeca.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

public class DeleteNakhlaFbTokenService extends IntentService {

    public static final String TAG = DeleteNakhlaFbTokenService.class.getSimpleName();

    public static void start(Context context) {
        context.startService(new Intent(context, DeleteNakhlaFbTokenService.class));
    }

    public DeleteNakhlaFbTokenService() {
        super(DeleteNakhlaFbTokenService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // This is a blocking call that may do network I/O, which is why it runs in
            // onHandleIntent rather than on the main thread; an IOException is only printed, and a
            // new token is still requested afterwards.
            FirebaseInstanceId.getInstance().deleteInstanceId();
            Log.d(TAG, "Token deleted");

        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "Getting new token");
        FirebaseInstanceId.getInstance().getToken();
    }
}
