/*
 * BaseEntity subclass whose data payload is a single String value.
 */
package com.velravia.evalet.entity;

public class StringEntity extends BaseEntity<String> {
	

}
