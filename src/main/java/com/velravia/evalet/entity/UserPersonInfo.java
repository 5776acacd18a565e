package com.velravia.evalet.entity;

/**
 * UserBaseInfo.userPersonInfo is the same object as PersonInfo.
 */
public class UserPersonInfo extends PersonInfo {
}
