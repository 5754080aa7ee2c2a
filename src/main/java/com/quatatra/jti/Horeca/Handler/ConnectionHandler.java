/*
 * Decides whether the app can reach its server and shows the matching UI feedback.
 * isNetworkAvailable asks ConnectivityManager for an active, connected network. The two probe
 * methods then send an HTTP request to GlobalOptionsHandler.PublicIP and count only a 200 reply as
 * success. The dialog and toast methods do no UI work themselves; they post Runnables to the
 * Handler, so they need the two-argument constructor. Because the probes do network I/O on the
 * calling thread, Android requires them to run off the main thread. Shared state is the waiting
 * dialog and the connectionFlag, which isConnectionFlagTrueThenReCheck turns false for good.
 */
package com.quatatra.jti.Horeca.Handler;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ConnectionHandler {

    private static final String LOG_TAG = "ConnectionHandler";
    Context context;

    /**
     * Starts true. Once a recheck stores false, nothing in this class sets it back to true.
     */
    public boolean connectionFlag = true;

    /**
     * Leaves handler null, so this instance suits only the network checks; the dialog and toast
     * methods need the constructor that takes a Handler.
     */
    public ConnectionHandler(Context context) {
        this.context = context;
    }

    /**
     * Every dialog and toast Runnable goes to this handler, so UI changes run on its thread rather
     * than the caller's.
     */
    public ConnectionHandler(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    Handler handler;
    ProgressDialog waitingDialog;

    /**
     * Only checks the device's local network state; a true result says nothing about whether the
     * server answers.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Returns true only when a network is present and the request to PublicIP returns HTTP 200.
     * Any other status, such as 404 or 500, gives false, and so does an IOException.
     */
    public boolean hasActiveInternetConnection() {
        if (isNetworkAvailable()) {
            try {

                HttpURLConnection urlc = (HttpURLConnection) (new URL(GlobalOptionsHandler.PublicIP ).openConnection());

                urlc.setRequestProperty("User-Agent", "Test");
                urlc.setRequestProperty("Connection", "close");
                // This 20000 ms (20 s) limit applies only to setting up the connection.
                urlc.setConnectTimeout(20000);
                urlc.connect();

                try {
                    return (urlc.getResponseCode() == HttpURLConnection.HTTP_OK);
                } finally {
                    urlc.disconnect();
                }

            } catch (IOException e) {
                Log.e(LOG_TAG, "Error checking internet connection");

            }
        } else {
            Log.e(LOG_TAG, "No network available!");
        }
        return false;
    }
    /**
     * Same probe as hasActiveInternetConnection, but catching every exception.
     */
    public boolean isAdminsServerRunning() {
        if (isNetworkAvailable()) {
            try {

                HttpURLConnection urlc = (HttpURLConnection) (new URL(GlobalOptionsHandler.PublicIP).openConnection());

                urlc.setRequestProperty("User-Agent", "Test");
                urlc.setRequestProperty("Connection", "close");
                urlc.setConnectTimeout(20000);
                urlc.connect();

                try {
                    return (urlc.getResponseCode() == HttpURLConnection.HTTP_OK);
                } finally {
                    urlc.disconnect();
                }
            } catch (Exception e) {
                // Unchecked exceptions, such as a SecurityException when the app lacks the
                // internet permission, also end here and give false.
                Log.e(LOG_TAG, "Error checking internet connection");

            }
        } else {
            // Logged at debug level, while hasActiveInternetConnection logs the same case as an
            // error.
            Log.d(LOG_TAG, "No network available!");
        }
        return false;
    }
    /**
     * The dialog show is only queued on the handler, while the probe blocks the caller. Neither
     * branch dismisses the dialog, so the caller must call closeWaitingDialog in both outcomes.
     */
    public boolean checkConnectionAndHandleDialog() {
        showWaitingDialog();
        if (hasActiveInternetConnection()) {
            return true;
        } else {
            showErrorMessage();
            return false;
        }
    }

    public void showWaitingDialog() {

        handler.post(new Runnable() {
            public void run() {
                // Each call replaces waitingDialog, so only the most recent dialog can later be
                // closed through closeWaitingDialog.
                waitingDialog = ProgressDialog.show(context, "Connecting To The Server", "Please wait...", true);
            }
        });


    }
    public void showWaitingDialog(final String msg) {

        handler.post(new Runnable() {
            public void run() {
                // The caller's message becomes the dialog title; the body text stays fixed.
                waitingDialog = ProgressDialog.show(context, msg, "Please wait...", true);
            }
        });


    }
    /**
     * Posts run in order on the same handler, so a show posted earlier has already set
     * waitingDialog when this dismiss runs. With no earlier show, waitingDialog is null on the
     * handler thread.
     */
    public void closeWaitingDialog() {
        handler.post(new Runnable() {
            public void run() {
                waitingDialog.dismiss();
            }
        });
    }

    /**
     * Probes only while the flag is still true. For example, the first call fails and stores
     * false; every later call then returns false at once, with no network I/O.
     */
    public boolean isConnectionFlagTrueThenReCheck() {
        if (connectionFlag) {
            connectionFlag = hasActiveInternetConnection();
        }
        return connectionFlag;
    }

    public void showErrorMessage() {

        handler.post(new Runnable() {
            public void run() {
                Toast.makeText(context, "There's No Connection With The Server", Toast.LENGTH_LONG).show();
            }
        });

    }
}
