/*
 * Checks the Firebase side of the app: the device token reaching the server with the driver's user
 * id, again with OldToken when Firebase replaces it, and once more after logout and a new login.
 * It also checks that data messages from the server become notifications that open the driver
 * screen. The token steps wait through runServicesUntil until the expected post or stored token
 * shows up. They must run in order, since each new token is compared with the one before it.
 */
package com.quatatra.jti.Horeca;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.quatatra.jti.Horeca.Services.MyNakhlaFirebaseInstanceIDService;
import com.quatatra.jti.Horeca.Services.MyNakhlaFirebaseMessagingServices;
import com.quatatra.jti.Horeca.Services.Token;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

public class MessagingTest extends AppTestBase {

    /** The last PostDeviceToken the server stand-in took with that token, or null. */
    private Map<String, String> sent(String token) {
        // Every recorded post is scanned and a later match overwrites an earlier one, so the
        // newest post carrying the token is returned, and null when none carries it.
        Map<String, String> found = null;
        for (Map<String, String> post : server.posted("PostDeviceToken")) {
            if (token.equals(post.get("DeviceTokenValue"))) {
                found = post;
            }
        }
        return found;
    }

    @Test
    public void deviceTokenReachesTheServerForTheDriverAgainWhenChangedAndAfterLogout() throws Exception {
        LoginActivity login = registerDriver(adminWithServer(startApp()), 0);
        DriverActivity driver = login(login, "driver1", "pass1");
        FirebaseInstanceId firebase = FirebaseInstanceId.getInstance();
        String first = firebase.getToken();
        // The first token Firebase hands out must be posted with user id 1, the id of driver1.
        runServicesUntil(() -> sent(first) != null, 10000);
        assertEquals("1", sent(first).get("DeviceTokenUserId"));

        // Firebase replaces the token: the new one goes with the old one as OldToken.
        firebase.deleteInstanceId();
        String second = firebase.getToken();
        runServicesUntil(() -> sent(second) != null, 10000);
        assertEquals(first, sent(second).get("OldToken"));
        assertEquals("1", sent(second).get("DeviceTokenUserId"));

        // Logout has the token deleted; the one made then is sent at the next login.
        click(driver, R.id.driverlogout_button4);
        // Logout changes the stored token; waiting until its value differs from the second token
        // means the replacement is saved, holding the second one as its OldToken.
        runServicesUntil(() -> !second.equals(
                MyNakhlaFirebaseInstanceIDService.getFireBaseToken(login).DeviceTokenValue), 10000);
        Token third = MyNakhlaFirebaseInstanceIDService.getFireBaseToken(login);
        assertEquals(second, third.OldToken);
        // Logging in again is what sends the token made at logout, with the same user id.
        login(login, "driver1", "pass1");
        runServicesUntil(() -> sent(third.DeviceTokenValue) != null, 10000);
        assertEquals("1", sent(third.DeviceTokenValue).get("DeviceTokenUserId"));
    }

    private static void deliver(Intent message) {
        // Every message gets a new service, created and then started with flags 0 and start id 1.
        Robolectric.buildService(MyNakhlaFirebaseMessagingServices.class, message).create().startCommand(0, 1);
    }

    @Test
    public void serverDataMessageShowsANotificationOpeningTheDriverScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .setClass(app, MyNakhlaFirebaseMessagingServices.class);
        // The first delivery carries no title, body or sender, and must show nothing: after the
        // second delivery only one notification is counted.
        deliver(message);
        // Title and body arrive form-encoded, with + for a space and %21 for !, and the
        // notification shows them decoded.
        deliver(message.putExtra("title", "Route+changed").putExtra("body", "Visit+outlet+5002%21")
                .putExtra("sender", "admin"));
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(
                Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("Server Messages", n.getChannelId());
        assertEquals("Route changed", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Visit outlet 5002!", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(DriverActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // A second message: each notification, tapped, opens the driver screen.
        deliver(message.putExtra("body", "Visit+outlet+5004%21"));
        shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The second delivery reuses the intent with only the body changed, and it adds a
        // notification rather than replacing the first.
        assertEquals(2, shown.size());
        for (Notification each : shown) {
            // Each notification's content intent is sent in turn, and the next started activity
            // must be DriverActivity every time.
            each.contentIntent.send();
            assertEquals(DriverActivity.class.getName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
