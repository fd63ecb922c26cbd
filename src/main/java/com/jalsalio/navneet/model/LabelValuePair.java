/*
 * Mutable key/value string pair; both parts start null and change only through the setters.
 */
package com.jalsalio.navneet.model;

public class LabelValuePair {

    private String key;
    private String value;

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
