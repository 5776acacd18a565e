/*
 * BaseEntity subclass with PayOrderQuanListData as its type argument and no own members.
 */
package com.velravia.evalet.entity;

public class PayOrderQuanEntity extends BaseEntity<PayOrderQuanListData> {
}
