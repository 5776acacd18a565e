/*
 * BaseEntity subclass whose data payload is a SearchBookOrderData object.
 */
package com.velravia.evalet.entity;

public class SearchBookOrderEntity extends BaseEntity<SearchBookOrderData>{
}
