/*
 * Holds one order's detail as a flat, mutable bean. Each private field has a getter that returns
 * it and a setter that assigns it, with no checks, conversion or derived values. Nested objects,
 * such as the driver, meeting-point and tip records and the task list, are kept by reference. A
 * caller that changes an object it got back therefore changes this instance too. A new instance
 * has numbers at zero, booleans false and references null, except payType and channel, which start
 * at 4 and 2. Setters can run in any order, and none of them touches another field.
 */
package com.velravia.evalet.entity;

import java.util.List;

public class DetailData {

	private String autoNo;
	private long taskId;
	/**
	 * The city is stored three ways: as cityid here, and as cityName and cityCode below. Each has
	 * its own setter and nothing keeps them consistent, so code that updates one must set the
	 * others itself.
	 */
	private long cityid;
	/**
	 * showFee and showAmount are ints while fee below is a double. No value is derived from fee,
	 * so all three hold only what was last set.
	 */
	private int showFee;
	private int showAmount;
	/**
	 * An int, not a boolean, so any value is stored; it is zero until set.
	 */
	private int closed;
	/**
	 * createTime, fromtime, planTime, totime and updateTime are plain longs with no unit or zone
	 * recorded here, and zero is what an unset one reads as.
	 */
	private long createTime;
	private String desName;
	/**
	 * Several fields hold an id next to its display name: desid and desName, pickupdesid and
	 * pickupdesName, valetid and valetName, vparkid and vparkName. The setters are separate, so
	 * changing an id leaves the earlier name in place until its own setter is called.
	 */
	private long desid;
	private double fee;
	private long fromtime;
	/**
	 * Text kept beside fromtime. setFromtime does not refresh it, so both must be set together to
	 * stay in step.
	 */
	private String fromtimeDisplay;
	private long id;
	/**
	 * payStatus and payStatusName, like status and statusName, pair a code with its label. No
	 * mapping between them exists in this class, so each is whatever was last set.
	 */
	private int payStatus;
	private String payStatusName;
	private String phone;
	private long pickupdesid;
	private String pictureUrl;
	private long planTime;
	private String serviceTime;
	private int status;
	private String statusName;
	private long totime;
	private long uid;
	private long updateTime;
	private String userName;
	private String valetName;
	private long valetid;
	private String vparkName;
	private long vparkid;
	/**
	 * Starts at 4 on construction rather than zero, so an instance whose setPayType is never
	 * called still reports 4.
	 */
	private int payType = 4; // 支付方式
	/**
	 * Likewise starts at 2 instead of zero until setChannel replaces it.
	 */
	private int channel = 2; // 支付渠道
	private int advance; // 提前时间
	private String couponName; // 代金卷
	private String cityName;
	private String pointType; // 网点种类
	private String cityCode; // 城市代码
	private String oilGaugeUrl; // 油量图片
	private DaiBoDianItem valetParkingPoint; // 代泊点信息
	/**
	 * Both coordinates default to 0.0. A position that was never set reads as 0.0, 0.0 and cannot
	 * be told apart from a real reading at that point by these fields alone.
	 */
	private double vparkLon; //代驾车辆所在经度
	private double vparkLat; //代驾车辆所在纬度
	private String vparkAddress;// 代驾停车位置
	private int evaluation;
	private int ticketPrice;
	private int showTicketPrice;
	/**
	 * Null until set. The list is held alongside the single inReserve and outReserve entries
	 * below, and nothing here links it to those two fields.
	 */
	private List<AppointTaskDetail> valetReserveTaskJobs;
	private int orderType;
	private String ticketNo;
	private String cloudboxkey;
	private String pickupcardNo;
	private String logUrl;
	private String mapUrl;
	private int showPayment;
	private int showPcoin;
	private int bizType;
	/**
	 * Though named with an is prefix, this is an int, so its accessors are getIsHaveKey and
	 * setIsHaveKey and any int value is accepted. The same holds for isBaggage.
	 */
	private int isHaveKey;
	/**
	 * The meeting point is kept in two forms, as this object and as meetingId, and
	 * pickupValetpointMeetingAddress with pickupMeetingId repeats that for pickup. Setting the
	 * object does not update the id, nor the reverse.
	 */
	private MeetingPointData valetpointMeetingAddress;
	// 画面问号弹框消息
	private MessageTipsData createSuccessTip;
	/**
	 * Held like createSuccessTip as a MessageTipsData; both stay null unless set.
	 */
	private MessageTipsData cancelMessageTipAlertTip;
	private long pickupMeetingId;
	private AppointTaskDetail inReserve;
	private AppointTaskDetail outReserve;
	/**
	 * Each driver is paired with its counts: designator with designatorTaskAndevaluationCountVo,
	 * pickupDesignator with pickupDesignatorTaskAndevaluationCountVo, and transferDesignator with
	 * transferDesignatorTaskAndevaluationCountVo. Each half has its own setter, so a caller
	 * replacing a driver must also replace its counts, or the old counts remain.
	 */
	private DriverTaskAndEvaluData designatorTaskAndevaluationCountVo;
	private DriverTaskAndEvaluData pickupDesignatorTaskAndevaluationCountVo;
	private DriverData designator;
	private DriverData pickupDesignator;
	
