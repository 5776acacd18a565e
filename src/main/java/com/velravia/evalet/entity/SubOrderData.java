package com.velravia.evalet.entity;

import java.util.List;

/**
 * The services of one care order.
 */
public class SubOrderData {
    private List<SubServiceModelData> serviceVoList;

    public List<SubServiceModelData> getServiceVoList() {
        return serviceVoList;
    }
}
