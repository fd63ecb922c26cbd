/*
 * Mutable holder for five strings (label, value, name, description, code) that are set and read
 * through plain accessors. It is Serializable, so an instance can be written whole to a Java
 * object stream.
 */
package com.jalsalio.navneet.model;

import java.io.Serializable;

public class ContactDetails implements Serializable {

    /**
     * These fields are package-private, so other classes in this package can read or write them
     * without going through the accessors.
     */
    String label;
    String value;
    String name;
    String description;
    String code;

    public void setPlaceholder(String placeholder) {
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
