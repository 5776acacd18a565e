/*
 * Subclass of BaseEntity with its type argument fixed to DaiBoDianData.
 */
package com.velravia.evalet.entity;

public class DaiBoDianEntity extends BaseEntity<DaiBoDianData>{

}
