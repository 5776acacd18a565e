/*
 * Binds BaseEntity's type parameter to DriverData and declares no members.
 */
package com.velravia.evalet.entity;

public class DriverEntity extends BaseEntity<DriverData> {

}
