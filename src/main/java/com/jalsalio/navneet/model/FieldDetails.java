/*
 * Mutable bean holding one field's descriptive strings: category, label, code, unit, value, type,
 * description and note. It implements Serializable and every field is a String, so instances can
 * be written with Java serialization as they are.
 */
package com.jalsalio.navneet.model;

import java.io.Serializable;

public class FieldDetails implements Serializable {
    /**
     * Fields are package-private, so classes in the model package can read and write them
     * directly, bypassing the getters and setters.
     */
    String category;
    String label;
    String code;
    String unit;
    String value;
    String type;
    String description;
    String note;

    public String getCategory() {
        return category;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public String getNote() {
        return note;
    }

    public String getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    public String getUnit() {
        return unit;
    }



    public String getDescription() {
        return description;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }



    public void setDescription(String description) {
        this.description = description;
    }

}
