/*
 * Posted to the UI thread by SyncTask when reading listdata or getting the database helper throws;
 * shows a fixed code 2 message.
 */
package com.jalsalio.navneet.network;

import com.jalsalio.navneet.util.DialogUtil;

class ShowDbErrorTwo implements Runnable {
    final SyncTask syncTask;

    ShowDbErrorTwo(SyncTask syncTask) {
        this.syncTask = syncTask;
    }

    @Override
    public void run() {
        DialogUtil.showMessage(syncTask.requestHelper.context, "Database error: code 2");
    }
}
