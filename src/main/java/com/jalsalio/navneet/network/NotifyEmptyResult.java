/*
 * Posted to the UI thread by SyncTask on an empty listdata array, giving the listener an empty
 * map, the url and the request id.
 */
package com.jalsalio.navneet.network;

import java.util.HashMap;

class NotifyEmptyResult implements Runnable {
    final SyncTask syncTask;

    NotifyEmptyResult(SyncTask syncTask) {
        this.syncTask = syncTask;
    }

    @Override
    public void run() {
        HashMap responseData = new HashMap();
        syncTask.requestHelper.listener.onResult(syncTask.url, responseData, syncTask.requestHelper.requestId);
    }
}
