/*
 * Subclass of BaseEntity with its type argument fixed to AppVersionData.
 */
package com.velravia.evalet.entity;

public class AppVersionEntity extends BaseEntity<AppVersionData>{

}
