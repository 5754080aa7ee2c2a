/*
 * Uploads the stored Firebase token for the logged-in driver on an IntentService worker thread. It
 * reads the Token saved by the messaging services. It stops if there is none, if it is already
 * marked sent, or if no driver is logged in. Otherwise it tags the token with the driver's id and
 * role type 1 and posts it through ApiHandler.
 */
package com.quatatra.jti.Horeca.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.quatatra.jti.Horeca.DataBase.Driver;
import com.quatatra.jti.Horeca.GlobalHelper;
import com.quatatra.jti.Horeca.Handler.ApiHandler;

public class SendingNakhlaIntentService extends IntentService {

    public static final String TAG = "SendingNakhlaIntentService";

    public static void start(Context context) {
        context.startService(new Intent(context, SendingNakhlaIntentService.class));
    }

    public SendingNakhlaIntentService() {
        super(SendingNakhlaIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        sendTokenAsync();
    }

    private void sendTokenAsync() {
        Token fireBaseToken = MyNakhlaFirebaseInstanceIDService.getFireBaseToken(this);
        Driver driver = GlobalHelper.loadLoggedInDriver(this);
        if (fireBaseToken == null
                || fireBaseToken.isSent
                || driver == null) return;

        // These fields are set only on the copy loaded from JSON and are not saved back to
        // preferences.
        fireBaseToken.DeviceTokenUserId = driver.DriverId;
        fireBaseToken.DeviceTokenRoleType = 1;
        new ApiHandler(this).postFirebaseToken(fireBaseToken);
    }
}
