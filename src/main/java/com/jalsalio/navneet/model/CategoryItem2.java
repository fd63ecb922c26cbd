package com.jalsalio.navneet.model;

import java.io.Serializable;

/**
 * One bar or pie slice of the 360 charts: a title with the current and previous period counts.
 * Serializable because the chart fragments receive their entries through a Bundle.
 */
public class CategoryItem2 implements Serializable {

    private String id;
    private String title;
    private int currentCount;
    private int previousCount;

    public CategoryItem2(String title, int currentCount, int previousCount) {
        this.title = title;
        this.currentCount = currentCount;
        this.previousCount = previousCount;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The key given by setId (route, outlet, category or product id). A tapped bar hands it to
     * the chart listener, which matches it against the id column of its rows.
     */
    public String getCategoryName() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getCurrentCount() {
        return currentCount;
    }

    public int getPreviousCount() {
        return previousCount;
    }
}
