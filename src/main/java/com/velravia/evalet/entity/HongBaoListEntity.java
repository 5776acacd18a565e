/*
 * BaseEntity subclass with HongBaoListData as its type argument and no own members.
 */
package com.velravia.evalet.entity;

public class HongBaoListEntity extends BaseEntity<HongBaoListData> {
}
