/*
 * BaseEntity specialized to a single SortData.
 */
package com.velravia.evalet.quicklocationbar;

import com.velravia.evalet.entity.BaseEntity;

public class SortDataEntity extends BaseEntity<SortData> {
}
