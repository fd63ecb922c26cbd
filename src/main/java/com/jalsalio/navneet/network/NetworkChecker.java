package com.jalsalio.navneet.network;

import com.jalsalio.navneet.NavneetApp;

/**
 * Static network-state probe for screens that have no checker of their own. It reads the state
 * through the application context held by NavneetApp.
 */
public class NetworkChecker {

    public enum NetworkStatus {
        NETOK,
        NONET
    }

    public static NetworkStatus getNetworkStatus() {
        return NavneetApp.isNetworkConnected() ? NetworkStatus.NETOK : NetworkStatus.NONET;
    }
}
