/*
 * BaseEntity subclass with MemberDetailData as its type argument and no own members.
 */
package com.velravia.evalet.entity;

public class MemberDetailEntity extends BaseEntity<MemberDetailData> {
}
