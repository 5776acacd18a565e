/*
 * BaseEntity specialized to an ArrayList of SortData, the list form of SortDataEntity.
 */
package com.velravia.evalet.quicklocationbar;

import com.velravia.evalet.entity.BaseEntity;

import java.util.ArrayList;

public class SortDataListEntity extends BaseEntity<ArrayList<SortData>> {

}
