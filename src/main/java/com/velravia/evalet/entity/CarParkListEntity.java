/*
 * Subclass of BaseEntity with its type argument fixed to a List of CarParkData.
 */
package com.velravia.evalet.entity;

import java.util.List;

public class CarParkListEntity extends BaseEntity<List<CarParkData>> {

}
