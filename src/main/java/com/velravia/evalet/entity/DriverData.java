/*
 * Holds one driver's profile as a mutable bean, where each private field has a getter returning it
 * and a setter assigning it, with no checks or derived values. Identity and contact data sit
 * beside city fields, counters and times. None of the setters touches another field.
 */
package com.velravia.evalet.entity;

public class DriverData {

	private long id;
	private String phone;
	/**
	 * cityid and cityCode are set separately, and nothing here keeps them consistent.
	 */
	private long cityid;
	private String cityCode;
	private String idCard;
	/**
	 * Set to 0 explicitly, the same value an int field gets by default, so a new instance reports
	 * 0 until setClosed is called.
	 */
	private int closed = 0;
	private long createTime;
	/**
	 * drivingyears and starlevel are plain ints with no range check, so negative or out-of-scale
	 * values are stored as given.
	 */
	private int drivingyears;
	private String designame;
	private String employeNo;
	private String emergentPhone;
	private int jobtype;
	private long updateTime;
	private String favicon;
	private String address;
	private String deviceid;
	private int starlevel;
	/**
	 * Held and returned as a plain String like the other fields; no hashing or masking happens in
	 * this class.
	 */
	private String password;

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public long getCityid() {
		return cityid;
	}

	public void setCityid(long cityid) {
		this.cityid = cityid;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public String getEmployeNo() {
		return employeNo;
	}

	public void setEmployeNo(String employeNo) {
		this.employeNo = employeNo;
	}

	public String getEmergentPhone() {
		return emergentPhone;
	}

	public void setEmergentPhone(String emergentPhone) {
		this.emergentPhone = emergentPhone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getFavicon() {
		return favicon;
	}

	public void setFavicon(String favicon) {
		this.favicon = favicon;
	}

	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public int getClosed() {
		return closed;
	}

	public void setClosed(int closed) {
		this.closed = closed;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getDesigname() {
		return designame;
	}

	public void setDesigname(String designame) {
		this.designame = designame;
	}

	public int getDrivingyears() {
		return drivingyears;
	}

	public void setDrivingyears(int drivingyears) {
		this.drivingyears = drivingyears;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getJobtype() {
		return jobtype;
	}

	public void setJobtype(int jobtype) {
		this.jobtype = jobtype;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getStarlevel() {
		return starlevel;
	}

	public void setStarlevel(int starlevel) {
		this.starlevel = starlevel;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
}
