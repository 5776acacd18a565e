/*
 * BaseEntity subclass whose data payload is a SubOrderData object.
 */
package com.velravia.evalet.entity;

public class SubOrderDataEntity extends BaseEntity<SubOrderData>{

}
