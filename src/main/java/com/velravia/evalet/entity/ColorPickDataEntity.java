/*
 * Subclass of BaseEntity with its type argument fixed to an ArrayList of ColorPickData.
 */
package com.velravia.evalet.entity;

import java.util.ArrayList;

public class ColorPickDataEntity extends BaseEntity<ArrayList<ColorPickData>>{

}
