/*
 * BaseEntity subclass whose data is a UserScoreData with the fields shown below.
 */
package com.velravia.evalet.entity;

public class UserScoreEntity extends BaseEntity<UserScoreData> {
	/*
	 * "totalScore":1000,
		   "availableScore":800,
		   "scoreAmount":"20.00"
	 */
}
