/*
 * Credit deduction on an order: a rollback flag kept as a String, the int credit and its money
 * value as a double, none of them checked.
 */
package com.welvinia.paopao.model;

/**
 * 订单积分抵扣记录
 */
public class OrderScoreRecord {
	private String isRollback;
	private int credit;
	private double creditToMoney;

	public String getIsRollback() {
		return isRollback;
	}

	public void setIsRollback(String isRollback) {
		this.isRollback = isRollback;
	}

	public int getCredit() {
		return credit;
	}

	public void setCredit(int credit) {
		this.credit = credit;
	}

	public double getCreditToMoney() {
		return creditToMoney;
	}

	public void setCreditToMoney(double creditToMoney) {
		this.creditToMoney = creditToMoney;
	}
}
