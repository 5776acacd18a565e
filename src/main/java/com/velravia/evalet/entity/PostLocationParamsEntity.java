/*
 * BaseEntity subclass whose data is a PostLocationParamsData, with toString printing that data.
 */
package com.velravia.evalet.entity;

public class PostLocationParamsEntity extends BaseEntity<PostLocationParamsData>{
	@Override
	public String toString() {
		return "QuCheEntity [data=" + data + "]";
	}
}
