/*
 * Subclass of BaseEntity with its type argument fixed to a List of ActiveAdviceData.
 */
package com.velravia.evalet.entity;

import java.util.List;

public class ActiveAdviceDataEntity extends BaseEntity<List<ActiveAdviceData>> {

}
