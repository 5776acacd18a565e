/*
 * BaseEntity subclass typed to a List of MeetingPointData; it declares no members.
 */
package com.velravia.evalet.entity;

import java.util.List;

public class MeetingPointEntity extends BaseEntity<List<MeetingPointData>> {

}
