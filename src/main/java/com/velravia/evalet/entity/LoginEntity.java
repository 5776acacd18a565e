/*
 * BaseEntity subclass with LoginData as its type argument and no own members.
 */
package com.velravia.evalet.entity;

public class LoginEntity extends BaseEntity<LoginData> {
}
