/*
 * Shows on the UI thread the message of an exception that reached SyncTask's outermost catch, such
 * as text that is not valid JSON.
 */
package com.jalsalio.navneet.network;

import com.jalsalio.navneet.util.DialogUtil;

class ShowExceptionMessage implements Runnable {
    final SyncTask syncTask;
    final Exception e;

    ShowExceptionMessage(SyncTask syncTask, Exception e) {
        this.syncTask = syncTask;
        this.e = e;
    }
    @Override
    public void run() {
        DialogUtil.showMessage(syncTask.requestHelper.context, e.getMessage());
    }
}
