/*
 * Bundles an order's detail: the list of order lines plus a coupon, a credit record and a
 * LaundryCard record, each of which may be left null.
 */
package com.welvinia.paopao.model;

import com.welvinia.paopao.ui.LaundryCard;

import java.util.List;

/**
 * 订单详情
 */
public class OrderDetailResult {
	/**
	 * The setter stores the given list itself and the getter returns that same list, so changes
	 * made on either side are shared.
	 */
	private List<OrderDetailInfo> orderDetailList;
	private CouponInfo couponDTO;
	private OrderScoreRecord creditRecord;
	private LaundryCard washCardRecord;

	public List<OrderDetailInfo> getOrderDetailList() {
		return orderDetailList;
	}

	public void setOrderDetailList(List<OrderDetailInfo> orderDetailList) {
		this.orderDetailList = orderDetailList;
	}

	public CouponInfo getCouponDTO() {
		return couponDTO;
	}

	public void setCouponDTO(CouponInfo couponDTO) {
		this.couponDTO = couponDTO;
	}

	public OrderScoreRecord getCreditRecord() {
		return creditRecord;
	}

	public void setCreditRecord(OrderScoreRecord creditRecord) {
		this.creditRecord = creditRecord;
	}

	public LaundryCard getWashCardRecord() {
		return washCardRecord;
	}

	public void setWashCardRecord(LaundryCard washCardRecord) {
		this.washCardRecord = washCardRecord;
	}
}
