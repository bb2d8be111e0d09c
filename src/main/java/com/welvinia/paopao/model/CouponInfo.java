/*
 * Describes a coupon: numeric pid, name, amount, a lower-limit amount and a usable time window.
 */
package com.welvinia.paopao.model;

/**
 * 优惠券
 */
public class CouponInfo {
	private int pid;
	private String couponName;
	/**
	 * amount and amountLowerLimit are stored independently, and no setter compares them.
	 */
	private double amount;
	private double amountLowerLimit;
	/**
	 * The window bounds stay raw strings; DateTimeUtil can parse them only in its yyyy-MM-dd
	 * HH:mm:ss pattern and treats anything else as unparseable.
	 */
	private String useTimeStart;
	private String useTimeEnd;

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getCouponName() {
		return couponName;
	}

	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public double getAmountLowerLimit() {
		return amountLowerLimit;
	}

	public void setAmountLowerLimit(double amountLowerLimit) {
		this.amountLowerLimit = amountLowerLimit;
	}

	public String getUseTimeStart() {
		return useTimeStart;
	}

	public void setUseTimeStart(String useTimeStart) {
		this.useTimeStart = useTimeStart;
	}

	public String getUseTimeEnd() {
		return useTimeEnd;
	}

	public void setUseTimeEnd(String useTimeEnd) {
		this.useTimeEnd = useTimeEnd;
	}
}
