/*
 * Shows the signed-in user's orders as a pull-to-refresh list that loads five at a time, and lets
 * the user cancel, delete, pay for or open each order. Every server call goes through
 * HttpUtilsImpl callbacks, which update the shared mOrders list and then call refreshAdapter so
 * MyOrdersAdapter redraws the rows. Paying first asks the server for a signed payment string,
 * checks the prices against the local copy and then hands off to MyAliPay, whose result comes back
 * through handler. A successful payment can lead on to a share, and from there to a coupon
 * request. OrderDetail changes come back through onActivityResult.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.welvinia.paopao.BaseActivity;
import com.welvinia.paopao.R;
import com.welvinia.paopao.alipay.MyAliPay;
import com.welvinia.paopao.alipay.Result;
import com.welvinia.paopao.model.ClothInfo;
import com.welvinia.paopao.model.CouponInfo;
import com.welvinia.paopao.model.OrderDetailInfo;
import com.welvinia.paopao.model.OrderInfo;
import com.welvinia.paopao.service.DataService;
import com.welvinia.paopao.service.DbService;
import com.welvinia.paopao.util.BitmapHelp;
import com.welvinia.paopao.util.Constant;
import com.welvinia.paopao.util.DataUtil;
import com.welvinia.paopao.util.HttpUtilsImpl;
import com.welvinia.paopao.util.Utils;
import com.welvinia.paopao.view.MyConfirmDialog;
import com.welvinia.paopao.view.MyCouponDialog;
import com.welvinia.paopao.view.MyProgressDialog;
import com.welvinia.paopao.view.MyShareDialog;
import com.welvinia.paopao.view.PullDownView;
import com.welvinia.paopao.view.ScrollOverListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles taps and long presses on list rows itself; the adapter, the pull listener and the dialog
 * listeners are inner classes that work directly on this activity's fields.
 */
