/*
 * Subclass of BaseEntity with its type argument fixed to CarInfo.
 */
package com.velravia.evalet.entity;

public class CarInfoEntity extends BaseEntity<CarInfo>{

}