	// 停车流水号
	private String vorderNo;
	// 网单号
	private String morderId;
	
	// 流水号
	private String paymentId;
	
	private MeetingPointData pickupValetpointMeetingAddress;
	private String pickupdesName;
	private int planParkDays;
	
	private long meetingId;
	
	private int isBaggage;
	
	/**
	 * Because this boolean field is named isTransferCar, its accessors are isTransferCar() and
	 * setTransferCar(). Tools that derive property names from accessors see transferCar, while
	 * tools that read fields directly see isTransferCar.
	 */
	private boolean isTransferCar;
	
	private DriverData transferDesignator;
	
	private DriverTaskAndEvaluData transferDesignatorTaskAndevaluationCountVo;
	private TransferTask transferTask;
	
	/**
	 * Held as a String, unlike the int showFee and showAmount, so no numeric form or rounding is
	 * applied here; showParkingFee below is the same.
	 */
	private String showTransferFee;
	
	private String showParkingFee;

	public AppointTaskDetail getInReserve() {
		return inReserve;
	}

	public void setInReserve(AppointTaskDetail inReserve) {
		this.inReserve = inReserve;
	}

	public AppointTaskDetail getOutReserve() {
		return outReserve;
	}

	public void setOutReserve(AppointTaskDetail outReserve) {
		this.outReserve = outReserve;
	}

	public String getVparkAddress() {
		return vparkAddress;
	}

	public void setVparkAddress(String vparkAddress) {
		this.vparkAddress = vparkAddress;
	}
	
	public DaiBoDianItem getValetParkingPoint() {
		return valetParkingPoint;
	}

	public void setValetParkingPoint(DaiBoDianItem valetParkingPoint) {
		this.valetParkingPoint = valetParkingPoint;
	}

	public DriverTaskAndEvaluData getDesignatorTaskAndevaluationCountVo() {
		return designatorTaskAndevaluationCountVo;
	}

	public void setDesignatorTaskAndevaluationCountVo(
			DriverTaskAndEvaluData designatorTaskAndevaluationCountVo) {
		this.designatorTaskAndevaluationCountVo = designatorTaskAndevaluationCountVo;
	}

	public DriverTaskAndEvaluData getPickupDesignatorTaskAndevaluationCountVo() {
		return pickupDesignatorTaskAndevaluationCountVo;
	}

	public void setPickupDesignatorTaskAndevaluationCountVo(
			DriverTaskAndEvaluData pickupDesignatorTaskAndevaluationCountVo) {
		this.pickupDesignatorTaskAndevaluationCountVo = pickupDesignatorTaskAndevaluationCountVo;
	}

	public DriverData getDesignator() {
		return designator;
	}

	public void setDesignator(DriverData designator) {
		this.designator = designator;
	}

	public DriverData getPickupDesignator() {
		return pickupDesignator;
	}

	public void setPickupDesignator(DriverData pickupDesignator) {
		this.pickupDesignator = pickupDesignator;
	}

	public long getMeetingId() {
		return meetingId;
	}

	public void setMeetingId(long meetingId) {
		this.meetingId = meetingId;
	}

	public int getIsBaggage() {
		return isBaggage;
	}

	public void setIsBaggage(int isBaggage) {
		this.isBaggage = isBaggage;
	}

	public MeetingPointData getValetpointMeetingAddress() {
		return valetpointMeetingAddress;
	}

	public void setValetpointMeetingAddress(
			MeetingPointData valetpointMeetingAddress) {
		this.valetpointMeetingAddress = valetpointMeetingAddress;
	}

	public MeetingPointData getPickupValetpointMeetingAddress() {
		return pickupValetpointMeetingAddress;
	}