public class MyOrders extends BaseActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	@ViewInject(R.id.style_title_layout)
	private RelativeLayout style_title_layout;
	@ViewInject(R.id.style_title_back)
	private ImageView style_title_back;
	@ViewInject(R.id.style_title_txt)
	private TextView style_title_txt;

	@ViewInject(R.id.my_orders_pullDownView)
	private PullDownView mPullDownView;

	/**
	 * Comes from mPullDownView in init, so it is null until init has run.
	 */
	private ScrollOverListView mListView;
	private MyProgressDialog mProgressDialog;
	private BitmapUtils bitmapUtils;
	/**
	 * Holds the loaded orders in display order. Row positions from the adapter and list index into
	 * it, and so do the positions captured by the dialog listeners. It is replaced on a full
	 * reload, appended to on "load more", and cleared and set to null in onDestroy.
	 */
	private List<OrderInfo> mOrders;
	private MyOrdersAdapter adapter;

	private MyConfirmDialog mConfirmDialog;
	private MyShareDialog mShareDialog;
	private MyCouponDialog mCouponDialog;

	/**
	 * Request code for OrderDetail, checked in onActivityResult.
	 */
	private final int REQUEST_CODE = 13;
	/**
	 * Page size the server is expected to return; a full page means more orders may exist.
	 */
	private final int PAGESIZE = 5;
	/**
	 * Index into mOrders of the order being paid, set by the pay button before payOrder. handler
	 * uses it to mark that row as paid.
	 */
	private int currentPayItem = -1;
	/**
	 * True when no screen was running before this one, so the login screen can be told where the
	 * user came from.
	 */
	private boolean isFromPushIntoThis = false;
	/**
	 * Static reference to the running instance, set in onResume and cleared in onDestroy.
	 */
	public static MyOrders ordersActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_orders);
		ViewUtils.inject(this);
		PushAgent.getInstance(this).onAppStart();

		// No current activity means the app was started straight into this screen, so this screen
		// registers itself and loads the screen size that initView's layout math needs.
		if (Constant.currentActivity == null) {
			isFromPushIntoThis = true;
			Constant.currentActivity = this;
			Utils.getScreenInfo(this);
		}

		init();
	}

	@Override
	protected void onResume() {
		ordersActivity = this;
		super.onResume();

		// Reloads the user on every resume, so a login finished on UserLogin takes effect on
		// return. The first page is fetched only while the list is empty, so coming back from
		// another screen keeps the rows already loaded.
		mUser = DbService.getUser(this);
		if (mUser != null) {
			if (mOrders == null || mOrders.size() == 0) {
				// logged in, load the first page of orders
				getOrderList(0, "00", true);
			}
		} else {
			Intent intent = new Intent(this, UserLogin.class);
			// no user, jump to login page
			intent.putExtra("isFromPushIntoThis", isFromPushIntoThis);
			go2OtherPage(intent);
		}

		MobclickAgent.onPageStart("MyOrders");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyOrders");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so static users stop reaching a dead activity; callbacks that arrive later check
		// isDestroyed before touching mOrders.
		ordersActivity = null;

		if (mOrders != null) {
			mOrders.clear();
			mOrders = null;
		}
	}

	private void init() {
		bitmapUtils = BitmapHelp.getInstance().getBitmapUtils(getApplicationContext());

		style_title_txt.setText("我的订单");

		mListView = mPullDownView.getListView();
		mPullDownView.setOnPullDownListener(new RefreshListener());

		mListView.setFooterDividersEnabled(false);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mListView.setVerticalScrollBarEnabled(false);

		initView();
	}

	private void initView() {
		// Title bar height is one eleventh of the screen height held in Constant.H; the list gets
		// a top margin of Constant.H / 44.
		Utils.initView(style_title_layout, ViewGroup.LayoutParams.MATCH_PARENT, Constant.H / 11, 0, 0, 0, 0);
		Utils.initView(mListView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0,
				Constant.H / 44, 0, 0);
	}

	@OnClick(R.id.style_title_back)
	public void backClick(View view) {
		exit(true);
	}

	/**
	 * Must be called only after mOrders holds data. The first call creates the adapter and decides
	 * the footer: with 5 or more orders, auto fetch-more is turned on, and with fewer, for example
	 * 3, the footer is hidden because no further page can exist. Later calls only redraw, and hide
	 * the footer when the list has shrunk below one page.
	 */
	private void refreshAdapter() {
		if (adapter == null) {
			adapter = new MyOrdersAdapter();
			mListView.setAdapter(adapter);
			if (mOrders.size() >= PAGESIZE) {
				mPullDownView.enableAutoFetchMore(true, 1);
			} else {
				mPullDownView.setHideFooter();
			}
		} else {
			adapter.notifyDataSetChanged();
			if (mOrders.size() < PAGESIZE) {
				mPullDownView.setHideFooter();
			}
		}
	}

	/**
	 * get latest data from server
	 */
	private void getOrderList(int pointer, final String type, final boolean isFirst) {
		// The pointer is 0 for the first page, or the pid of the last loaded order when asking for
		// the next page. A type of "00" means reload from the top and "01" means fetch more.
		String par = DataService.getOrderList(Integer.parseInt(mUser.getPid()), pointer, type);
		HttpUtilsImpl http = new HttpUtilsImpl(par);
		http.sendGet(Constant.GET_ORDER_LIST, true, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// Only the first load shows a blocking dialog; refresh and load-more use the pull
				// view's own indicators.
				if (isFirst) {
					mProgressDialog = new MyProgressDialog(MyOrders.this, "正在加载...", false);
					mProgressDialog.show();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				/** 第一次进入列表 还是点击刷新或更多进入列表 **/
				if (isFirst) {
					mProgressDialog.dismiss();
				} else if ("00".equals(type)) {
					mPullDownView.RefreshComplete();
				} else {
					mPullDownView.notifyDidMore();
				}
				Utils.showToast(MyOrders.this, "很抱歉,", "加载失败", "", Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				/** 第一次进入列表 还是点击刷新或更多进入列表 **/
				if (isFirst) {
					mProgressDialog.dismiss();
				} else if ("00".equals(type)) {
					mPullDownView.RefreshComplete();
				} else {
					mPullDownView.notifyDidMore();
				}

				String result = response.result;
				Log.i("PaoPao", "获取订单列表>>" + result);
				// onDestroy has dropped the list of a page already left
				if (isDestroyed())
					return;

				boolean isSuccess = DataUtil.checkIsSuccess(result);
				if (isSuccess) {
					String json = DataUtil.getData(result, "orderList");
					/** 解析再赋值 **/
					List<OrderInfo> data = JSON.parseArray(json, OrderInfo.class);

					// After a refresh or load-more, the footer comes back only for a full page.
					// For example, 5 new orders show it and 2 hide it. The first load leaves this
					// to refreshAdapter.
					if (!isFirst) {
						if (data != null && data.size() >= PAGESIZE) {
							mPullDownView.setShowFooter();
						} else {
							mPullDownView.setHideFooter();
						}
					}

					/** 只有服务有数据并且解析正确 才更新 **/
					if (data != null && data.size() > 0) {
						if ("00".equals(type)) {
							// A reload replaces the whole list; load-more appends to the end,
							// which keeps the last order's pid usable as the next pointer.
							mOrders = data;
						} else {
							mOrders.addAll(data);
						}
						refreshAdapter();

						if (!isFirst && "00".equals(type)) {
							Utils.showToast(MyOrders.this, "", "刷新", "成功", Toast.LENGTH_SHORT);
						}
					} else {
						// An empty "01" page means the end has been reached; an empty first load
						// or refresh means the user has no orders.
						if ("01".equals(type)) {
							Utils.showToast(MyOrders.this, "", "已没有更多", "订单", Toast.LENGTH_SHORT);
						} else {
							Utils.showToast(MyOrders.this, "", "暂无", "订单", Toast.LENGTH_SHORT);
						}
					}
				} else {
					Utils.showToast(MyOrders.this, "很抱歉,", "加载失败", "", Toast.LENGTH_SHORT);
				}
			}
		});
	}

	private void deleteOrder(final int position) {
		// The order's string pid is parsed to int for the request, so it must be numeric.
		int pid = Integer.parseInt(mOrders.get(position).getPid());
		String par = DataService.cancelOrder(pid);
		HttpUtilsImpl http = new HttpUtilsImpl(par);
		http.sendPost(Constant.DELETE_ORDER, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				mProgressDialog = new MyProgressDialog(MyOrders.this, "正在删除...", false);
				mProgressDialog.show();
			}

			@Override
			public void onFailure(HttpException e, String s) {
				mProgressDialog.dismiss();
				Utils.showToast(MyOrders.this, "很抱歉,", "删除失败", "", Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				mProgressDialog.dismiss();
				String result = response.result;
				Log.i("PaoPao", "删除订单>>" + result);
				if (isDestroyed())
					return;

				boolean isSuccess = DataUtil.checkIsSuccess(result);
				if (isSuccess) {
					// Removes by the index captured when the dialog opened; the list must not have
					// been reordered in between.
					mOrders.remove(position);
					refreshAdapter();

					Utils.showToast(MyOrders.this, "删除", "成功", "", Toast.LENGTH_SHORT);
				} else {
					Utils.showToast(MyOrders.this, "很抱歉,", "删除失败", "", Toast.LENGTH_SHORT);
				}
			}
		});
	}

	private void cancelOrder(final int position) {
		int pid = Integer.parseInt(mOrders.get(position).getPid());
		String par = DataService.cancelOrder(pid);
		HttpUtilsImpl http = new HttpUtilsImpl(par);
		http.sendPost(Constant.CANCEL_ORDER, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				mProgressDialog = new MyProgressDialog(MyOrders.this, "正在取消订单...", false);
				mProgressDialog.show();
			}

			@Override
			public void onFailure(HttpException e, String s) {
				mProgressDialog.dismiss();
				Utils.showToast(MyOrders.this, "很抱歉,", "取消订单失败", "", Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				mProgressDialog.dismiss();
				String result = response.result;
				Log.i("PaoPao", "取消订单>>" + result);

				boolean isSuccess = DataUtil.checkIsSuccess(result);
				if (isSuccess) {

					// refresh user credit
					String leftCredit = DataUtil.getData(result, "credit");
					if (leftCredit != null && !leftCredit.trim().equals("")) {
						mUser.setCredit(Integer.parseInt(leftCredit));
						DbService.updateUserScore(MyOrders.this, mUser);
					}

					// refresh user wash card balance
					String washCardBalance = DataUtil.getData(result, "balance");
					if (washCardBalance != null && !washCardBalance.trim().equals("")) {
						mUser.setWashCardBalance(Double.parseDouble(washCardBalance));
						DbService.updateUserScore(MyOrders.this, mUser);
					}

					// The stored user has already been updated at this point; only the in-memory
					// row update is skipped once the screen is gone.
					if (isDestroyed())
						return;
					// Status "01" is treated as cancelled here, in onActivityResult, and when
					// allowing a delete.
					mOrders.get(position).setStatus("01");
					mOrders.get(position).setStatusDescription("已取消");
					refreshAdapter();

					Utils.showToast(MyOrders.this, "取消订单", "成功", "", Toast.LENGTH_SHORT);
				} else {
					Utils.showToast(MyOrders.this, "很抱歉,", "取消订单失败", "", Toast.LENGTH_SHORT);
				}
			}
		});
	}

	private void payOrder(final int position) {
		// Prices are read before the request so they can be compared with what the server says
		// now.
		final double totalPrice = mOrders.get(position).getTotalPrice();
		final double finalPrice = mOrders.get(position).getFinalPrice();

		String par = DataService.signOrder(mOrders.get(position).getOrderNo());
		HttpUtilsImpl http = new HttpUtilsImpl(par);
		http.sendGet(Constant.ORDER_RSA_SIGN, true,
				new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				mProgressDialog = new MyProgressDialog(MyOrders.this, "请稍候...", false);
				mProgressDialog.show();
			}

			@Override
			public void onFailure(HttpException e, String s) {
				mProgressDialog.dismiss();
				Utils.showToast(MyOrders.this, "很抱歉,", "请求失败", "", Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				mProgressDialog.dismiss();
				String result = response.result;
				Log.i("PaoPao", "获取订单支付签名>>" + result);
				if (isDestroyed())
					return;

				boolean isSuccess = DataUtil.checkIsSuccess(result);
				if (isSuccess) {
					// The server returns the current order total, the amount to pay and the signed
					// payment string. A missing price field would make parseDouble throw.
					double payPrice = Double.parseDouble(DataUtil.getData(result, "payPrice"));
					double currentPrice = Double.parseDouble(DataUtil.getData(result, "currentPrice"));
					String RSAInfo = DataUtil.getData(result, "RSAInfo");

					if (RSAInfo == null || RSAInfo.equals("")) {
						Utils.showToast(MyOrders.this, "很抱歉,", "系统异常", "", Toast.LENGTH_SHORT);
						return;
					}

					Log.i("PaoPao", "支付宝参数:" + RSAInfo);
					Log.i("PaoPao", "订单总价:" + totalPrice + "   当前总价：" + currentPrice);
					Log.i("PaoPao", "支付价格:" + finalPrice + "   当前支付价格：" + payPrice);
					// Pays at once only when both prices match exactly. Otherwise the row shows
					// the new amount and the user must confirm first. For example, a stored final
					// price of 20.0 against a payPrice of 18.0 changes the row to 18.0 and opens
					// the confirm dialog, whose PriceChangeListener starts the payment.
					if (totalPrice == currentPrice && finalPrice == payPrice) {
						MyAliPay alipay = new MyAliPay(MyOrders.this, handler);
						alipay.pay(RSAInfo);
					} else {
						mOrders.get(position).setFinalPrice(payPrice);
						refreshAdapter();

						String content = "亲~~检测到支付金额有变化,您将会支付" + payPrice + "元,确定要支付吗?";
						mConfirmDialog = new MyConfirmDialog(MyOrders.this, "温馨提示", content,
								new PriceChangeListener(RSAInfo));
						mConfirmDialog.show();
					}
				} else {
					Utils.showToast(MyOrders.this, "很抱歉,", "提交失败", "", Toast.LENGTH_SHORT);
				}
			}
		});
	}

	/**
	 * Receives results posted by MyAliPay on the main thread. msg.obj must be a String, because it
	 * is cast before the switch.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Result result = new Result((String) msg.obj);
			switch (msg.what) {
			case MyAliPay.SDK_PAY_FLAG:
				// A resultStatus of 9000 is Alipay's success code. The share dialog is built once
				// and reused, and the paid row is set to status "02" through currentPayItem.
				if (msg.obj.toString().contains("resultStatus={9000}")) {
					if (mShareDialog == null) {
						mShareDialog = new MyShareDialog(MyOrders.this, Constant.SHARE_DIALOG_TITLE,
								Constant.SHARE_DIALOG_CONTENT, true, snsListener);
					}
					mShareDialog.show();

					mOrders.get(currentPayItem).setStatus("02");
					refreshAdapter();
				} else {
					// On failure, shows the text that Result extracts from the raw payment reply.
					Utils.showToast(MyOrders.this, result.getResult(), "", "", Toast.LENGTH_SHORT);
				}
				break;
			// Message code 2 shows the parsed result as a long toast.
			case 2:
				Toast.makeText(MyOrders.this, result.getResult(), Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/**
	 * After sharing, a code of 200 is taken as success; the share dialog is closed and a coupon is
	 * requested for the user.
	 */
	private SocializeListeners.SnsPostListener snsListener = new SocializeListeners.SnsPostListener() {

		@Override
		public void onStart() {
		}

		@Override
		public void onComplete(SHARE_MEDIA medias, int eCode, SocializeEntity entity) {
			if (eCode == 200) {
				mShareDialog.dismiss();
				addCouponByShare();
			} else {
				Utils.showToast(MyOrders.this, "分享", "失败", "", Toast.LENGTH_SHORT);
			}
		}
	};

	private void addCouponByShare() {
		String par = DataService.addCouponByShare(Integer.parseInt(mUser.getPid()));
		HttpUtilsImpl http = new HttpUtilsImpl(par);
		http.sendPost(Constant.ADD_COUPON_BY_SHARE, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				mProgressDialog = new MyProgressDialog(MyOrders.this, "请稍候...", false);
				mProgressDialog.show();
			}

			@Override
			public void onFailure(HttpException e, String s) {
				mProgressDialog.dismiss();
				Utils.showToast(MyOrders.this, "很抱歉,", "获取优惠券失败", "", Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				mProgressDialog.dismiss();
				String result = response.result;
				Log.i("PaoPao", "分享成功获取优惠券>>" + result);

				boolean isSuccess = DataUtil.checkIsSuccess(result);
				if (isSuccess) {
					// A coupon dialog opens only when "userCoupon" parses to an object; otherwise
					// the same failure toast is shown.
					String json = DataUtil.getData(result, "userCoupon");
					CouponInfo coupon = JSON.parseObject(json, CouponInfo.class);
					if (coupon != null) {
						String name = coupon.getCouponName();
						String amount = "￥" + coupon.getAmount();
						String dateStart = coupon.getUseTimeStart();
						String dateEnd = coupon.getUseTimeEnd();
						mCouponDialog = new MyCouponDialog(MyOrders.this, name, amount, dateStart, dateEnd, null);
						mCouponDialog.show();
					} else {
						Utils.showToast(MyOrders.this, "很抱歉,", "获取优惠券失败", "", Toast.LENGTH_SHORT);
					}
				} else {
					Utils.showToast(MyOrders.this, "很抱歉,", "获取优惠券失败", "", Toast.LENGTH_SHORT);
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		// List index 0 never maps to an order, so rows are shifted by one. Index 1 opens
		// mOrders[0], and index 0 does nothing.
		int position = index - 1;
		if (position >= 0) {
			Intent intent = new Intent(this, OrderDetail.class);
			// The order travels as JSON along with its position, and OrderDetail sends the
			// position back so onActivityResult can update the same row.
			intent.putExtra("data", JSON.toJSONString(mOrders.get(position)));
			intent.putExtra("position", position);
			startActivityForResult(intent, REQUEST_CODE);
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) {
		int position = index - 1;
		OrderInfo info = position >= 0 ? mOrders.get(position) : null;
		if (info != null) {
			String status = info.getStatus();
			// Only orders in status "01" (cancelled) or "08" can be deleted, and only after the
			// user confirms. Returning true consumes the long press, so it is never also handled
			// as a click.
			if (status.equals("01") || status.equals("08")) {
				if (position >= 0) {
					String content = "您确定要删除该订单吗?";
					mConfirmDialog = new MyConfirmDialog(MyOrders.this, "温馨提示", content, new DeleteListener(
							position));
					mConfirmDialog.show();
				}
			} else {
				Utils.showToast(this, "当前状态", "不能删除", "订单", Toast.LENGTH_SHORT);
			}
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
			// The -1 defaults mark absent extras. Status and price are applied separately, for
			// example "position 2, status 01" marks row 2 cancelled. A payPrice of 0 is still
			// applied; only negatives are skipped.
			int position = data.getIntExtra("position", -1);
			String status = data.getStringExtra("status");
			double payPrice = data.getDoubleExtra("payPrice", -1);

			// getStringExtra returns null when the extra is absent, so status must always be sent
			// along with a valid position.
			if (position >= 0 && !status.equals("")) {
				mOrders.get(position).setStatus(status);
				if (status.equals("01")) {
					mOrders.get(position).setStatusDescription("已取消");
				}
				refreshAdapter();
			}

			if (position >= 0 && payPrice >= 0) {
				mOrders.get(position).setFinalPrice(payPrice);
				refreshAdapter();
			}
		}
	}

	/**
	 * Pull-down reloads from the top; reaching the end requests the page after the last loaded
	 * order, using its pid as the cursor.
	 */
	class RefreshListener implements PullDownView.OnPullDownListener {

		@Override
		public void onRefresh() {
			getOrderList(0, "00", false);
		}

		@Override
		public void onMore() {
			int pid = Integer.parseInt(mOrders.get(mOrders.size() - 1).getPid());
			getOrderList(pid, "01", false);
		}
	}

	/**
	 * Holds the row index from when the confirm dialog was opened, and deletes that order once the
	 * user agrees.
	 */
	class DeleteListener implements View.OnClickListener {
		private int position;

		public DeleteListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			mConfirmDialog.dismiss();
			deleteOrder(position);
		}
	}

	/**
	 * Holds the signed payment string from payOrder and starts Alipay only after the user accepts
	 * the changed price.
	 */
	class PriceChangeListener implements View.OnClickListener {
		private String RSAInfo;

		public PriceChangeListener(String RSAInfo) {
			this.RSAInfo = RSAInfo;
		}

		@Override
		public void onClick(View v) {
			mConfirmDialog.dismiss();
			MyAliPay alipay = new MyAliPay(MyOrders.this, handler);
			alipay.pay(RSAInfo);
		}
	}

	/**
	 * Holds the row index and cancels that order on confirmation.
	 */
	class CancelListener implements View.OnClickListener {
		private int position;

		public CancelListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			mConfirmDialog.dismiss();
			cancelOrder(position);
		}
	}

	/**
	 * Draws each row from mOrders. getItem and getItemId are not used for lookup; the click
	 * handlers index mOrders themselves.
	 */
	class MyOrdersAdapter extends BaseAdapter {
		/**
		 * Caches cloth descriptions by cloth pid so scrolling does not query the database for each
		 * row again. A cloth missing from the database is not cached and is looked up again next
		 * time.
		 */
		private Map<String, ClothInfo> mCloths = new HashMap<String, ClothInfo>();

		@Override
		public int getCount() {
			return mOrders.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			// Reuses recycled row views; the holder is injected once per inflated view and stored
			// in its tag.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.style_orders_item, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			OrderInfo info = mOrders.get(position);
			OrderDetailInfo detail = info.getFirstOrderDetail();
			holder.state.setText(info.getStatusDescription());
			holder.total.setText("￥" + info.getTotalPrice());
			// The amount still to pay appears only for unpaid orders (status "00") with a final
			// price above zero.
			if (info.getStatus().equals("00")) {
				if (info.getFinalPrice() > 0) {
					holder.wait_pay.setText(" : ￥" + info.getFinalPrice());
					holder.wait_pay.setVisibility(View.VISIBLE);
				} else {
					holder.wait_pay.setVisibility(View.GONE);
				}
			} else {
				holder.wait_pay.setVisibility(View.GONE);
			}

			// Only the first item of the order is shown. When the order has no items, the item
			// fields keep whatever a recycled view last showed.
			if (detail != null) {
				ClothInfo cloth = getCloth(detail.getClothId());
				if (cloth == null) {
					cloth = DbService.getClothDesc(MyOrders.this, detail.getClothId());
					if (cloth != null) {
						setCloth(cloth);
					}
				}

				if (cloth != null) {
					bitmapUtils.display(holder.icon, cloth.getImageUrl());
					holder.description.setText(cloth.getClothDesc());
				} else {
					holder.icon.setImageBitmap(null);
					holder.description.setText("没有相关信息");
				}

				holder.name.setText(detail.getClothName());
				holder.price.setText("￥" + detail.getDiscountPrice());
				holder.num.setText("x" + detail.getAccount());
				holder.totalNum.setText("全部" + info.getClothNumber() + "件商品");
			}

			// Unpaid orders show the pay, cancel and open buttons and get a red status; every
			// other status hides them and uses grey text.
			if ("00".equals(info.getStatus())) {
				holder.pay_layout.setVisibility(View.VISIBLE);
				holder.line.setVisibility(View.VISIBLE);
				holder.state.setTextColor(Color.parseColor(getString(R.color.btn_color_red_on)));
			} else {
				holder.pay_layout.setVisibility(View.GONE);
				holder.line.setVisibility(View.GONE);
				holder.state.setTextColor(Color.parseColor(getString(R.color.my_black_45)));
			}

			// Listeners are set again on every bind, because a recycled view would otherwise keep
			// the position of the row it last showed.
			holder.cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String content = "您确定要取消该订单吗?";
					mConfirmDialog = new MyConfirmDialog(MyOrders.this, "温馨提示", content, new CancelListener(
							position));
					mConfirmDialog.show();
				}
			});

			holder.pay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Saved first so handler knows which row to mark paid when the payment result
					// comes back.
					currentPayItem = position;
					payOrder(position);
				}
			});

			holder.open.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.showToast(MyOrders.this, "", "开柜", "", Toast.LENGTH_SHORT);
				}
			});

			return view;
		}

		private ClothInfo getCloth(String pid) {
			return mCloths.get(pid);
		}

		private void setCloth(ClothInfo cloth) {
			mCloths.put(cloth.getPid(), cloth);
		}
	}

	/**
	 * Row widgets found by ViewUtils.inject in getView.
	 */
	class ViewHolder {
		@ViewInject(R.id.orders_item_icon)
		private ImageView icon;
		@ViewInject(R.id.orders_item_description)
		private TextView description;
		@ViewInject(R.id.orders_item_name)
		private TextView name;
		@ViewInject(R.id.orders_item_price)
		private TextView price;
		@ViewInject(R.id.orders_item_layout)
		private LinearLayout layout;
		@ViewInject(R.id.orders_item_state)
		private TextView state;
		@ViewInject(R.id.orders_item_total)
		private TextView total;
		@ViewInject(R.id.orders_item_num)
		private TextView num;
		@ViewInject(R.id.orders_item_all)
		private TextView totalNum;
		@ViewInject(R.id.orders_item_line)
		private View line;
		@ViewInject(R.id.orders_item_pay_layout)
		private LinearLayout pay_layout;
		@ViewInject(R.id.orders_item_cancel)
		private Button cancel;
		@ViewInject(R.id.orders_item_open)
		private Button open;
		@ViewInject(R.id.orders_item_pay)
		private Button pay;
		@ViewInject(R.id.orders_item_wait_pay)
		private TextView wait_pay;
	}
}
