/*
 * BaseEntity subclass with PcoinCouponNumItem as its type argument and no own members.
 */
package com.velravia.evalet.entity;

public class PcoinCouponNumEntity extends BaseEntity<PcoinCouponNumItem> {
}
