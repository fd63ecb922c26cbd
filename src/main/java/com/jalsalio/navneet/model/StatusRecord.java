/*
 * Mutable record of a code, a name and a title plus an active flag, all read and set through plain
 * accessors without checks.
 */
package com.jalsalio.navneet.model;

public class StatusRecord {

    private String code;
    private String name;
    private String title;
    /**
     * Starts false, so a record stays inactive until setActive(true) is called.
     */
    private boolean active = false;

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public boolean isActive() {
        return active;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
