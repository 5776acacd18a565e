/*
 * BaseEntity subclass with PayOrderListData as its type argument and no own members.
 */
package com.velravia.evalet.entity;

public class PayOrderListEntity extends BaseEntity<PayOrderListData> {
}
