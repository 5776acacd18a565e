/*
 * BaseEntity subclass with PickAirportData as its type argument and no own members.
 */
package com.velravia.evalet.entity;

public class PickAirportEntity extends BaseEntity<PickAirportData> {
}
