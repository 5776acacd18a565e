package com.velravia.evalet.entity;

import java.util.ArrayList;

/**
 * One page of red packets.
 */
public class HongBaoListData {
    private ArrayList<HongBaoData> objects;

    public ArrayList<HongBaoData> getObjects() {
        return objects;
    }
}
