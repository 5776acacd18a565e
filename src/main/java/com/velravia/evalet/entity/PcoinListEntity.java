/*
 * BaseEntity subclass typed to a List of PcoinListData; it declares no members.
 */
package com.velravia.evalet.entity;

import java.util.List;

public class PcoinListEntity extends BaseEntity<List<PcoinListData>> {
}
