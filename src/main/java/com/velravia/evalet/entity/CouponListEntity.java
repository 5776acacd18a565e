/*
 * Subclass of BaseEntity with its type argument fixed to CouponListItem.
 */
package com.velravia.evalet.entity;

public class CouponListEntity extends BaseEntity<CouponListItem>{

}
