package com.weldator.filecloudmanage.utlis;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connection check used before any cloud sign-in starts.
 */
public class NetworkUtil {

    /**
     * True when the active network of the ConnectivityManager is connected. Needs the
     * ACCESS_NETWORK_STATE permission.
     */
    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
