/*
 * Holds the server endpoints and the process-wide mutable state used across the app. Every
 * endpoint is WEB_URL plus a relative path. WEB_URL is read once from the paopao.web_url system
 * property, with a built-in fallback, so the property must be set before this class is first
 * loaded. HttpUtilsImpl sends all request data under PARAMETERS_KEY. The non-final fields are
 * filled at runtime: SharedPreferencesUtil.getData copies stored preferences into DEVICE_TOKEN,
 * latestUpdateTime, isFirstIntoApp and isGetCouponByInvite, and SharedPreferencesUtil reads
 * currentActivity to open its preferences file.
 */
package com.welvinia.paopao.util;

import android.app.Activity;

/**
 * All fields are static, so the mutable ones are shared by every screen and exist only for the
 * life of the process unless written back through SharedPreferencesUtil. The URL constants are
 * computed once during class initialisation, so changing the system property afterwards does not
 * change them. isFirstIntoApp starts as false here until SharedPreferencesUtil.getData runs, and
 * that method defaults it to true when nothing is stored.
 */
public class Constant {
	//接口请求根地址（系统属性 paopao.web_url 可指向其他服务器）
	public static final String WEB_URL = System.getProperty("paopao.web_url", "http://203.0.113.10:8080/paopao-server/");
	
	//首页banner
	public static final String HOME_BANNER = WEB_URL + "banner/getBanner";
	//衣服类型
	public static final String HOME_CLOTH = WEB_URL + "cloth/getAllCloth";
	//衣服是否更新
	public static final String HOME_CLOTH_CHECK = WEB_URL + "cloth/checkUpdateTime";
	//获取用户信息
	public static final String GET_USER_BY_ID = WEB_URL + "user/getUserById";
	//获取我的优惠券
	public static final String GET_MY_COUPON = WEB_URL + "coupon/getMyCoupon";
	//获取我的可用优惠券
	public static final String GET_MY_VALID_COUPON = WEB_URL + "coupon/getMyValidCoupon";
	//添加用户优惠券(分享得优惠券)
	public static final String ADD_COUPON_BY_SHARE = WEB_URL + "coupon/addCouponByShare";
	//添加用户优惠券(毅刮刮得优惠券)
	public static final String ADD_COUPON_BY_DRAW = WEB_URL + "coupon/addCouponByDraw";
	//添加用户优惠券(邀请得优惠券)
	public static final String ADD_COUPON_BY_INVITE = WEB_URL + "coupon/addCouponByInvite";
	//删除用户优惠券
	public static final String DELETE_USER_COUPON = WEB_URL + "coupon/deleteUserCoupon";
	//绑定洗衣卡
	public static final String BIND_WASH_CARD = WEB_URL + "washCard/bind";
	//获取验证码
	public static final String USER_GET_VERIFY_CODE = WEB_URL + "user/getVerifyCode";
	//绑定手机号码
	public static final String USER_BIND_MOBILE = WEB_URL + "user/bindMobile";
	//获取我的地址列表
	public static final String USER_GET_ADDRESS_LIST = WEB_URL + "userAddress/getAddressList";
	//删除地址
	public static final String USER_DELETE_ADDRESS = WEB_URL + "userAddress/deleteAddress";
	//添加地址
	public static final String USER_ADD_ADDRESS = WEB_URL + "userAddress/addAddress";
	//修改地址
	public static final String USER_UPDATE_ADDRESS = WEB_URL + "userAddress/updateAddress";
	//获得小区
	public static final String ADDRESS_GET_COMMUNITY_LIST = WEB_URL + "address/getCommunityList";
	//获得区域
	public static final String ADDRESS_GET_DISTRICT_LIST = WEB_URL + "address/getDistrictList";
	//预约下单
	public static final String ORDER_SUBMIT = WEB_URL + "order/submitOrderWithCoupon";
	//获取订单列表
	public static final String GET_ORDER_LIST = WEB_URL + "order/getOrderList";
	//获取订单详情
	public static final String GET_ORDER_DETAIL = WEB_URL + "order/getOrderDetail";
	//取消订单
	public static final String CANCEL_ORDER = WEB_URL + "order/cancelOrder";
	//删除订单
	public static final String DELETE_ORDER = WEB_URL + "order/deleteOrder";
	//支付宝签名
	public static final String ORDER_RSA_SIGN = WEB_URL + "order/getRSAStrWithCoupon";
	//获取物流信息
	public static final String GET_ORDER_TRACK = WEB_URL + "order/getOrderTrack";
	//提交反馈意见
	public static final String FEED_BACK = WEB_URL + "feedback/addFeedback";
	//检测版本更新
	public static final String CHECK_VERSION = WEB_URL + "app/getAppVersion";
	//接口请求数据键值
	public static final String PARAMETERS_KEY = "encodeStr";
	//设备号
	public static String DEVICE_TOKEN = "";
	//屏幕宽高
	public static Integer W, ScreenH;
	public static int H;
	//初始当前activity
	public static Activity currentActivity;
	//判断最近更新时间
	public static String latestUpdateTime = "";
	//判断是否是第一次进入应用
	public static boolean isFirstIntoApp;
	//判断是否通过邀请得过优惠券
	public static boolean isGetCouponByInvite = false;
	//分享效果－标题
	public static final String SHARE_DIALOG_TITLE = "付款成功! 分享到以下任意平台即可获得一张洗衣优惠券，还犹豫什么，赶紧分享吧...";
	//分享效果－内容
	public static final String SHARE_DIALOG_CONTENT = "泡泡洗衣，上门取送,72小时内送回。【要洗衣，用泡泡】";
	//分享－下载地址
	public static final String SHARE_DOWNLOAD_ADDRESS = "  android下载地址：http://www.laundry.example/app_download/laundry.apk，ios下载地址：https://itunes.apple.com/us/app/laundry/id000000000?l=zh&ls=1&mt=8";
}
