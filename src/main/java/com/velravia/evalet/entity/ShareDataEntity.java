/*
 * BaseEntity subclass whose data is an ArrayList of ShareData entries.
 */
package com.velravia.evalet.entity;

import java.util.ArrayList;

public class ShareDataEntity extends BaseEntity<ArrayList<ShareData>>{

}
