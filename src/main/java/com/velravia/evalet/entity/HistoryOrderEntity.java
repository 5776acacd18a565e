/*
 * BaseEntity subclass with HistoryOrderData as its type argument and no own members.
 */
package com.velravia.evalet.entity;

public class HistoryOrderEntity extends BaseEntity<HistoryOrderData> {

}
