/*
 * Shows the items stored in the local basket with the chosen address and works out what the user
 * pays once an optional coupon, wash-card balance and credit are taken off the basket total.
 * onCreate loads the basket and computes the base total. onResume then reloads the user and
 * address and runs the card refresh before the score refresh, because the credit cap depends on
 * the card amount; both end by recomputing the payable total. Pressing pay with the agreement
 * ticked posts the order. On success the basket is cleared and the stored credit and card balance
 * are updated. Then MyAliPay starts, after a confirm dialog if the server's prices differ, or a
 * share dialog opens whose successful share requests a bonus coupon.
 */
package com.welvinia.paopao.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnLongClick;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.welvinia.paopao.BaseActivity;
import com.welvinia.paopao.R;
import com.welvinia.paopao.alipay.MyAliPay;
import com.welvinia.paopao.alipay.Result;
import com.welvinia.paopao.model.BasketClothInfo;
import com.welvinia.paopao.model.CouponInfo;
import com.welvinia.paopao.model.OrderDetailInfo;
import com.welvinia.paopao.model.OrderInfo;
import com.welvinia.paopao.model.UserAddressInfo;
import com.welvinia.paopao.service.DataService;
import com.welvinia.paopao.service.DbService;
import com.welvinia.paopao.util.BitmapHelp;
import com.welvinia.paopao.util.Constant;
import com.welvinia.paopao.util.DataUtil;
import com.welvinia.paopao.util.HttpUtilsImpl;
import com.welvinia.paopao.util.SharedPreferencesUtil;
import com.welvinia.paopao.util.Utils;
import com.welvinia.paopao.view.MyAgreeDialog;
import com.welvinia.paopao.view.MyConfirmDialog;
import com.welvinia.paopao.view.MyCouponDialog;
import com.welvinia.paopao.view.MyProgressDialog;
import com.welvinia.paopao.view.MyPromptDialog;
import com.welvinia.paopao.view.MyShareDialog;
import com.welvinia.paopao.view.ReboundScrollView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ConfirmOrder extends BaseActivity {

	@ViewInject(R.id.style_title_layout)
	private RelativeLayout style_title_layout;
	@ViewInject(R.id.style_title_back)
	private ImageView style_title_back;
	@ViewInject(R.id.style_title_txt)
	private TextView style_title_txt;

	@ViewInject(R.id.confirm_order_scrollview)
	private ReboundScrollView mScrollView;
	@ViewInject(R.id.confirm_order_listview)
	private ListView mListView;
	@ViewInject(R.id.confirm_order_receive_layout)
	private RelativeLayout confirm_order_receive_layout;
	@ViewInject(R.id.confirm_order_receive_name)
	private TextView confirm_order_receive_name;
	@ViewInject(R.id.confirm_order_receive_phone)
	private TextView confirm_order_receive_phone;
	@ViewInject(R.id.confirm_order_receive_address)
	private TextView confirm_order_receive_address;
	@ViewInject(R.id.confirm_order_remark)
	private EditText confirm_order_remark;
	@ViewInject(R.id.confirm_order_remark_line)
	private View confirm_order_remark_line;

	@ViewInject(R.id.confirm_order_total)
	private TextView confirm_order_total;
	@ViewInject(R.id.confirm_order_pay)
	private Button confirm_order_pay;

	@ViewInject(R.id.confirm_order_coupon_hint)
	private TextView confirm_order_coupon_hint;
	@ViewInject(R.id.confirm_order_coupon)
	private TextView confirm_order_coupon;
	@ViewInject(R.id.confirm_order_coupon_layout)
	private RelativeLayout confirm_order_coupon_layout;

	@ViewInject(R.id.confirm_order_score_hint)
	private TextView confirm_order_score_hint;
	@ViewInject(R.id.confirm_order_score)
	private TextView confirm_order_score;
	@ViewInject(R.id.confirm_order_score_check)
	private ImageView confirm_order_score_check;
	@ViewInject(R.id.confirm_order_score_layout)
	private RelativeLayout confirm_order_score_layout;

	@ViewInject(R.id.confirm_order_card_hint)
	private TextView confirm_order_card_hint;
	@ViewInject(R.id.confirm_order_card)
	private TextView confirm_order_card;
	@ViewInject(R.id.confirm_order_card_check)
	private ImageView confirm_order_card_check;
	@ViewInject(R.id.confirm_order_card_layout)
	private RelativeLayout confirm_order_card_layout;

	@ViewInject(R.id.confirm_order_agreement_layout)
	private RelativeLayout confirm_order_agreement_layout;
	@ViewInject(R.id.confirm_order_agreement_ck)
	private CheckBox checkBox;

	@ViewInject(R.id.confirm_order_agreement)
	private TextView agreement;

	@ViewInject(R.id.confirm_order_information_txt_layout)
	private RelativeLayout confirm_order_information_txt_layout;
	@ViewInject(R.id.confirm_order_information)
	private TextView confirm_order_information;
	@ViewInject(R.id.confirm_order_receive_tip)
	private TextView confirm_order_receive_tip;


	/**
	 * Ties couponClick's startActivityForResult to the check in onActivityResult; any other
	 * request code coming back is ignored.
	 */
	private final int REQUEST_CODE = 13;
	/**
	 * Credit points per currency unit: refreshUserScore divides the user's credit by this, so 1250
	 * credit is worth 1250/500 = 2.5.
	 */
	private final int RATIO = 500 ;
	/**
	 * "Y"/"N" flag toggled by scoreClick; the string itself is passed to DataService.orderSubmit,
	 * while scoreAmount only affects the displayed total.
	 */
	private String useScore = "N";
	/**
	 * Credit deduction capped by refreshUserScore; refreshTotalPrice subtracts it only while
	 * useScore is "Y".
	 */
	private double scoreAmount = 0;
	/**
	 * "Y"/"N" flag toggled by cardClick; it decides whether cardAmount is subtracted from the
	 * total and sent with the order.
	 */
	private String useCard = "N";
	/**
	 * Wash-card deduction capped by refreshUserCard at the smaller of the balance and the total
	 * after the coupon.
	 */
	private double cardAmount = 0;
	/**
	 * 0 means no coupon; set from the SelectCoupon result and reset by a long press on the coupon
	 * row.
	 */
	private int couponId = 0;
	private double couponAmount = 0;
	/**
	 * Sum of discount price times quantity over the basket, rounded to two decimals by countTotal;
	 * sent as the order's total price.
	 */
	private double realTotalPrice;
	/**
	 * Payable amount after all active deductions, floored at 0 by refreshTotalPrice; sent as the
	 * final price and compared with the server's payPrice.
	 */
	private double totalPrice;

	private BitmapUtils bitmapUtils;
	private List<BasketClothInfo> basketCloths;
	private UserAddressInfo mAddress;
	private OrderItemAdapter adapter;
	private MyCouponDialog mCouponDialog;
	private MyConfirmDialog myConfirmDialog;
	private MyShareDialog mShareDialog;
	private MyProgressDialog mProgressDialog;
	private MyPromptDialog promptDialog;
	private MyAgreeDialog agreeDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_order);
		ViewUtils.inject(this);
		PushAgent.getInstance(this).onAppStart();
		// 获取复选框选中
		int flag = SharedPreferencesUtil.getIntData("checkBox");
		Log.i("PaoPao", "flag-----" + flag);
		if (flag == 1) {
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}
		// init must run before getData, because getData can call exit when the basket is empty,
		// and the views must already be set up by then.
		init();
		getData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ConfirmOrder");
		MobclickAgent.onResume(this);
		// The user is reloaded here rather than in onCreate, so a login started from this page
		// (couponClick, scoreClick, cardClick) is picked up on return.
		mUser = DbService.getUser(this);
		// Card before score: refreshUserScore reads cardAmount and useCard, which refreshUserCard
		// may have just changed. Because onActivityResult runs before onResume, a coupon chosen on
		// SelectCoupon is also priced in by these two refreshes.
		refreshUserCard();
		refreshUserScore();
		// 获取默认地址
		mAddress = DbService.getUsedAddress(this);
		if (mAddress != null) {
			confirm_order_receive_name.setText(mAddress.getContactsName());
			confirm_order_receive_phone.setText(mAddress.getContactsMobile());
			confirm_order_receive_address.setText(mAddress.getDistrictName()
					+ mAddress.getCommunityName() + mAddress.getAddress());
			confirm_order_receive_address.setTextColor(Color
					.parseColor(getString(R.color.my_black_60)));
		} else {
			confirm_order_receive_name.setText("");
			confirm_order_receive_phone.setText("");
			confirm_order_receive_address.setText("点击添加");
			confirm_order_receive_address.setTextColor(Color
					.parseColor(getString(R.color.btn_color_yellow)));
		}
		// ...设置滚动条位置（必须在scrollview加载完全后设置，否者无效）
		confirm_order_total.post(new Runnable() {
			@Override
			public void run() {
				mScrollView.scrollTo(0, 0);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ConfirmOrder");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
			String json = data.getStringExtra("data");
			// The coupon comes back as a JSON string extra "data"; the total is not recomputed
			// here, since the onResume refreshes that follow do it.
			CouponInfo coupon = JSON.parseObject(json, CouponInfo.class);
			if (coupon != null) {
				couponId = coupon.getPid();
				couponAmount = coupon.getAmount();
				confirm_order_coupon_hint.setText(coupon.getCouponName());//...优惠券名称
				confirm_order_coupon.setText("-￥" + couponAmount);
			}
		}
	}

	private void init() {
		bitmapUtils = BitmapHelp.getInstance()
				.getBitmapUtils(getApplicationContext());
		style_title_txt.setText("确认订单");
		// ...设置跑马灯
		confirm_order_score_hint.setSelected(true);
		initView();
	}

	private void initView() {
		// Sizes are fractions of Constant.W and Constant.H, so the layout scales with those
		// values: the title and each option row are H/11 tall and sit H/11/16 apart (H/11/4 before
		// the information row).
		Utils.initView(style_title_layout, LayoutParams.MATCH_PARENT,
				Constant.H / 11, 0, 0, 0, 0);
		// The scroll view takes 20/22 of the width with a W/22 offset.
		Utils.initView(mScrollView, Constant.W * 20 / 22, Constant.H * 9 / 11,
				Constant.W / 22, 0, 0, 0);
		Utils.initView(confirm_order_receive_tip,
				LayoutParams.MATCH_PARENT, Constant.H / 11, 0,
				Constant.H / 44, 0, 0);
		Utils.initView(confirm_order_receive_layout,
				LayoutParams.MATCH_PARENT, Constant.H*6 / 44, 0,
				0, 0, 0);
		Utils.initView(confirm_order_remark, LayoutParams.MATCH_PARENT,
				Constant.H / 15, 0, 0, 0, 0);
		Utils.initView(confirm_order_remark_line,
				LayoutParams.MATCH_PARENT, 1, 0, 5, 0, 10);
		Utils.initView(confirm_order_coupon_layout,
				LayoutParams.MATCH_PARENT, Constant.H / 11, 0,
				Constant.H / 11 / 16, 0, 0);
		Utils.initView(confirm_order_score_layout,
				LayoutParams.MATCH_PARENT, Constant.H / 11, 0,
				Constant.H / 11 / 16, 0, 0);
		Utils.initView(confirm_order_card_layout, LayoutParams.MATCH_PARENT,
				Constant.H / 11, 0, Constant.H / 11 / 16, 0, 0);
		Utils.initView(confirm_order_agreement_layout,
				LayoutParams.MATCH_PARENT, Constant.H / 11, 0,
				Constant.H / 11 / 16, 0, 0);

		Utils.initView(confirm_order_information_txt_layout,
				LayoutParams.MATCH_PARENT, Constant.H / 11, 0,
				Constant.H / 11 / 4, 0, 0);
	}

	@OnClick(R.id.style_title_back)
	public void backClick(View view) {
		exit(true);
	}

	// ...用户条款
	@OnClick(R.id.confirm_order_agreement)
	public void userAgreement(View view) {
		agreeDialog = new MyAgreeDialog(this);
		agreeDialog.show();
	}

	@OnClick(R.id.confirm_order_coupon_layout)
	public void couponClick(View v) {
		if (mUser == null) {
			Utils.showToast(this, "请先", "登录", "", Toast.LENGTH_SHORT);
			go2OtherPage(UserLogin.class);
		} else {
			Intent intent = new Intent(this, SelectCoupon.class);
			// Passes the undiscounted basket total, presumably so SelectCoupon can filter coupons
			// by spend.
			intent.putExtra("total", realTotalPrice);
			startActivityForResult(intent, REQUEST_CODE);
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
		}
	}

	/**
	 * Returning true consumes the long press, so the ordinary click that opens SelectCoupon does
	 * not also fire.
	 */
	@OnLongClick(R.id.confirm_order_coupon_layout)
	public boolean couponCancel(View view) {
		// Only does work when a coupon is applied. Removing it raises the amount left to cover, so
		// the card and credit caps are recomputed in the same cascade order as onResume.
		if (couponAmount > 0) {
			couponId = 0;//...不使用优惠券
			couponAmount = 0;
			confirm_order_coupon_hint.setText("优惠券");
			confirm_order_coupon.setText("点击使用");
			refreshTotalPrice();
			refreshUserCard();
			refreshUserScore();
		}
		return true;
	}

	@OnClick(R.id.confirm_order_score_layout)
	public void scoreClick(View v) {
		if (mUser == null) {
			Utils.showToast(this, "请先", "登录", "", Toast.LENGTH_SHORT);
			go2OtherPage(UserLogin.class);
		} else if (mUser.getCredit() > 0) {
			if (useScore.equals("Y")) {
				useScore = "N";
				confirm_order_score_check
						.setImageResource(R.drawable.btn_checed_n);
				refreshTotalPrice();
			} else {
				useScore = "Y";
				confirm_order_score_check
						.setImageResource(R.drawable.btn_checed_y);
				refreshTotalPrice();
			}
		}
	}

	@OnClick(R.id.confirm_order_card_layout)
	public void cardClick(View v) {
		if (mUser == null) {
			Utils.showToast(this, "请先", "登录", "", Toast.LENGTH_SHORT);
			go2OtherPage(UserLogin.class);
		} else if (mUser.getWashCardBalance() > 0) {
			if (useCard.equals("Y")) {
				useCard = "N";
				confirm_order_card_check
						.setImageResource(R.drawable.btn_checed_n);
				refreshTotalPrice();
			} else {
				useCard = "Y";
				confirm_order_card_check
						.setImageResource(R.drawable.btn_checed_y);
				refreshTotalPrice();
			}
			// Switching the card on or off changes how much is left for credit to cover, so the
			// credit cap and label are recomputed, which also refreshes the total again.
			refreshUserScore();
		}
	}

	@OnClick({R.id.confirm_order_receive_layout,
			R.id.confirm_order_receive_tip })
	public void addressClick(View v) {
		checkIsLogin(MyAddress.class);
	}

	// ...点击同意用户协议
	@OnClick(R.id.confirm_order_agreement_ck)
	public void checkBoxClick(View v) {
		// Saved immediately on each tap so the choice survives the next visit to this page;
		// onCreate reads the same key.
		SharedPreferencesUtil.setParameter("checkBox", checkBox.isChecked() ? 1 : 0);
		int checkBoxFlag = SharedPreferencesUtil.getIntData("checkBox");
		Log.i("PaoPao", "true-----" + checkBoxFlag);
	}

	@OnClick(R.id.confirm_order_pay)
	public void payClick(View view) {
		// Orders are only submitted with the agreement ticked; otherwise a prompt opens, and its
		// button (listener) merely closes it.
		if (!checkBox.isChecked()) {
			// 显示提示
			promptDialog = new MyPromptDialog(this, "温馨提示",
					"亲~不好意思哦，下单前请查看勾选用户协议哟，么么哒。", listener);
			promptDialog.show();
		} else {
			submit();
		}
	}

	public void getData() {
		// An empty or null basket means there is nothing to confirm, so the page shows a toast and
		// exits instead of building the list.
		List<BasketClothInfo> data = DbService.getAllBasketCloth(this);
		if (data != null && data.size() > 0) {
			basketCloths = data;
			adapter = new OrderItemAdapter();
			mListView.setAdapter(adapter);
			// Called after setAdapter, so the adapter's rows exist when the list height is set
			// from them.
			Utils.setListViewHeightBasedOnChildren(mListView);
			// countTotal must precede refreshTotalPrice, which starts from realTotalPrice. At this
			// point no user is loaded yet, so both deductions are still zero.
			countTotal();
			refreshTotalPrice();
		} else {
			Utils.showToast(this, "洗衣篮", "暂无数据", "", Toast.LENGTH_SHORT);
			// 返回到上一级菜单
			exit(true);
		}
	}

	/**
	 * 获取用户洗衣卡余额
	 * 
	 * */
	private void refreshUserCard() {
		// Caps the card deduction at what remains after the coupon. Example: total 50, coupon 10,
		// leaves 40, so a balance of 60 gives cardAmount 40, and a balance of 25 gives 25. With no
		// user or no balance, the row is hidden and useCard is forced to "N", so a stale amount is
		// never subtracted.
		if (mUser != null) {
			double cardValue = mUser.getWashCardBalance();
			if (cardValue > 0) {
				double payPrice;
				if (couponAmount > 0) {
					payPrice = realTotalPrice - couponAmount;
				} else {
					payPrice = realTotalPrice;
				}
				// 格式化小数
				DecimalFormat df = new DecimalFormat("#0.00");
				// 高精度下的格式化方法
				payPrice = Double.parseDouble(df.format(payPrice));
				if (cardValue <= payPrice) {
					confirm_order_card_hint.setText("可用洗衣卡抵用");
					confirm_order_card.setText("-￥" + cardValue);
					cardAmount = cardValue;
				} else {
					confirm_order_card_hint.setText("可用洗衣卡抵用");
					confirm_order_card.setText("-￥" + payPrice);
					cardAmount = payPrice;
				}
				confirm_order_card_check.setVisibility(View.VISIBLE);
				confirm_order_card_layout.setVisibility(View.VISIBLE);
			} else {
				useCard = "N";
				confirm_order_card_layout.setVisibility(View.GONE);
				confirm_order_card_hint.setText("洗衣卡余额:0");
				confirm_order_card.setText("");
				confirm_order_card_check.setVisibility(View.GONE);
			}
			refreshTotalPrice();
		} else {
			useCard = "N";
			confirm_order_card_layout.setVisibility(View.GONE);
			confirm_order_card_hint.setText("登录后可用洗衣卡");
			confirm_order_card.setText("点击登录");
			confirm_order_card_check.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取用户积分
	 * 
	 * */
	private void refreshUserScore() {
		// 格式化小数
		DecimalFormat df = new DecimalFormat("#0.00");
		// Coupon plus applied card amount; if that already covers the whole total, there is
		// nothing left for credit, and the else branch hides the row and resets useScore, reusing
		// the logged-out texts.
		double couponCardAmount = couponAmount + (useCard.equals("Y") ? cardAmount : 0);
		couponCardAmount = Double.parseDouble(df.format(couponCardAmount));
		if (mUser != null && couponCardAmount < realTotalPrice) {
			int score = mUser.getCredit();
			if (score > 0) {
				// Converts credit to money at RATIO, then caps it at what remains after the coupon
				// and applied card. Example: 1250 credit gives 2.5; with 15 left, scoreAmount is
				// 2.5; with 1.2 left, scoreAmount is 1.2 and the hint shows (int)(1.2*500) = 600
				// points.
				double discount = score / (double) RATIO;
				// 高精度下的格式化方法
				discount = Double.parseDouble(df.format(discount));
				double payPrice;
				if (couponAmount > 0) {
					payPrice = realTotalPrice - couponAmount;
				} else {
					payPrice = realTotalPrice;
				}
				if (useCard.equals("Y")) {
					payPrice = payPrice - cardAmount;
				}
				// 高精度下的格式化方法
				payPrice = Double.parseDouble(df.format(payPrice));
				if (discount <= payPrice) {
					confirm_order_score_hint.setText("可用" + score + "积分抵用"
							+ discount + "元");
					confirm_order_score.setText("-￥" + discount);
					scoreAmount = discount;
				} else {
					// 只用抵完应付金额所需的积分
					int neededScore = (int) (payPrice * RATIO);
					confirm_order_score_hint.setText("可用" + neededScore + "积分抵用"
							+ payPrice + "元");
					confirm_order_score.setText("-￥" + payPrice);
					scoreAmount = payPrice;
				}
				confirm_order_score_check.setVisibility(View.VISIBLE);
				confirm_order_score_layout.setVisibility(View.VISIBLE);
			} else {
				useScore = "N";
				confirm_order_score_layout.setVisibility(View.GONE);
				confirm_order_score_hint.setText("暂无积分");
				confirm_order_score.setText("");
				confirm_order_score_check.setVisibility(View.GONE);
			}
			refreshTotalPrice();
		} else {
			useScore = "N";
			confirm_order_score_layout.setVisibility(View.GONE);
			confirm_order_score_hint.setText("登录后可用积分抵扣");
			confirm_order_score.setText("点击登录");
			confirm_order_score_check.setVisibility(View.GONE);
		}
	}

	private void countTotal() {
		double temp = 0;
		for (BasketClothInfo info : basketCloths) {
			// Uses the discount price, not the list price, so the total matches the price shown on
			// each row.
			temp += info.getDiscountPrice() * info.getNumber();
		}
		// 格式化小数
		DecimalFormat df = new DecimalFormat("#0.00");
		realTotalPrice = Double.parseDouble(df.format(temp));
	}

	/**
	 * Subtracts each active deduction in turn, then rounds. Example: 50 - coupon 10 - card 25 -
	 * credit 2.5 = 12.5. Because each cap is computed separately, the sum can go below zero;
	 * anything not above 0 is shown and stored as 0.00.
	 */
	private void refreshTotalPrice() {
		double payPrice = realTotalPrice;
		if (couponAmount > 0) {
			payPrice = payPrice - couponAmount;
		}
		if (useCard.equals("Y")) {
			payPrice = payPrice - cardAmount;
		}
		if (useScore.equals("Y")) {
			payPrice = payPrice - scoreAmount;
		}
		// 格式化小数
		DecimalFormat df = new DecimalFormat("#0.00");
		// 高精度下的格式化方法
		payPrice = Double.parseDouble(df.format(payPrice));
		if (payPrice > 0) {
			confirm_order_total.setText("￥" + payPrice);
			totalPrice = payPrice;
		} else {
			confirm_order_total.setText("￥0.00");
			totalPrice = 0.00;
		}
	}

	private void submit() {
		OrderInfo osi = new OrderInfo();
		// Without a user, the page goes to UserLogin and nothing is sent; without an address, only
		// a toast appears.
		if (mUser == null) {
			// 请求绑定
			go2OtherPage(UserLogin.class);
			Utils.showToast(this, "请先", "绑定", "手机号", Toast.LENGTH_SHORT);
		} else {
			osi.setUserId(mUser.getPid());
			if (mAddress == null) {
				Utils.showToast(this, "收货信息", "不能为空", "", Toast.LENGTH_SHORT);
			} else {
				osi.setContactsName(mAddress.getContactsName());
				osi.setContactsMobile(mAddress.getContactsMobile());
				osi.setProvinceId(mAddress.getProvinceId());
				osi.setProvinceName(mAddress.getProvinceName());
				osi.setCityId(mAddress.getCityId());
				osi.setCityName(mAddress.getCityName());
				osi.setDistrictId(mAddress.getDistrictId());
				osi.setDistrictName(mAddress.getDistrictName());
				osi.setCommunityId(mAddress.getCommunityId());
				osi.setCommunityName(mAddress.getCommunityName());
				osi.setAddress(mAddress.getAddress());
				osi.setAppointmentTimeStart("");//...上门时间
				osi.setAppointmentTimeEnd("");//...结束时间
				String remark = confirm_order_remark.getText().toString();
				// 需要根据是否使用优惠券/积分/洗衣卡决定是否传值
				osi.setTotalPrice(realTotalPrice);
				osi.setFinalPrice(totalPrice);
				osi.setPickupType("01");//...取送类型
				osi.setPayType("00");//支付方式（暂时支持支付宝）
				osi.setRequestOrigin("01");//...请求源
				osi.setRemark(remark);
				int clothNumber = 0;
				List<OrderDetailInfo> orderDetailList = new ArrayList<OrderDetailInfo>();
				// Each basket item becomes one detail line, and clothNumber sums the quantities,
				// so 2 shirts and 3 socks give 5.
				for (BasketClothInfo info : basketCloths) {
					OrderDetailInfo osdi = new OrderDetailInfo();
					osdi.setClothId(info.getPid());
					osdi.setClothName(info.getName());
					osdi.setAccount(info.getNumber());
					osdi.setPrice(info.getPrice());
					osdi.setDiscountPrice(info.getDiscountPrice());
					clothNumber = clothNumber + info.getNumber();
					orderDetailList.add(osdi);
				}
				osi.setClothNumber(clothNumber);
				// The card amount is sent only when the card is switched on; credit goes as the
				// useScore flag and the coupon as couponId (0 for none).
				double washCardAmount = 0;
				if (useCard.equals("Y")) {
					washCardAmount = cardAmount;
				}
				String par = DataService.orderSubmit(osi, orderDetailList, couponId,
						useScore, washCardAmount);
				HttpUtilsImpl http = new HttpUtilsImpl(par);
				http.sendPost(Constant.ORDER_SUBMIT,
						new RequestCallBack<String>() {
							@Override
							public void onStart() {
								super.onStart();
								// The dialog is created in onStart and dismissed in both onFailure
								// and onSuccess, so it closes however the request ends.
								mProgressDialog = new MyProgressDialog(
										ConfirmOrder.this, "正在生成订单...", false);
								mProgressDialog.show();
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								mProgressDialog.dismiss();
								Utils.showToast(ConfirmOrder.this, "很抱歉,",
										"提交失败", "", Toast.LENGTH_SHORT);
							}

							@Override
							public void onSuccess(ResponseInfo<String> response) {
								mProgressDialog.dismiss();
								String result = response.result;
								Log.i("PaoPao", "提交订单>>" + result);
								boolean isSuccess = DataUtil
										.checkIsSuccess(result);
								if (isSuccess) {
									// 清空购物篮数据
									DbService
											.clearBasketCloth(ConfirmOrder.this);
									// 返回数据
									double payPrice = Double.parseDouble(DataUtil
											.getData(result, "payPrice"));
									double currentPrice = Double.parseDouble(DataUtil
											.getData(result, "currentPrice"));
									String RSAInfo = DataUtil.getData(result,
											"RSAInfo");
									// 提交成功后返回user的积分和卡余额数量
									String leftCredit = DataUtil.getData(result,
											"leftCredit");
									// These fields are only applied when present and non-blank;
									// the user object is then written back through DbService so
									// other pages see the new credit and card balance.
									if (leftCredit != null
											&& !leftCredit.trim().equals("")) {// 表示有积分成功
										mUser.setCredit(Integer
												.parseInt(leftCredit));
										DbService.updateUserScore(
												ConfirmOrder.this, mUser);
									}

									String washCardBalance = DataUtil.getData(
											result, "washCardBalance");
									if (washCardBalance != null
											&& !washCardBalance.trim().equals(
													"")) {// 表示有洗衣卡成功
										mUser.setWashCardBalance(Double
												.parseDouble(washCardBalance));
										DbService.updateUserScore(
												ConfirmOrder.this, mUser);
									}
									// An empty RSAInfo means no payment step is started and the
									// share dialog opens straight away.
									if (RSAInfo != null && !RSAInfo.equals("")) {
										Log.i("PaoPao", "订单总价:"
												+ realTotalPrice
												+ "   当前总价："
												+ currentPrice);
										Log.i("PaoPao", "支付价格:" + totalPrice
												+ "   当前支付价格：" + payPrice);
										// Both prices must match exactly as doubles, which relies
										// on the values having been rounded the same way on both
										// sides; any difference asks the user to accept the
										// server's payPrice, and cancelling leads to goMyOrders.
										if (realTotalPrice == currentPrice
												&& totalPrice == payPrice) {
											MyAliPay alipay = new MyAliPay(
													ConfirmOrder.this, handler);
											alipay.pay(RSAInfo);
										} else {
											String content = "亲~~检测到支付金额有变化,您将会支付"
													+ payPrice + "元,确定要支付吗?";
											myConfirmDialog = new MyConfirmDialog(
													ConfirmOrder.this,
													"温馨提示", content,
													cancelClickListener,
													new ConfirmClickListener(
															RSAInfo));
											myConfirmDialog.show();
										}
									} else {
										// The share dialog is built once and reused here and in
										// handler, keeping the same snsListener and
										// cancelCallback.
										if (mShareDialog == null) {
											mShareDialog = new MyShareDialog(
													ConfirmOrder.this,
													Constant.SHARE_DIALOG_TITLE,
													Constant.SHARE_DIALOG_CONTENT,
													true, snsListener);
											mShareDialog
													.setCancelCallback(cancelCallback);
										}
										mShareDialog.show();
									}
								} else {
									Utils.showToast(ConfirmOrder.this, "很抱歉,",
											"提交失败", "", Toast.LENGTH_SHORT);
								}
							}
						});
			}
		}
	}

	/**
	 * Holds the signed payment string from the order response so that confirming the changed-price
	 * dialog can start MyAliPay with it.
	 */
	class ConfirmClickListener implements View.OnClickListener {
		private String RSAInfo;

		public ConfirmClickListener(String rSAInfo) {
			RSAInfo = rSAInfo;
		}

		@Override
		public void onClick(View view) {
			myConfirmDialog.dismiss();
			MyAliPay alipay = new MyAliPay(ConfirmOrder.this, handler);
			alipay.pay(RSAInfo);
		}

	}

	/**
	 * Receives MyAliPay's result on the UI thread. For SDK_PAY_FLAG, a result containing the
	 * resultStatus={9000} text opens the share dialog. Any other result shows its text as a toast,
	 * if it has any, and then goes to goMyOrders. What 2 shows is result.getResult(), as a long
	 * toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The Result is built before the switch from msg.obj, which is cast to String, so
			// every message sent here must carry a String.
			Result result = new Result((String) msg.obj);
			switch (msg.what) {
			case MyAliPay.SDK_PAY_FLAG:
				if (msg.obj.toString().contains("resultStatus={9000}")) {
					// 调出分享
					if (mShareDialog == null) {
						mShareDialog = new MyShareDialog(ConfirmOrder.this,
								Constant.SHARE_DIALOG_TITLE,
								Constant.SHARE_DIALOG_CONTENT,
								true, snsListener);
						mShareDialog.setCancelCallback(cancelCallback);
					}
					mShareDialog.show();
				} else {
					String status = result.getResult();
					if (status != null && !status.equals("")) {
						Utils.showToast(ConfirmOrder.this, "", status, "",
								Toast.LENGTH_SHORT);
					}
					// 返回我的订单界面
					goMyOrders();
				}
				break;
			case 2:
				Toast.makeText(ConfirmOrder.this, result.getResult(),
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	private View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 返回我的订单界面
			goMyOrders();
		}
	};

	private MyShareDialog.CancelCallback cancelCallback = new MyShareDialog.CancelCallback() {
		@Override
		public void cancelClick() {
			// 返回我的订单界面
			goMyOrders();
		}
	};
	/**
	 * Only a status code of 200 counts as a successful share; it closes the share dialog and
	 * requests the share coupon. Any other code shows a toast and leaves the dialog open for
	 * another try or a cancel.
	 */
	private SocializeListeners.SnsPostListener snsListener = new SocializeListeners.SnsPostListener() {

		@Override
		public void onStart() {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode,
				SocializeEntity entity) {
			if (eCode == 200) {
				mShareDialog.dismiss();
				addCouponByShare();
			} else {
				Utils.showToast(ConfirmOrder.this, "分享", "失败", "", Toast.LENGTH_SHORT);
			}
		}
	};

	private void addCouponByShare() {
		// The user's pid is parsed as an int here, although submit passes it through unchanged.
		String par = DataService.addCouponByShare(Integer.parseInt(mUser
				.getPid()));
		HttpUtilsImpl http = new HttpUtilsImpl(par);
		http.sendPost(Constant.ADD_COUPON_BY_SHARE,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						mProgressDialog = new MyProgressDialog(
								ConfirmOrder.this, "请稍候...", false);
						mProgressDialog.show();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mProgressDialog.dismiss();
						Utils.showToast(ConfirmOrder.this, "很抱歉,", "获取优惠券失败", "",
								Toast.LENGTH_SHORT);
						// 返回我的订单界面
						goMyOrders();
					}

					// Each failure path (HTTP error, rejected response, no coupon in the data)
					// shows a toast and goes to goMyOrders. Only a parsed coupon shows
					// MyCouponDialog, whose button leads to goMyCoupons through
					// couponShowListener.
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						mProgressDialog.dismiss();
						String result = response.result;
						Log.i("PaoPao", "分享成功获取优惠券>>" + result);
						boolean isSuccess = DataUtil.checkIsSuccess(result);
						if (isSuccess) {
							String json = DataUtil.getData(result, "userCoupon");
							CouponInfo coupon = JSON.parseObject(json,
									CouponInfo.class);
							if (coupon != null) {
								String name = coupon.getCouponName();
								String amount = "￥" + coupon.getAmount();
								String dateStart = coupon.getUseTimeStart();
								String dateEnd = coupon.getUseTimeEnd();

								mCouponDialog = new MyCouponDialog(
										ConfirmOrder.this, name, amount,
										dateStart, dateEnd, couponShowListener);
								mCouponDialog.show();
							} else {
								Utils.showToast(ConfirmOrder.this, "很抱歉,",
										"获取优惠券失败", "", Toast.LENGTH_SHORT);
								// 返回我的订单界面
								goMyOrders();
							}
						} else {
							Utils.showToast(ConfirmOrder.this, "很抱歉,",
									"获取优惠券失败", "", Toast.LENGTH_SHORT);
							// 返回我的订单界面
							goMyOrders();
						}
					}
				});
	}

	private View.OnClickListener couponShowListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 关闭弹出框
			mCouponDialog.dismiss();
			// 跳转至优惠券页面
			goMyCoupons();
		}
	};

	/**
	 * Opens the target page and then calls exit(true); every end of the pay-and-share flow passes
	 * through this or goMyCoupons.
	 */
	private void goMyOrders() {
		go2OtherPage(MyOrders.class);
		exit(true);
	}

	private void goMyCoupons() {
		go2OtherPage(MyCoupon.class);
		exit(true);
	}

	/**
	 * Row views are bound by ViewUtils.inject on the inflated row, so the field ids must exist in
	 * style_confirm_order_item.
	 */
	static class ViewHolder {
		@ViewInject(R.id.confirm_order_item_layout)
		LinearLayout layout;
		@ViewInject(R.id.confirm_order_item_icon)
		ImageView icon;
		@ViewInject(R.id.confirm_order_item_description)
		TextView description;
		@ViewInject(R.id.confirm_order_item_name)
		TextView name;
		@ViewInject(R.id.confirm_order_item_num)
		TextView num;
		@ViewInject(R.id.confirm_order_item_price)
		TextView price;
		@ViewInject(R.id.confirm_order_item_line)
		View line;
	}

	/**
	 * Reads basketCloths directly, so it must only be attached after getData has set a non-empty
	 * list.
	 */
	class OrderItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return basketCloths.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			// Recycled rows reuse the holder stored in the view tag; only new rows are inflated
			// and injected.
			if (view == null) {
				view = getLayoutInflater().inflate(
						R.layout.style_confirm_order_item, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			BasketClothInfo info = basketCloths.get(position);
			holder.name.setText(info.getName());
			holder.price.setText("￥" + info.getDiscountPrice());
			holder.num.setText(" x" + info.getNumber());
			holder.description.setText(info.getClothDesc());
			// bitmapUtils comes from init, which onCreate runs before getData creates this
			// adapter.
			bitmapUtils.display(holder.icon, info.getImageUrl());

			// The divider is hidden on the last row only, and reset to visible otherwise because a
			// recycled row may previously have been the last.
			if (position == basketCloths.size() - 1) {
				holder.line.setVisibility(View.GONE);
			} else {
				holder.line.setVisibility(View.VISIBLE);
			}
			return view;
		}

	}

	private View.OnClickListener listener = new View.OnClickListener() { // 确定按钮
		@Override
		public void onClick(View v) {
			promptDialog.dismiss();
		}
	};
}
