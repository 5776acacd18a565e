/*
 * BaseEntity subclass typed to a List of NotificationData; it declares no members.
 */
package com.velravia.evalet.entity;

import java.util.List;

public class NotificationEntity extends BaseEntity<List<NotificationData>> {


}
