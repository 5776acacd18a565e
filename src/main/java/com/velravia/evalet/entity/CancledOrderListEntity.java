/*
 * Subclass of BaseEntity with its type argument fixed to CancledOrderListData.
 */
package com.velravia.evalet.entity;

public class CancledOrderListEntity extends BaseEntity<CancledOrderListData> {

}
