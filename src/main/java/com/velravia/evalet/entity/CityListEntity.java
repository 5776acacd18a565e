/*
 * Subclass of BaseEntity with its type argument fixed to a List of CityData.
 */
package com.velravia.evalet.entity;

import java.util.List;

public class CityListEntity extends BaseEntity<List<CityData>> {

}
