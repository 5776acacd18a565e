/*
 * Binds BaseEntity's type parameter to DetailListItem and declares no members.
 */
package com.velravia.evalet.entity;

public class DetailListEntity extends BaseEntity<DetailListItem> {

}
