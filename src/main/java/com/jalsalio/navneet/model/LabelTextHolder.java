/*
 * Mutable pair of a label string and a text string, set and read through plain accessors, with no
 * link to JSON.
 */
package com.jalsalio.navneet.model;

public class LabelTextHolder {
    /**
     * Both fields start null until their setters run.
     */
    private String label;
    private String text;

    public String getText() {
        return text;
    }

    public String getLabel() {
        return label;
    }

    public void setPlaceholderOne(String productiveCall) {
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setPlaceholderTwo(String placeholderTwo) {
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPlaceholderThree(String nonSaleDays) {
    }

    public void setPlaceholderFour(String save) {
    }
}
