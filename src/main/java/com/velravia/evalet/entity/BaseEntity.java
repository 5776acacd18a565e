package com.velravia.evalet.entity;

/**
 * The reply envelope {status, data, version}. Gson fills it from the whole body; each *Entity
 * subclass binds T so the data part comes out typed.
 */
public class BaseEntity<T> {
    private int status;
    protected T data;
    private int version;

    public int getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }

    public int getVersion() {
        return version;
    }
}
