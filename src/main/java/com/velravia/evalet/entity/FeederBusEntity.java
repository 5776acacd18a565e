/*
 * Binds BaseEntity's type parameter to FeederBusData and declares no members.
 */
package com.velravia.evalet.entity;

public class FeederBusEntity extends BaseEntity<FeederBusData> {
	
}
