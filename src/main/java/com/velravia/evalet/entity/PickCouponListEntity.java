/*
 * BaseEntity subclass typed to a List of PickCouponData; it declares no members.
 */
package com.velravia.evalet.entity;

import java.util.List;

public class PickCouponListEntity extends BaseEntity<List<PickCouponData>> {
}
