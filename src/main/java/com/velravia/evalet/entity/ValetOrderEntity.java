/*
 * BaseEntity subclass whose data payload is a ValetOrderData object.
 */
package com.velravia.evalet.entity;

public class ValetOrderEntity extends BaseEntity<ValetOrderData> {
	
}
