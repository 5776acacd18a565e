/*
 * BaseEntity subclass whose data is an ArrayList of SimpleSelectedData entries.
 */
package com.velravia.evalet.entity;

import java.util.ArrayList;

public class SimpleSelectedEntity extends BaseEntity<ArrayList<SimpleSelectedData>> {

}
