/*
 * Subclass of BaseEntity with its type argument fixed to CheckTokenData.
 */
package com.velravia.evalet.entity;

public class CheckTokenEntity extends BaseEntity<CheckTokenData> {

}
