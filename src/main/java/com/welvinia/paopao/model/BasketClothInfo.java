/*
 * Holds one cloth entry in the basket: the same fields as ClothInfo, with number in place of rank,
 * all behind plain accessors.
 */
package com.welvinia.paopao.model;

/**
 * 洗衣篮中的衣物
 */
public class BasketClothInfo {
	private int id;
	private String pid;
	private String name;
	/**
	 * price and discountPrice are independent doubles; nothing here ties one to the other or
	 * rounds them.
	 */
	private double price;
	private double discountPrice;
	private String imageUrl;
	private String clothDesc;
	/**
	 * number is accepted as given, with no lower or upper bound.
	 */
	private int number;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getClothDesc() {
		return clothDesc;
	}

	public void setClothDesc(String clothDesc) {
		this.clothDesc = clothDesc;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}
}
