/*
 * BaseEntity subclass holding UpdataData; toString prints that data.
 */
package com.velravia.evalet.entity;

public class UpdateEntity extends BaseEntity<UpdataData> {

	@Override
	public String toString() {
		return "UpdateEntity [data=" + data + "]";
	}
	
}
