/*
 * Flat holder for one whole order: identifiers, status, contact, prices, an appointment window, a
 * four-level address of id and name pairs, options, a cloth count, a creation time and its first
 * detail line. Each field is set and read through a plain accessor with no checks, so any
 * consistency between fields is left to the code that fills it.
 */
package com.welvinia.paopao.model;

/**
 * 订单
 */
public class OrderInfo {
	/**
	 * pid and orderNo are both Strings kept separately; neither is derived from the other.
	 */
	private String pid;
	private String orderNo;
	/**
	 * status and statusDescription are set independently, so the text can disagree with the code
	 * if only one of them is updated.
	 */
	private String status;
	private String statusDescription;
	/**
	 * userId is a String, the same type as UserInfo's pid.
	 */
	private String userId;
	private String contactsName;
	private String contactsMobile;
	/**
	 * totalPrice and finalPrice are doubles with no enforced relation; any deduction between them
	 * is not computed here.
	 */
	private double totalPrice;
	private double finalPrice;
	/**
	 * The appointment bounds are raw strings; DateTimeUtil can reformat them only if they follow
	 * its server pattern.
	 */
	private String appointmentTimeStart;
	private String appointmentTimeEnd;
	/**
	 * Each address level keeps an int id and a String name; an unset id reads as 0 and an unset
	 * name as null.
	 */
	private int provinceId;
	private String provinceName;
	private int cityId;
	private String cityName;
	private int districtId;
	private String districtName;
	private int communityId;
	private String communityName;
	/**
	 * address is free text, separate from the structured levels above.
	 */
	private String address;
	/**
	 * pickupType, payType and requestOrigin are plain strings, and no value set into them is
	 * checked.
	 */
	private String pickupType;
	private String payType;
	private String requestOrigin;
	private String remark;
	/**
	 * clothNumber is stored as given and is not recomputed from firstOrderDetail or any list.
	 */
	private int clothNumber;
	private String createTime;
	/**
	 * Holds a single OrderDetailInfo; the list of lines is carried by OrderDetailResult.
	 */
	private OrderDetailInfo firstOrderDetail;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusDescription() {
		return statusDescription;
	}

	public void setStatusDescription(String statusDescription) {
		this.statusDescription = statusDescription;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getContactsName() {
		return contactsName;
	}

	public void setContactsName(String contactsName) {
		this.contactsName = contactsName;
	}

	public String getContactsMobile() {
		return contactsMobile;
	}

	public void setContactsMobile(String contactsMobile) {
		this.contactsMobile = contactsMobile;
	}

	public double getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}

	public double getFinalPrice() {
		return finalPrice;
	}

	public void setFinalPrice(double finalPrice) {
		this.finalPrice = finalPrice;
	}

	public String getAppointmentTimeStart() {
		return appointmentTimeStart;
	}

	public void setAppointmentTimeStart(String appointmentTimeStart) {
		this.appointmentTimeStart = appointmentTimeStart;
	}

	public String getAppointmentTimeEnd() {
		return appointmentTimeEnd;
	}

	public void setAppointmentTimeEnd(String appointmentTimeEnd) {
		this.appointmentTimeEnd = appointmentTimeEnd;
	}

	public int getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public int getDistrictId() {
		return districtId;
	}

	public void setDistrictId(int districtId) {
		this.districtId = districtId;
	}

	public String getDistrictName() {
		return districtName;
	}

	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}

	public int getCommunityId() {
		return communityId;
	}

	public void setCommunityId(int communityId) {
		this.communityId = communityId;
	}

	public String getCommunityName() {
		return communityName;
	}

	public void setCommunityName(String communityName) {
		this.communityName = communityName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPickupType() {
		return pickupType;
	}

	public void setPickupType(String pickupType) {
		this.pickupType = pickupType;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getRequestOrigin() {
		return requestOrigin;
	}

	public void setRequestOrigin(String requestOrigin) {
		this.requestOrigin = requestOrigin;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getClothNumber() {
		return clothNumber;
	}

	public void setClothNumber(int clothNumber) {
		this.clothNumber = clothNumber;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public OrderDetailInfo getFirstOrderDetail() {
		return firstOrderDetail;
	}

	public void setFirstOrderDetail(OrderDetailInfo firstOrderDetail) {
		this.firstOrderDetail = firstOrderDetail;
	}
}
