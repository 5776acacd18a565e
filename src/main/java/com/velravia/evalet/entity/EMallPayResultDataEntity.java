/*
 * Binds BaseEntity's type parameter to EMallPayResultData and declares no members.
 */
package com.velravia.evalet.entity;

public class EMallPayResultDataEntity extends BaseEntity<EMallPayResultData> {
	
}
