/*
 * BaseEntity subclass whose data payload is a WalletInfoData object.
 */
package com.velravia.evalet.entity;

public class WalletInfoEntity extends BaseEntity<WalletInfoData> {
}
