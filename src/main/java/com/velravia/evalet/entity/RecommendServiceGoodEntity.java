/*
 * BaseEntity subclass whose data is a List of RecommendServiceGoodData items.
 */
package com.velravia.evalet.entity;

import java.util.List;

public class RecommendServiceGoodEntity extends BaseEntity<List<RecommendServiceGoodData>>{
}
