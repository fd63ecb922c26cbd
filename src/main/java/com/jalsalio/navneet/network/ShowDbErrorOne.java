/*
 * Posted to the UI thread by SyncTask when clearing or inserting graph_data rows throws; shows a
 * fixed code 1 message.
 */
package com.jalsalio.navneet.network;

import com.jalsalio.navneet.util.DialogUtil;

class ShowDbErrorOne implements Runnable {
    final SyncTask syncTask;

    ShowDbErrorOne(SyncTask syncTask) {
        this.syncTask = syncTask;
    }

    @Override
    public void run() {
        DialogUtil.showMessage(syncTask.requestHelper.context, "Database error: code 1");
    }
}
