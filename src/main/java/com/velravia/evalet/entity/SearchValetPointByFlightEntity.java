/*
 * BaseEntity subclass whose data payload is a SearchValetPointByFlightData object.
 */
package com.velravia.evalet.entity;

public class SearchValetPointByFlightEntity extends BaseEntity<SearchValetPointByFlightData> {
}
