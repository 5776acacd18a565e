/*
 * Holds two lists of DaiBoDianItem entries, one for the current city and one for all airports,
 * each stored and returned by reference.
 */
package com.velravia.evalet.entity;

import java.util.List;

public class PickAirportData {
    private List<DaiBoDianItem> currentCityValetPointList;
    private List<DaiBoDianItem> allAirPortValetPointList;

    /**
     * Either list is null until set, and the two are independent, so nothing stops an entry from
     * appearing in both.
     */
    public List<DaiBoDianItem> getCurrentCityValetPointList() {
        return currentCityValetPointList;
    }

    public void setCurrentCityValetPointList(List<DaiBoDianItem> currentCityValetPointList) {
        this.currentCityValetPointList = currentCityValetPointList;
    }

    public List<DaiBoDianItem> getAllAirPortValetPointList() {
        return allAirPortValetPointList;
    }

    public void setAllAirPortValetPointList(List<DaiBoDianItem> allAirPortValetPointList) {
        this.allAirPortValetPointList = allAirPortValetPointList;
    }
}
