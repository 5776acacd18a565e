/*
 * Subclass of BaseEntity with its type argument fixed to an ArrayList of ADBannerData.
 */
package com.velravia.evalet.entity;

import java.util.ArrayList;

public class ADBannerDataListEntity extends BaseEntity<ArrayList<ADBannerData>>{

}
