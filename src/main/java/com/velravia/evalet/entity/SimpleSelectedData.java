package com.velravia.evalet.entity;

/**
 * One row of the select popups: keyed by id when > 0, else by code.
 */
public class SimpleSelectedData {
    private long id;
    private String name;
    private String code;
    private String message;//shown when name is empty

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
