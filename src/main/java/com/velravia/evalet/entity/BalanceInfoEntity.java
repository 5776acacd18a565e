/*
 * Subclass of BaseEntity with its type argument fixed to BalanceInfo.
 */
package com.velravia.evalet.entity;

public class BalanceInfoEntity extends BaseEntity<BalanceInfo>{

}
