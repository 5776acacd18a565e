/*
 * Holds one scheduled task linked to an order, which it references both by numeric id and by order
 * number, together with the planned time, timestamps, job type and closed flag. Every member is a
 * plain getter or setter, and no field is derived from another.
 */
package com.velravia.evalet.entity;

public class AppointTaskDetail {
	
	private long id;
	/**
	 * vorderId and vorderNo are stored side by side, and nothing here checks that they refer to
	 * the same order.
	 */
	private long vorderId;
	private String vorderNo;
	private long planTime;
	
	private long createTime;
	private long updateTime;
	
	/**
	 * Stored independently of planTime, so setting one does not update the other; whoever fills
	 * this object must set both.
	 */
	private String planTimeDisplay;
	
	private int jobType; //1 收车，3 调车，4取车，2送车
	
	private int closed; //0 未作废，1 已调车
	
	

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getVorderId() {
		return vorderId;
	}

	public void setVorderId(long vorderId) {
		this.vorderId = vorderId;
	}

	public String getVorderNo() {
		return vorderNo;
	}

	public void setVorderNo(String vorderNo) {
		this.vorderNo = vorderNo;
	}

	public long getPlanTime() {
		return planTime;
	}

	public void setPlanTime(long planTime) {
		this.planTime = planTime;
	}

	public String getPlanTimeDisplay() {
		return planTimeDisplay;
	}

	public void setPlanTimeDisplay(String planTimeDisplay) {
		this.planTimeDisplay = planTimeDisplay;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public int getJobType() {
		return jobType;
	}

	public void setJobType(int jobType) {
		this.jobType = jobType;
	}

	public int getClosed() {
		return closed;
	}

	public void setClosed(int closed) {
		this.closed = closed;
	}
	

}
