/*
 * Mutable, Serializable holder of a user id, a device id and a session key, set and read through
 * plain accessors with no checks, so each value stays null until it is set.
 */
package com.jalsalio.navneet.model;

import java.io.Serializable;

public class SessionInfo implements Serializable {

    private String userId;
    private String deviceId;
    private String sessionKey;


    public String getSessionKey() {
        return sessionKey;
    }

    public String getUserId() {
        return userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
