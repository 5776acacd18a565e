/*
 * Binds BaseEntity's type parameter to Boolean and declares no members.
 */
package com.velravia.evalet.entity;

public class EvaluateEntity extends BaseEntity<Boolean> {
	
}
