package com.jalsalio.navneet.model;

/**
 * One potential type of an outlet: its code, its name and the amount entered or stored for it.
 * The two-argument form (name, amount) is used for stored potentials, which carry no code.
 */
public class CategoryItem {

    private String code;
    private String name;
    private String amount;

    public CategoryItem(String code, String name, String amount) {
        this.code = code;
        this.name = name;
        this.amount = amount;
    }

    public CategoryItem(String name, String amount) {
        this.name = name;
        this.amount = amount;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
