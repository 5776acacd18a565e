/*
 * BaseEntity subclass whose data payload is a single TripInfo object.
 */
package com.velravia.evalet.entity;

public class TripInfoEntity extends BaseEntity<TripInfo>{
	
	
}
