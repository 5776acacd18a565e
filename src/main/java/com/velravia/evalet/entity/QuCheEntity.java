/*
 * BaseEntity subclass whose data is a QuCheData; toString prints that data.
 */
package com.velravia.evalet.entity;

public class QuCheEntity extends BaseEntity<QuCheData>{
	@Override
	public String toString() {
		return "QuCheEntity [data=" + data + "]";
	}
}