	public void setPickupValetpointMeetingAddress(
			MeetingPointData pickupValetpointMeetingAddress) {
		this.pickupValetpointMeetingAddress = pickupValetpointMeetingAddress;
	}

	public String getPickupdesName() {
		return pickupdesName;
	}

	public void setPickupdesName(String pickupdesName) {
		this.pickupdesName = pickupdesName;
	}

	public int getAdvance() {
		return advance;
	}

	public void setAdvance(int advance) {
		this.advance = advance;
	}

	public String getCouponName() {
		return couponName;
	}

	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public int getPayType() {
		return payType;
	}

	/**
	 * Overwrites the starting value 4. Passing 0 stores 0, so there is no way to return to the
	 * default through this setter except by passing 4.
	 */
	public void setPayType(int payType) {
		this.payType = payType;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public long getCityid() {
		return cityid;
	}

	public void setCityid(long cityid) {
		this.cityid = cityid;
	}

	public String getPointType() {
		return pointType;
	}

	public void setPointType(String pointType) {
		this.pointType = pointType;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public long getPickupMeetingId() {
		return pickupMeetingId;
	}

	public void setPickupMeetingId(long pickupMeetingId) {
		this.pickupMeetingId = pickupMeetingId;
	}

	public String getOilGaugeUrl() {
		return oilGaugeUrl;
	}

	public void setOilGaugeUrl(String oilGaugeUrl) {
		this.oilGaugeUrl = oilGaugeUrl;
	}

	/**
	 * Returns the stored list itself, not a copy, so adding to or clearing it changes this object.
	 * It returns null if setValetReserveTaskJobs was never called.
	 */
	public List<AppointTaskDetail> getValetReserveTaskJobs() {
		return valetReserveTaskJobs;
	}

	public void setValetReserveTaskJobs(List<AppointTaskDetail> valetReserveTaskJobs) {
		this.valetReserveTaskJobs = valetReserveTaskJobs;
	}

	public int getEvaluation() {
		return evaluation;
	}

	public void setEvaluation(int evaluation) {
		this.evaluation = evaluation;
	}

	public double getVparkLon() {
		return vparkLon;
	}

	public void setVparkLon(double vparkLon) {
		this.vparkLon = vparkLon;
	}

	public double getVparkLat() {
		return vparkLat;
	}

	public void setVparkLat(double vparkLat) {
		this.vparkLat = vparkLat;
	}

	public int getTicketPrice() {
		return ticketPrice;
	}

	public void setTicketPrice(int ticketPrice) {
		this.ticketPrice = ticketPrice;
	}

	public int getShowTicketPrice() {
		return showTicketPrice;
	}

	public void setShowTicketPrice(int showTicketPrice) {
		this.showTicketPrice = showTicketPrice;
	}

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public String getTicketNo() {
		return ticketNo;
	}

	public void setTicketNo(String ticketNo) {
		this.ticketNo = ticketNo;
	}

	public String getCloudboxkey() {
		return cloudboxkey;
	}

	public void setCloudboxkey(String cloudboxkey) {
		this.cloudboxkey = cloudboxkey;
	}

	public String getPickupcardNo() {
		return pickupcardNo;
	}

	public void setPickupcardNo(String pickupcardNo) {
		this.pickupcardNo = pickupcardNo;
	}

	public String getLogUrl() {
		return logUrl;
	}

	public void setLogUrl(String logUrl) {
		this.logUrl = logUrl;
	}

	public String getMapUrl() {
		return mapUrl;
	}

	public void setMapUrl(String mapUrl) {
		this.mapUrl = mapUrl;
	}

	public int getShowPayment() {
		return showPayment;
	}

	public void setShowPayment(int showPayment) {
		this.showPayment = showPayment;
	}

	public int getShowPcoin() {
		return showPcoin;
	}

	public void setShowPcoin(int showPcoin) {
		this.showPcoin = showPcoin;
	}

	public String getAutoNo() {
		return autoNo;
	}

	public void setAutoNo(String autoNo) {
		this.autoNo = autoNo;
	}

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public int getShowFee() {
		return showFee;
	}

	public void setShowFee(int showFee) {
		this.showFee = showFee;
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

	public String getDesName() {
		return desName;
	}

	public void setDesName(String desName) {
		this.desName = desName;
	}

	public long getDesid() {
		return desid;
	}

	public void setDesid(long desid) {
		this.desid = desid;
	}

	public double getFee() {
		return fee;
	}

	public void setFee(double fee) {
		this.fee = fee;
	}

	public long getFromtime() {
		return fromtime;
	}

	public void setFromtime(long fromtime) {
		this.fromtime = fromtime;
	}

	public String getFromtimeDisplay() {
		return fromtimeDisplay;
	}

	public void setFromtimeDisplay(String fromtimeDisplay) {
		this.fromtimeDisplay = fromtimeDisplay;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(int payStatus) {
		this.payStatus = payStatus;
	}

	public String getPayStatusName() {
		return payStatusName;
	}

	public void setPayStatusName(String payStatusName) {
		this.payStatusName = payStatusName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public long getPickupdesid() {
		return pickupdesid;
	}

	public void setPickupdesid(long pickupdesid) {
		this.pickupdesid = pickupdesid;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public long getPlanTime() {
		return planTime;
	}

	public void setPlanTime(long planTime) {
		this.planTime = planTime;
	}

	public String getServiceTime() {
		return serviceTime;
	}

	public void setServiceTime(String serviceTime) {
		this.serviceTime = serviceTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public long getTotime() {
		return totime;
	}

	public void setTotime(long totime) {
		this.totime = totime;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getValetName() {
		return valetName;
	}

	public void setValetName(String valetName) {
		this.valetName = valetName;
	}

	public long getValetid() {
		return valetid;
	}

	public void setValetid(long valetid) {
		this.valetid = valetid;
	}

	public String getVorderNo() {
		return vorderNo;
	}

	public void setVorderNo(String vorderNo) {
		this.vorderNo = vorderNo;
	}

	public String getVparkName() {
		return vparkName;
	}

	public void setVparkName(String vparkName) {
		this.vparkName = vparkName;
	}

	public long getVparkid() {
		return vparkid;
	}

	public void setVparkid(long vparkid) {
		this.vparkid = vparkid;
	}

	public int getShowAmount() {
		return showAmount;
	}

	public void setShowAmount(int showAmount) {
		this.showAmount = showAmount;
	}

	public int getBizType() {
		return bizType;
	}

	public void setBizType(int bizType) {
		this.bizType = bizType;
	}

	public int getIsHaveKey() {
		return isHaveKey;
	}

	public void setIsHaveKey(int isHaveKey) {
		this.isHaveKey = isHaveKey;
	}

	public boolean isTransferCar() {
		return isTransferCar;
	}

	public void setTransferCar(boolean isTransferCar) {
		this.isTransferCar = isTransferCar;
	}

	public DriverData getTransferDesignator() {
		return transferDesignator;
	}

	public void setTransferDesignator(DriverData transferDesignator) {
		this.transferDesignator = transferDesignator;
	}

	public DriverTaskAndEvaluData getTransferDesignatorTaskAndevaluationCountVo() {
		return transferDesignatorTaskAndevaluationCountVo;
	}

	public void setTransferDesignatorTaskAndevaluationCountVo(
			DriverTaskAndEvaluData transferDesignatorTaskAndevaluationCountVo) {
		this.transferDesignatorTaskAndevaluationCountVo = transferDesignatorTaskAndevaluationCountVo;
	}

	public TransferTask getTransferTask() {
		return transferTask;
	}

	public void setTransferTask(TransferTask transferTask) {
		this.transferTask = transferTask;
	}

	public String getShowTransferFee() {
		return showTransferFee;
	}

	public void setShowTransferFee(String showTransferFee) {
		this.showTransferFee = showTransferFee;
	}

	public String getShowParkingFee() {
		return showParkingFee;
	}

	public void setShowParkingFee(String showParkingFee) {
		this.showParkingFee = showParkingFee;
	}

	public String getMorderId() {
		return morderId;
	}

	public void setMorderId(String morderId) {
		this.morderId = morderId;
	}

	public String getPaymentId() {
		return paymentId;
	}

	public void setPaymentId(String paymentId) {
		this.paymentId = paymentId;
	}

	public int getPlanParkDays() {
		return planParkDays;
	}

	public void setPlanParkDays(int planParkDays) {
		this.planParkDays = planParkDays;
	}

	public MessageTipsData getCancelMessageTipAlertTip() {
		return cancelMessageTipAlertTip;
	}

	public void setCancelMessageTipAlertTip(
			MessageTipsData cancelMessageTipAlertTip) {
		this.cancelMessageTipAlertTip = cancelMessageTipAlertTip;
	}

	public MessageTipsData getCreateSuccessTip() {
		return createSuccessTip;
	}

	public void setCreateSuccessTip(MessageTipsData createSuccessTip) {
		this.createSuccessTip = createSuccessTip;
	}
}
