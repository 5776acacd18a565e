/*
 * BaseEntity subclass with OnlinePayParameData as its type argument and no own members.
 */
package com.velravia.evalet.entity;

public class OnlinePayParameEntity extends BaseEntity<OnlinePayParameData> {
}
