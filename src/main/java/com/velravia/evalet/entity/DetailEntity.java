/*
 * Binds BaseEntity's type parameter to DetailData and declares no members.
 */
package com.velravia.evalet.entity;

public class DetailEntity extends BaseEntity<DetailData> {

}
