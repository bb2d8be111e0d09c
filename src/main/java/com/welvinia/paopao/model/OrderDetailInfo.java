/*
 * One order line: the cloth's id and name, an int account and two double prices, with plain
 * accessors.
 */
package com.welvinia.paopao.model;

/**
 * 订单明细
 */
public class OrderDetailInfo {
	/**
	 * clothId is a String, the same type as the pid of ClothInfo.
	 */
	private String clothId;
	private String clothName;
	private int account;
	private double price;
	/**
	 * discountPrice is stored apart from price, and nothing derives one from the other.
	 */
	private double discountPrice;

	public String getClothId() {
		return clothId;
	}

	public void setClothId(String clothId) {
		this.clothId = clothId;
	}

	public String getClothName() {
		return clothName;
	}

	public void setClothName(String clothName) {
		this.clothName = clothName;
	}

	public int getAccount() {
		return account;
	}

	public void setAccount(int account) {
		this.account = account;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getDiscountPrice() {
		return discountPrice;
	}

	public void setDiscountPrice(double discountPrice) {
		this.discountPrice = discountPrice;
	}
}
