/*
 * Holds one registration token with the token it replaced, the user id it is sent with, a role
 * type and a sent flag. New values arrive through addNewToken, which moves the current value into
 * OldToken and clears isSent so SendingNakhlaIntentService uploads the token again.
 */
package com.quatatra.jti.Horeca.Services;

import com.google.gson.annotations.Expose;

/**
 * Serialized with Gson both for preferences and for the upload; field names form the
 * stored JSON keys.
 */
public class Token {

    public String DeviceTokenValue;
    public int DeviceTokenUserId;
    public int DeviceTokenRoleType = 1;
    public String OldToken = null;
    @Expose
    public boolean isSent;

    public Token(String deviceTokenValue) {
        DeviceTokenValue = deviceTokenValue;
        init();
    }

    public Token(String oldToken, String newToken) {
        OldToken = oldToken;
        DeviceTokenValue = newToken;
        init();
    }

    private void init() {
        isSent = false;
    }

    /**
     * For example, a Token built with "A" and then given "B" ends with OldToken "A" and
     * DeviceTokenValue "B".
     */
    public void addNewToken(String token) {
        OldToken = DeviceTokenValue;
        DeviceTokenValue = token;
        isSent = false;
    }

    @Override
    public String toString() {
        return "{DeviceTokenValue=\"" + DeviceTokenValue + "\", " +
                "DeviceTokenUserId=" + DeviceTokenUserId + ", " +
                "DeviceTokenRoleType=1" +
                "}";
    }
}
