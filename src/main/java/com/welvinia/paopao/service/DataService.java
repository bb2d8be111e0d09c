/*
 * Builds the request parameter strings for the client's server calls: profile, verification code,
 * address, order, coupon and wash-card requests. Every method works the same way. It creates a
 * fresh ParameterUtil, adds named values to it, and returns par.getParamters(). No state is shared
 * between calls, so the methods can be called in any order. Most add their arguments as flat named
 * values. bindMobile and orderSubmit also nest org.json objects or arrays under a single parameter
 * name.
 */
package com.welvinia.paopao.service;

import com.welvinia.paopao.model.OrderDetailInfo;
import com.welvinia.paopao.model.OrderInfo;
import com.welvinia.paopao.model.UserAddressInfo;
import com.welvinia.paopao.util.ParameterUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据参数服务工具类
 * 
 */
public class DataService {

	/**
	 * 协议版本号检查
	 * 
	 * @param latestUpdateTime
	 * @return
	 */
	public static String checkUpdateTime(String latestUpdateTime) {
		// Sends the client's latest update time under the name clientLatestUpdateTime; the string
		// is passed through as given.
		ParameterUtil par = new ParameterUtil();
		par.addParams("clientLatestUpdateTime", latestUpdateTime);

		return par.getParamters();
	}

	/**
	 * 获取验证码
	 * 
	 * @param mobile
	 *            手机号
	 * @return
	 */
	public static String getVerifyCode(String mobile) {
		ParameterUtil par = new ParameterUtil();
		par.addParams("mobile", mobile);

		return par.getParamters();
	}

	/**
	 * 绑定手机，并登陆
	 * 
	 * @param smsCode
	 *            验证码
	 * @param mobile
	 *            手机号
	 * @return
	 */
	public static String bindMobile(String smsCode, String mobile,
			String deviceToken) throws JSONException {
		// The SMS code goes in as a top-level parameter, while the mobile number and device
		// details are grouped into one nested "user" object.
		ParameterUtil par = new ParameterUtil();
		par.addParams("smsCode", smsCode);

		JSONObject user = new JSONObject();
		user.put("mobile", mobile);
		user.put("deviceToken", deviceToken);
		// Every bind request reports the same fixed deviceType value, whatever device makes the
		// call.
		user.put("deviceType", "01");

		// The whole JSONObject is handed to addParams as one value, so the three user fields
		// travel together under "user".
		par.addParams("user", user);

		return par.getParamters();
	}

	/**
	 * 查询地区信息
	 * 
	 * @param cityId
	 *            城市id
	 * @return
	 */
	public static String getDistrict(int cityId) {
		ParameterUtil par = new ParameterUtil();
		// Which parameter name is used selects the level: cityId here yields districts, and
		// getCommunity sends districtId to yield communities.
		par.addParams("cityId", cityId);

		return par.getParamters();
	}

	/**
	 * 查询小区信息
	 * 
	 * @param districtId
	 *            地区id
	 * @return
	 */
	public static String getCommunity(int districtId) {
		ParameterUtil par = new ParameterUtil();
		par.addParams("districtId", districtId);

		return par.getParamters();
	}

	/**
	 * 添加地址
	 * 
	 * @param uai
	 *            地址信息
	 *            {pid:服务器返回pid,userId:用户id,contactsName:
	 *            联系人,contactsMobile:联系手机号,districtId:地址id,districtName:地址
	 *            名称,communityId:小区id,communityName:小区地址,address:详细地址}
	 * @return
	 */
	public static String addAddress(UserAddressInfo uai) {
		// Each address field is copied one to one into a flat parameter with the same name as its
		// getter, pid and userId included; nothing is checked or left out here.
		ParameterUtil par = new ParameterUtil();
		par.addParams("pid", uai.getPid());
		par.addParams("userId", uai.getUserId());
		par.addParams("contactsName", uai.getContactsName());
		par.addParams("contactsMobile", uai.getContactsMobile());
		par.addParams("districtId", uai.getDistrictId());
		par.addParams("districtName", uai.getDistrictName());
		par.addParams("communityId", uai.getCommunityId());
		par.addParams("communityName", uai.getCommunityName());
		par.addParams("address", uai.getAddress());

		return par.getParamters();
	}

