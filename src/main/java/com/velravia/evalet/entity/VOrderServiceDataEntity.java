/*
 * BaseEntity subclass whose data payload is a VOrderServiceData object.
 */
package com.velravia.evalet.entity;

public class VOrderServiceDataEntity extends BaseEntity<VOrderServiceData> {
	
}
