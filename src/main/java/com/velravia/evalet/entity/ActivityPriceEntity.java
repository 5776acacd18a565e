/*
 * Subclass of BaseEntity with its type argument fixed to ActivityPriceData.
 */
package com.velravia.evalet.entity;

public class ActivityPriceEntity extends BaseEntity<ActivityPriceData> {

}
