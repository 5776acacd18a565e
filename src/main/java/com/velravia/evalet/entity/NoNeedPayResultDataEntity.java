/*
 * BaseEntity subclass with NoNeedPayResultData as its type argument and no own members.
 */
package com.velravia.evalet.entity;

public class NoNeedPayResultDataEntity extends BaseEntity<NoNeedPayResultData> {
}
