/*
 * BaseEntity subclass with LoactionData as its type argument and no own members.
 */
package com.velravia.evalet.entity;

public class LoactionEntity extends BaseEntity<LoactionData> {
}
