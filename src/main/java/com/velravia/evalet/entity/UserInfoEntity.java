/*
 * BaseEntity subclass whose data payload is a UserInfo object.
 */
package com.velravia.evalet.entity;

public class UserInfoEntity extends BaseEntity<UserInfo>{
	
}
