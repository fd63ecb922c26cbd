/*
 * Shows on the UI thread the server's msg text, or an exception message if it is missing, when
 * SyncTask gets a non-success resp.
 */
package com.jalsalio.navneet.network;

import com.jalsalio.navneet.util.DialogUtil;

class ShowMessage implements Runnable {
    final SyncTask syncTask;
    final String message;

    ShowMessage(SyncTask syncTask, String message) {
        this.syncTask = syncTask;
        this.message = message;
    }
    @Override
    public void run() {
        DialogUtil.showMessage(syncTask.requestHelper.context, message);
    }
}
