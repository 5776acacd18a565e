/*
 * BaseEntity subclass with PersonInfo as its type argument and no own members.
 */
package com.velravia.evalet.entity;

public class PersonInfoEntity extends BaseEntity<PersonInfo> {
}
