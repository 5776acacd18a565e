/*
 * Subclass of BaseEntity with its type argument fixed to a List of AccountData records.
 */
package com.velravia.evalet.entity;

import java.util.List;

public class AccountLogListEntity extends BaseEntity<List<AccountData>>{

}
