/*
 * Subclass of BaseEntity with its type argument fixed to BookQuCheData.
 */
package com.velravia.evalet.entity;

public class BookQuCheEntity extends BaseEntity<BookQuCheData> {

}
