/*
 * BaseEntity subclass whose type argument is GoodsDetailData; it declares no members.
 */
package com.velravia.evalet.entity;

public class GoodsDetailEntity extends BaseEntity<GoodsDetailData> {
}
