/*
 * One service of a care order: display fields, a planned time, status and type codes, a cancelable
 * flag, and its SubServiceStepData steps. Everything is read-only, and the step list is returned
 * exactly as stored.
 */
package com.velravia.evalet.entity;

import java.util.List;

/**
 * One service of a care order with its steps.
 */
public class SubServiceModelData {
    private long id;
    private String name;
    private String position;
    private String iconUrl;
    private String feeDisplay;
    /**
     * Plain text; parsing it needs the noted pattern, with HH as a 24-hour hour.
     */
    private String planTime;//yyyy-MM-dd HH:mm
    private String stopTime;
    private String status;//FINISH, CANCEL, ...
    private String type;//WASH hides the step details
    private boolean cancelable;
    private List<SubServiceStepData> steps;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPosition() {
        return position;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getFeeDisplay() {
        return feeDisplay;
    }

    public String getPlanTime() {
        return planTime;
    }

    public String getStopTime() {
        return stopTime;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    /**
     * The stored list itself, null when nothing filled it.
     */
    public List<SubServiceStepData> getSteps() {
        return steps;
    }
}
