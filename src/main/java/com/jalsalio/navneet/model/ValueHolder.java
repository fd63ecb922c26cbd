/*
 * Serializable wrapper around one mutable string that stays null until setValue runs.
 */
package com.jalsalio.navneet.model;

import java.io.Serializable;

public class ValueHolder implements Serializable {

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
