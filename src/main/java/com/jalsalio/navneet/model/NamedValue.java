/*
 * Serializable name/value pair with an extra boolean flag, all mutable through setters.
 */
package com.jalsalio.navneet.model;

import java.io.Serializable;

public class NamedValue implements Serializable{

    String name;
    String value;
    boolean flag;

    /**
     * The empty constructor leaves both strings null and the flag false. The two-argument form
     * also leaves the flag at its default false.
     */
    public NamedValue() {
    }

    public NamedValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public NamedValue(String name, String value, boolean flag) {
        this.name = name;
        this.value = value;
        this.flag = flag;
    }


    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
