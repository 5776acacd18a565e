/*
 * Subclass of BaseEntity with its type argument fixed to CouponListData.
 */
package com.velravia.evalet.entity;

public class CouponEntity extends BaseEntity<CouponListData> {

}
