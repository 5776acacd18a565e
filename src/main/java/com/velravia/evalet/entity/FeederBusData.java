package com.velravia.evalet.entity;

/**
 * No code reads a member of this payload.
 */
public class FeederBusData {
}
