/*
 * One step of a service: id, name, a ready-made status text and a stop time, all read-only.
 */
package com.velravia.evalet.entity;

/**
 * One step of a service.
 */
public class SubServiceStepData {
    private long id;
    private String name;
    private String statusDisplay;
    private String stopTime;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStatusDisplay() {
        return statusDisplay;
    }

    public String getStopTime() {
        return stopTime;
    }
}
