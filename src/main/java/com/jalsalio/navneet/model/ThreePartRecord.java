/*
 * Serializable, mutable holder for three independent strings set one at a time through setters. No
 * constructor fills them, so any part not yet set stays null.
 */
package com.jalsalio.navneet.model;

import java.io.Serializable;

public class ThreePartRecord implements Serializable {

    private String firstPart;
    private String secondPart;
    private String thirdPart;

    public String getSecondPart() {
        return secondPart;
    }

    public String getFirstPart() {
        return firstPart;
    }

    public String getThirdPart() {
        return thirdPart;
    }

    public void setSecondPart(String secondPart) {
        this.secondPart = secondPart;
    }

    public void setFirstPart(String firstPart) {
        this.firstPart = firstPart;
    }

    public void setThirdPart(String thirdPart) {
        this.thirdPart = thirdPart;
    }
}
