package com.velravia.evalet.entity;

/**
 * 车身颜色 (car colour); color is a signed ARGB int.
 */
public class ColorPickData {
    private long id;
    private int color;//ARGB
    private boolean checked;

    public long getId() {
        return id;
    }

    public int getColor() {
        return color;
    }

    public boolean isChecked() {
        return checked;
    }
}
