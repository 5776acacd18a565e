/*
 * BaseEntity subclass whose data payload is a single ScoreData object.
 */
package com.velravia.evalet.entity;

public class ScoreEntity extends BaseEntity<ScoreData>{
	
}
