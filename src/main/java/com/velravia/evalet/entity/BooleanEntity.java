/*
 * Subclass of BaseEntity with its type argument fixed to Boolean.
 */
package com.velravia.evalet.entity;

public class BooleanEntity extends BaseEntity<Boolean> {

}
