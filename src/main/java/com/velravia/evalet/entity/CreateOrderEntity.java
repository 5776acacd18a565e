/*
 * Subclass of BaseEntity with its type argument fixed to CreateOrderData.
 */
package com.velravia.evalet.entity;

public class CreateOrderEntity extends BaseEntity<CreateOrderData>{

}
