/*
 * Subclass of BaseEntity with its type argument fixed to a single CityData.
 */
package com.velravia.evalet.entity;

public class CityDataEntity extends BaseEntity<CityData> {

}