	/**
	 * 查询地址列表
	 * 
	 * @param userId
	 *            用户id
	 * @return
	 */
	public static String getAddressList(int userId) {
		ParameterUtil par = new ParameterUtil();
		par.addParams("userId", userId);

		return par.getParamters();
	}

	/**
	 * 删除地址
	 * 
	 * @param userAddressId
	 *            地址id
	 * @return
	 */
	public static String deleteAddress(String userAddressId) {
		ParameterUtil par = new ParameterUtil();
		par.addParams("userAddressId", userAddressId);

		return par.getParamters();
	}

	/**
	 * 用户反馈
	 * 
	 * @param content
	 *            反馈内容
	 * @param mobile
	 *            手机号
	 * @return
	 */
	public static String feedback(String content, String mobile) {
		ParameterUtil par = new ParameterUtil();
		par.addParams("content", content);
		// The mobile number is optional. It is added only when it is non-null and non-empty, so
		// feedback("x", "") sends content alone.
		if (mobile != null && !mobile.equals("")) {
			par.addParams("mobile", mobile);
		}

		return par.getParamters();
	}

	/**
	 * 提交订单
	 * 
	 * @param osi
	 *            订单信息
	 * @param detailList
	 *            订单明细列表
	 * @param couponId
	 *            优惠券id
	 * @param useCredit
	 *            是否使用积分
	 * @param washCardAmount
	 *            使用洗涤金总额
	 * @return
	 */
	public static String orderSubmit(OrderInfo osi,
			List<OrderDetailInfo> detailList, int couponId, String useCredit,
			double washCardAmount) {
		// An order is sent as five parameters: the order header object, the array of detail lines,
		// the coupon id, the credit flag and the wash-card amount.
		ParameterUtil par = new ParameterUtil();

		JSONObject oi = new JSONObject();
		try {
			// With org.json, putting a null value removes the key, so any getter that returns null
			// leaves that field out of orderInfo.
			oi.put("userId", osi.getUserId());
			oi.put("contactsName", osi.getContactsName());
			oi.put("contactsMobile", osi.getContactsMobile());
			oi.put("totalPrice", osi.getTotalPrice());
			oi.put("finalPrice", osi.getFinalPrice());
			oi.put("appointmentTimeStart", osi.getAppointmentTimeStart());
			oi.put("appointmentTimeEnd", osi.getAppointmentTimeEnd());
			oi.put("provinceId", osi.getProvinceId());
			oi.put("provinceName", osi.getProvinceName());
			oi.put("cityId", osi.getCityId());
			oi.put("cityName", osi.getCityName());
			oi.put("districtId", osi.getDistrictId());
			oi.put("districtName", osi.getDistrictName());
			oi.put("communityId", osi.getCommunityId());
			oi.put("communityName", osi.getCommunityName());
			oi.put("address", osi.getAddress());
			oi.put("pickupType", osi.getPickupType());
			oi.put("payType", osi.getPayType());
			oi.put("requestOrigin", osi.getRequestOrigin());
			oi.put("remark", osi.getRemark());
			oi.put("clothNumber", osi.getClothNumber());

			JSONArray ja = new JSONArray();

			// One JSON object is added per detail line, in list order. An empty list gives an
			// empty array, and detailList must not be null or the loop throws.
			for (OrderDetailInfo osdi : detailList) {
				JSONObject jo = new JSONObject();
				jo.put("clothId", osdi.getClothId());
				jo.put("clothName", osdi.getClothName());
				jo.put("account", osdi.getAccount());
				jo.put("price", osdi.getPrice());
				jo.put("discountPrice", osdi.getDiscountPrice());

				ja.put(jo);
			}

			// All addParams calls come after the JSON is fully built. If a put fails earlier, none
			// of the order's values reach par.
			par.addParams("orderInfo", oi);
			par.addParams("orderDetailList", ja);
			// The couponId argument is sent under the name userCouponId.
			par.addParams("userCouponId", couponId);
			par.addParams("useCredit", useCredit);
			par.addParams("washCardAmount", washCardAmount);
		} catch (JSONException e) {
			// A JSONException is only printed. The method still returns par.getParamters(),
			// holding whatever had been added before the failure.
			e.printStackTrace();
		}

		return par.getParamters();
	}

