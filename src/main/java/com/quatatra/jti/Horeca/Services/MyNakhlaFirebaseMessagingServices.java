/*
 * Receives Firebase data messages and shows each one as a notification that opens DriverActivity.
 * It also handles token refresh the same way as MyNakhlaFirebaseInstanceIDService, through that
 * class's static storage helpers. onMessageReceived reads fields from the data map and passes
 * sender, title and body to showNotification. It catches any exception, so a bad message only
 * produces a log line. showNotification URL-decodes the text, builds the notification on the
 * "Server Messages" channel and posts it.
 */
package com.quatatra.jti.Horeca.Services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.quatatra.jti.Horeca.DriverActivity;
import com.quatatra.jti.Horeca.R;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

public class MyNakhlaFirebaseMessagingServices extends FirebaseMessagingService {

    private static final String TAG = "NAKHLA_MESSAGING";

    private static final String PARAM_ICON_ID = "icon_id";
    private static final String PARAM_BODY = "body";
    private static final String PARAM_TITLE = "title";
    private static final String PARAM_SENDER = "sender";
    private static final String PARAM_TAG = "tag";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.i(TAG, "onMessageReceived");
        // Messages whose data map is empty are ignored.
        if (message.getData().size() > 0) {
            Map<String, String> data = message.getData();
            try {
                String icon_id = data.get(PARAM_ICON_ID);
                String body = data.get(PARAM_BODY);
                String title = data.get(PARAM_TITLE);
                String sender = data.get(PARAM_SENDER);
                String tag = data.get(PARAM_TAG);
                if (isLoggedIn())
                    showNotification(sender, title, body);

            } catch (Exception e) {
                // A missing title or body makes URLDecoder.decode throw a NullPointerException
                // inside showNotification, which ends up here and is only logged.
                Log.d(TAG, "TMR displaying notification error!");
            }
        }
    }

    private void showNotification(String sender, String title, String body) {
        // The id is the current time in milliseconds, so each message keeps its own place in the
        // tray.
        int id = (int) System.currentTimeMillis();

        Intent intent = new Intent(this, DriverActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // The notification's id as request code gives each notification its own one-shot
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id,
                intent, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder mBuilder = null;
        try {
            // Decoding turns percent escapes into UTF-8 characters and '+' into a space, so a body
            // sent as "Order%20ready+now" is shown as "Order ready now".
            body = URLDecoder.decode(body, "UTF-8");
            title = URLDecoder.decode(title, "UTF-8");
            // The builder's channel id must match the id of the channel created below, or Android
            // 8.0 and later will not show the notification.
            mBuilder = new NotificationCompat.Builder(this)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(body))
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_luncher))
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setSmallIcon(R.drawable.ic_luncher)
                    .setChannelId("Server Messages")
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentIntent(pendingIntent);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // mBuilder stays null only when decoding threw UnsupportedEncodingException.
        if (mBuilder != null) {
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from API 26; creating a channel whose id already exists leaves
            // its importance unchanged, so repeating this for every message keeps any settings the
            // user changed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = "My Notifications";
                String description = "Messages from Server, and back office administrations.";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel mChannel = new NotificationChannel("Server Messages", name, importance);
                mChannel.setDescription(description);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.enableVibration(true);
                mNotificationManager.createNotificationChannel(mChannel);
            }
            mNotificationManager.notify(id, mBuilder.build());
        } else {
            Log.d(TAG, "error NotificationManager");
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d("NEW_TOKEN", token);
        // As in MyNakhlaFirebaseInstanceIDService, the value stored is the one FirebaseInstanceId
        // reports, not the argument.
        token = FirebaseInstanceId.getInstance().getToken();
        Log.i(TAG, "onTokenRefresh: " + token);

        // Reading and saving through the other service's static helpers keeps a single preference
        // record, so a token rotated by either service is chained to the last one stored.
        Token fireBaseToken = MyNakhlaFirebaseInstanceIDService.getFireBaseToken(this);
        if (fireBaseToken == null) {
            // the current Token is first Token Received
            fireBaseToken = new Token(token);
        } else {
            fireBaseToken.addNewToken(token);
        }
        MyNakhlaFirebaseInstanceIDService.saveFireBaseToken(this, fireBaseToken);
        // Send any registration to my app"s servers.
        SendingNakhlaIntentService.start(this);
    }

    private boolean isLoggedIn() {
        // TODO check if user Logged In
        return true;
    }
}
