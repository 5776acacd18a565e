/*
 * BaseEntity subclass whose data payload is a UserBaseInfo object.
 */
package com.velravia.evalet.entity;

public class UserBaseInfoEntity extends BaseEntity<UserBaseInfo> {

}
