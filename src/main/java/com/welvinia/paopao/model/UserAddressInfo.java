/*
 * A user's saved address: ids, contact name and mobile, the same four id and name levels as
 * OrderInfo, a free-text address and a selection flag, all behind plain accessors.
 */
package com.welvinia.paopao.model;

/**
 * 用户地址
 */
public class UserAddressInfo {
	private int id;
	private String pid;
	/**
	 * userId is a String, the same type as OrderInfo's userId and UserInfo's pid.
	 */
	private String userId;
	private String contactsName;
	/**
	 * contactsMobile is not validated here; Utils.checkPhoneNum is the shown check for such
	 * numbers.
	 */
	private String contactsMobile;
	/**
	 * Each level pairs an int id with a String name; an unset id reads as 0, an unset name as
	 * null, and nothing keeps a pair consistent.
	 */
	private int provinceId;
	private String provinceName;
	private int cityId;
	private String cityName;
	private int districtId;
	private String districtName;
	private int communityId;
	private String communityName;
	private String address;
	/**
	 * isSelected is an int exposed as getSelected and setSelected, and any value is accepted, not
	 * only 0 or 1.
	 */
	private int isSelected;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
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

	public int getSelected() {
		return isSelected;
	}

	public void setSelected(int isSelected) {
		this.isSelected = isSelected;
	}
}
