/*
 * Groups a name with a list of CategoryItem entries; getItems returns the stored list itself, so
 * changes made through it show in this holder.
 */
package com.jalsalio.navneet.model;

import java.util.ArrayList;

public class CategoryHolder {

    private String name;
    private ArrayList<CategoryItem> items;

    public CategoryHolder(String name, String date, ArrayList<CategoryItem> items) {
        this.name = name;
        this.items = items;
    }

    public String getName() {
        return name;
    }

    public ArrayList<CategoryItem> getItems() {
        return items;
    }

}
