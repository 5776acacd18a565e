/*
 * BaseEntity subclass with OnlinePayResultData as its type argument and no own members.
 */
package com.velravia.evalet.entity;

public class OnlinePayResultEntity extends BaseEntity<OnlinePayResultData> {
}
