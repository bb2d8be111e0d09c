/*
 * Wash-card deduction on an order, as held by OrderDetailResult: a rollback flag kept as a String
 * and the amount used as a double.
 */
package com.welvinia.paopao.ui;

/**
 * 订单洗衣卡抵扣记录
 */
public class LaundryCard {
	private String isRollback;
	private double usedWashCardAmount;

	public String getIsRollback() {
		return isRollback;
	}

	public void setIsRollback(String isRollback) {
		this.isRollback = isRollback;
	}

	public double getUsedWashCardAmount() {
		return usedWashCardAmount;
	}

	public void setUsedWashCardAmount(double usedWashCardAmount) {
		this.usedWashCardAmount = usedWashCardAmount;
	}
}