	/**
	 * 分页查询订单列表，每页10条
	 * 
	 * @param userId
	 *            用户id
	 * @param pointer
	 *            指针
	 * @param type
	 *            类型
	 * @return
	 */
	public static String getOrderList(int userId, int pointer, String type) {
		ParameterUtil par = new ParameterUtil();
		par.addParams("userId", userId);
		// The page size is fixed at 10 for every order-list request. The pointer and type are
		// passed through unchanged.
		par.addParams("pageSize", 10);
		par.addParams("pointer", pointer);
		par.addParams("type", type);

		return par.getParamters();
	}

	/**
	 * 查询订单流程
	 * 
	 * @param orderId
	 *            订单id
	 * @return
	 */
	public static String getFlowList(int orderId) {
		ParameterUtil par = new ParameterUtil();
		par.addParams("orderId", orderId);

		return par.getParamters();
	}

	/**
	 * 查询订单详情
	 * 
	 * @param orderId
	 *            订单id
	 * @return
	 */
	public static String getOrderDetail(int orderId) {
		ParameterUtil par = new ParameterUtil();
		par.addParams("orderId", orderId);

		return par.getParamters();
	}

	/**
	 * 取消订单
	 * 
	 * @param orderId
	 *            订单id
	 * @return
	 */
	public static String cancelOrder(int orderId) {
		ParameterUtil par = new ParameterUtil();
		// Cancelling identifies the order by its numeric orderId, whereas signOrder sends the
		// orderNo string.
		par.addParams("orderId", orderId);

		return par.getParamters();
	}

	/**
	 * 确认订单
	 * 
	 * @param orderNo
	 *            订单号
	 * @return
	 */
	public static String signOrder(String orderNo) {
		ParameterUtil par = new ParameterUtil();
		par.addParams("orderNo", orderNo);

		return par.getParamters();
	}

	/**
	 * 根据userId查询用户个人信息
	 * 
	 * @param userId
	 *            用户id
	 * @return
	 */
	public static String getUserById(int userId) {
		ParameterUtil par = new ParameterUtil();
		par.addParams("userId", userId);

		return par.getParamters();
	}

	/**
	 * 根据邀请码领券
	 * 
	 * @param userId
	 *            用户id
	 * @param inviteCode
	 *            邀请码
	 * @return
	 */
	public static String addCouponByInvite(int userId, String inviteCode) {
		ParameterUtil par = new ParameterUtil();
		par.addParams("userId", userId);
		par.addParams("inviteCode", inviteCode);

		return par.getParamters();
	}

	/**
	 * 绑定洗涤卡
	 * 
	 * @param userId
	 *            用户id
	 * @param cardNo
	 *            卡号
	 * @return
	 */
	public static String bindWashCard(int userId, String cardNo) {
		ParameterUtil par = new ParameterUtil();
		par.addParams("userId", userId);
		par.addParams("cardNo", cardNo);

		return par.getParamters();
	}

	/**
	 * 分享领券
	 * 
	 * @param userId
	 *            用户id
	 * @return
	 */
	public static String addCouponByShare(int userId) {

		ParameterUtil par = new ParameterUtil();
		par.addParams("userId", userId);

		return par.getParamters();
	}

	/**
	 * 抽奖领券
	 * 
	 * @param userId
	 *            用户id
	 * @param couponId
	 *            优惠券id
	 * @return
	 */
	public static String addCouponByDraw(int userId, String couponId) {
		ParameterUtil par = new ParameterUtil();
		par.addParams("userId", userId);
		par.addParams("couponId", couponId);

		return par.getParamters();
	}

	/**
	 * 查询我的优惠券
	 * 
	 * @param userId
	 *            用户id
	 * @param pointer
	 *            指针
	 * @param type
	 *            类型
	 * @return
	 */
	public static String getMyCoupon(int userId, int pointer, String type) {
		// Unlike getOrderList, no pageSize is sent here, only userId, pointer and type.
		ParameterUtil par = new ParameterUtil();
		par.addParams("userId", userId);
		par.addParams("pointer", pointer);
		par.addParams("type", type);

		return par.getParamters();
	}

	/**
	 * 删除优惠券
	 * 
	 * @param userCouponId
	 * @return
	 */
	public static String deleteUserCoupon(int userCouponId) {
		ParameterUtil par = new ParameterUtil();
		// The coupon is identified by userCouponId, the same name orderSubmit uses when an order
		// applies a coupon.
		par.addParams("userCouponId", userCouponId);

		return par.getParamters();
	}
}
