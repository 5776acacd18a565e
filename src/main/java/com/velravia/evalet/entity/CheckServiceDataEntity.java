/*
 * Subclass of BaseEntity with its type argument fixed to CheckServiceData.
 */
package com.velravia.evalet.entity;

public class CheckServiceDataEntity extends BaseEntity<CheckServiceData> {

}
