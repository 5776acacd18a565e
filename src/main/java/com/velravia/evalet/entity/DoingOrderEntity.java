/*
 * Binds BaseEntity's type parameter to DoingOrderListData and declares no members.
 */
package com.velravia.evalet.entity;

public class DoingOrderEntity extends BaseEntity<DoingOrderListData> {
	
}
