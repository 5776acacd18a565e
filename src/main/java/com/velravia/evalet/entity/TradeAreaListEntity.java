/*
 * BaseEntity subclass whose data payload is a TradeAreaListData object.
 */
package com.velravia.evalet.entity;

public class TradeAreaListEntity extends BaseEntity<TradeAreaListData>{
	
}
