/*
 * BaseEntity subclass with PayOrderData as its type argument and no own members.
 */
package com.velravia.evalet.entity;

public class PayOrderEntity extends BaseEntity<PayOrderData> {
}
