package com.velravia.evalet.entity;

/**
 * Des:融云token
 */

public class RongCloudTokenEntity extends BaseEntity<UserData>{
}
