/*
 * BaseEntity subclass typed to Integer; it declares no members of its own.
 */
package com.velravia.evalet.entity;

public class IntEntity extends BaseEntity<Integer> {
}
