package com.jalsalio.navneet.network;

import java.util.HashMap;

/**
 * Takes the parsed reply. The map is empty when SyncTask stored the data itself.
 */
public interface ResultCallback {
    /**
     * Handling response received from actual request.
     * @param webServiceMethod web service end points.
     * @param responseData Response data HashMap.
     * @param requestId request id
     */
    void onResult(String webServiceMethod, HashMap responseData, int requestId);
}
