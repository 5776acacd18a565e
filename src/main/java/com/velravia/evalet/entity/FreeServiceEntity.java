/*
 * Binds BaseEntity's type parameter to FreeServiceData and declares no members.
 */
package com.velravia.evalet.entity;

public class FreeServiceEntity extends BaseEntity<FreeServiceData> {

}
