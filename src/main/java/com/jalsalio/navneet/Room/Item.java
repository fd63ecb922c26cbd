/*
 * Plain mutable holder for an integer id and two strings, name and code, set and read through
 * accessors with no checks.
 */
package com.jalsalio.navneet.Room;

public class Item {

    private int id;
    private String name, code;


    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

}
