/*
 * BaseEntity subclass with LiveVideoData as its type argument and no own members.
 */
package com.velravia.evalet.entity;

public class LiveVideoEntity extends BaseEntity<LiveVideoData> {
}
