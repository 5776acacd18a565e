/*
 * Subclass of BaseEntity with its type argument fixed to AlipayData.
 */
package com.velravia.evalet.entity;

public class AlipayEntity extends BaseEntity<AlipayData>{

}
