/*
 * BaseEntity subclass whose data payload is a ServiceOrderData object.
 */
package com.velravia.evalet.entity;

public class ServiceOrderEntity extends BaseEntity<ServiceOrderData>{
	
}
