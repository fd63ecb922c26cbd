package com.jalsalio.navneet.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network, as seen through the given context.
 */
public class ConnectivityChecker {

    private Context context = null;

    public ConnectivityChecker(Context context) {
        this.context = context;
    }

    /**
     * Checks the active network each time it is called.
     *
     * @return true when an active network exists and is connected.
     */
    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
