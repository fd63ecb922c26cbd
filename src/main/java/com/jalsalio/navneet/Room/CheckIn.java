/*
 * Plain holder for one check-in row: an int key plus eight string fields, each reached through
 * accessors that CheckInDaoImpl uses to bind and fill the CheckIn table's columns.
 */
package com.jalsalio.navneet.Room;

public class CheckIn {
    // un -> user name
    // req -> request
    private int chInNo;
    private String request;
    private String userName;
    private String outId;
    private String latitude;
    private String longitude;
    private String inOutFlag;
    private String isOfflineFlag;
    private String mobileTime;

    public int getChInNo() {
        return chInNo;
    }

    /**
     * A value of 0 makes CheckInDaoImpl's insert let SQLite assign a new key; any other value
     * names the row to write.
     */
    public void setChInNo(int chInNo) {
        this.chInNo = chInNo;
    }

    /**
     * Returns the inOutFlag field, not request; CheckInDaoImpl binds this value to the in_out_flag
     * column, and request itself is read through getRequest2().
     */
    public String getRequest() {
        return inOutFlag;
    }

    public void setInOutFlag(String inOutFlag) {
        this.inOutFlag = inOutFlag;
    }

    /**
     * Returns isOfflineFlag; CheckInDaoImpl binds it to isoffline_flag, while userName is read
     * through getUserName2().
     */
    public String getUserName() {
        return isOfflineFlag;
    }

    public void setIsOfflineFlag(String isOfflineFlag) {
        this.isOfflineFlag = isOfflineFlag;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getMobileTime() {
        return mobileTime;
    }

    public void setMobileTime(String mobileTime) {
        this.mobileTime = mobileTime;
    }

    public String getOutId() {
        return outId;
    }

    public void setOutId(String outId) {
        this.outId = outId;
    }

    public String getRequest2() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public String getUserName2() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
