/*
 * Holds one batch of TradeAreaData objects with a haveMore flag. haveMore defaults to false, so
 * leaving it unset reads as nothing more to fetch.
 */
package com.velravia.evalet.entity;

import java.util.ArrayList;

public class TradeAreaListData {
	private ArrayList<TradeAreaData> objects;
	private boolean haveMore;
	public ArrayList<TradeAreaData> getObjects() {
		return objects;
	}
	public void setObjects(ArrayList<TradeAreaData> objects) {
		this.objects = objects;
	}
	public boolean isHaveMore() {
		return haveMore;
	}
	public void setHaveMore(boolean haveMore) {
		this.haveMore = haveMore;
	}
	
}
