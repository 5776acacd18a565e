/*
 * BaseEntity subclass typed to an ArrayList of H5UrlData; it declares no members.
 */
package com.velravia.evalet.entity;

import java.util.ArrayList;

public class H5UrlListEntity extends BaseEntity<ArrayList<H5UrlData>>{
}
