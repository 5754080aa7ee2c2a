// Stand-in for Firebase (not served by any registry): only the members the app calls.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;

/**
 * Keeps a random token for this install in the app's preferences. A token made afresh (first use,
 * or after deleteInstanceId) is handed to the app's messaging service as onNewToken.
 */
public class FirebaseInstanceId {

    private static final String PREFS = "firebase_instance_id_stand_in";
    private static final String KEY_TOKEN = "token";

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
    }

    /**
     * The task comes back already complete, unlike Firebase, whose instance-id task can complete
     * later.
     */
    public Task<InstanceIdResult> getInstanceId() {
        final String token = getToken();
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        });
    }

    public String getToken() {
        String token;
        synchronized (FirebaseInstanceId.class) {
            token = prefs().getString(KEY_TOKEN, null);
            if (token != null) {
                return token;
            }
            // The token is 64 hex characters drawn from SecureRandom on the device, unlike
            // Firebase, whose tokens are issued by its servers.
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b));
            }
            token = sb.toString();
            prefs().edit().putString(KEY_TOKEN, token).commit();
        }
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (!services.isEmpty()) {
            intent.setClassName(context, services.get(0).serviceInfo.name)
                    .putExtra(FirebaseMessagingService.EXTRA_NEW_TOKEN, token);
            context.startService(intent);
        }
        return token;
    }

    public void deleteInstanceId() throws IOException {
        synchronized (FirebaseInstanceId.class) {
            prefs().edit().remove(KEY_TOKEN).commit();
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
