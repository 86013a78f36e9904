/*
 * Answers online or offline from the active network, as ConnectivityManager reports it at the
 * moment of the call, reaching the service through SharedApplication.
 */
package jp.ralrerio.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import jp.ralrerio.app.SharedApplication;

/**
 * Asks the system's connectivity service whether a network is connected now.
 */
public class ConnectionChecker
{
    public static boolean isOnline()
    {
        ConnectivityManager manager = (ConnectivityManager) SharedApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return info != null && info.isConnected();
    }

    public static boolean isOffline()
    {
        return !isOnline();
    }
}
