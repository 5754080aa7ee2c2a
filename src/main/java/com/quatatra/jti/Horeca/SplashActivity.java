/*
 * Shows the splash layout, initializes Firebase and then starts MainActivity, catching failures in
 * each step separately so one does not block the other.
 */
package com.quatatra.jti.Horeca;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.firebase.FirebaseApp;

public class SplashActivity extends AppCompatActivity {
    private final String TAG = "TMR_TOKEN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        try
        {
            FirebaseApp.initializeApp(this);
        }
        catch (Exception e)
        {
            // Firebase errors are only logged under the TMR_TOKEN tag.
            Log.d(TAG, e.toString());
        }
        try
        {
            Intent loginIntent = new Intent(getApplicationContext(), MainActivity.class);

            startActivity(loginIntent);
        }
        catch (Exception ex)
        {
        }
    }
}
