/*
 * BaseEntity subclass with MagicInfoData as its type argument and no own members.
 */
package com.velravia.evalet.entity;

public class MagicInfoEntity extends BaseEntity<MagicInfoData> {
}
