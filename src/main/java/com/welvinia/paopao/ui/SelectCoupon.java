/*
 * Lets the user pick one coupon for an order. It reads the order total from the launching intent,
 * requests the user's valid coupons over HTTP when created, and shows them in a pull-down list
 * with its header and footer hidden. Tapping a row selects it only when the total reaches that
 * coupon's minimum amount, and tapping the same row again clears the choice. The adapter redraws
 * the highlight from selectedItem. The right title button returns the chosen coupon as JSON under
 * "data" with RESULT_OK, or shows a toast when nothing is chosen.
 */
package com.welvinia.paopao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.welvinia.paopao.BaseActivity;
import com.welvinia.paopao.R;
import com.welvinia.paopao.model.CouponInfo;
import com.welvinia.paopao.service.DataService;
import com.welvinia.paopao.util.Constant;
import com.welvinia.paopao.util.DataUtil;
import com.welvinia.paopao.util.DateTimeUtil;
import com.welvinia.paopao.util.HttpUtilsImpl;
import com.welvinia.paopao.util.Utils;
import com.welvinia.paopao.view.MyConfirmDialog;
import com.welvinia.paopao.view.MyProgressDialog;
import com.welvinia.paopao.view.MyPromptDialog;
import com.welvinia.paopao.view.PullDownView;
import com.welvinia.paopao.view.ScrollOverListView;

import java.util.List;

/**
 * 选择优惠券
 */
public class SelectCoupon extends BaseActivity implements AdapterView.OnItemClickListener {

	// 标题背景
	@ViewInject(R.id.style_title_layout)
	private RelativeLayout style_title_layout;
	// 标题
	@ViewInject(R.id.style_title_txt)
	private TextView style_title_txt;
	// 标题右侧按钮
	@ViewInject(R.id.style_title_right)
	private TextView style_title_right;
	// 返回按钮
	@ViewInject(R.id.style_title_back)
	private ImageView style_title_back;

	/**
	 * Holds the list; mListView is taken from it in init, so any list setup must come after
	 * injection.
	 */
	@ViewInject(R.id.my_coupon_pullDownView)
	private PullDownView mPullDownView;
	private ScrollOverListView mListView;

	private MyProgressDialog mProgressDialog;
	private MyConfirmDialog mConfirmDialog;

	/**
	 * Stays null until the first successful, non-empty response; type "00" replaces it, and other
	 * types append to it.
	 */
	private List<CouponInfo> mCoupons;
	private CouponAdapter adapter;

	// 总价金额
	@ViewInject(R.id.my_coupon_totalprice)
	private TextView my_coupon_totalprice;
	@ViewInject(R.id.my_coupon_totalprice_layout)
	private LinearLayout totalprice_layout;

	// 被选中的优惠券
	private int selectedItem;

	// 购物车总金额
	private double totalPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must follow setContentView, because the annotated views are looked up in this
		// layout and init uses them right away.
		setContentView(R.layout.my_coupon);
		ViewUtils.inject(this);

		PushAgent.getInstance(this).onAppStart();

		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name must match the one passed to onPageEnd in onPause so the analytics start
		// and end calls pair up.
		MobclickAgent.onPageStart("SelectDiscountCards");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SelectDiscountCards");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void init() {
		// 1.先拿到购物车总价
		totalPrice = getIntent().getDoubleExtra("total", 0);
		// -1 means no coupon is chosen; rightClick and getView both test against it.
		selectedItem = -1;
		// 2.初始化标题
		style_title_txt.setText("选择优惠券");
		style_title_right.setText("完成");
		// 3.初始化价格
		totalprice_layout.setVisibility(View.VISIBLE);
		// The double is concatenated as is, so a total of 58 shows as "￥58.0".
		my_coupon_totalprice.setText("￥" + totalPrice);
		// 4.初始化listview
		mListView = mPullDownView.getListView();
		mListView.setFooterDividersEnabled(false);
		mListView.setOnItemClickListener(this);
		mListView.setVerticalScrollBarEnabled(false);
		mPullDownView.setHideHeader();
		mPullDownView.setHideFooter();

		initView();

		// 请求优惠券数据
		getCouponList(0, "00", true);
	}

	private void initView() {
		// Title bar and list sizes are scaled from Constant.H, so they follow the screen height
		// rather than fixed pixels.
		Utils.initView(style_title_layout, ViewGroup.LayoutParams.MATCH_PARENT,
				Constant.H / 11, 0, 0, 0, 0);

		// 优惠券列表
		Utils.initView(mListView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 0, 0, Constant.H / 44);
	}

	@OnClick(R.id.style_title_back)
	public void backClick(View v) {
		exit(true);
	}

	@OnClick(R.id.style_title_right)
	public void rightClick(View v) {
		// A non-negative value is always an index that onItemClick took from the current mCoupons.
		if (selectedItem >= 0) {
			Intent intent = new Intent();
			// The whole CouponInfo is serialized with fastjson; the caller must parse the "data"
			// extra back.
			String data = JSON.toJSONString(mCoupons.get(selectedItem));
			intent.putExtra("data", data);
			this.setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.right_in, R.anim.right_out);
		} else {
			Utils.showToast(this, "亲,您还没有选择", "优惠券", "", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * The adapter is created on the first call only, so the list has no adapter until coupons
	 * arrive; later calls just notify.
	 */
	private void refreshAdapter() {
		if (adapter == null) {
			adapter = new CouponAdapter();
			mListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Type "00" replaces the list and any other type appends. When isFirst is true, a progress
	 * dialog is shown instead of ending the pull view's refresh or load-more state. A non-numeric
	 * user pid makes Integer.parseInt throw before any request is sent.
	 */
	private void getCouponList(int pointer, final String type, final boolean isFirst) {
		String params = DataService.getMyCoupon(
				Integer.parseInt(mUser.getPid()), pointer, type);
		HttpUtilsImpl http = new HttpUtilsImpl(params);
		http.sendGet(Constant.GET_MY_VALID_COUPON, true, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// The dialog is created only under isFirst, and both callbacks dismiss it under
				// the same flag, so dismiss never runs on a missing dialog.
				if (isFirst) {
					mProgressDialog = new MyProgressDialog(SelectCoupon.this,
							"正在加载...", false);
					mProgressDialog.show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (isFirst) {
					mProgressDialog.dismiss();
				}
				Utils.showToast(SelectCoupon.this, "很抱歉,", "加载失败", "", Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				if (isFirst) {
					mProgressDialog.dismiss();
				} else {
					if ("00".equals(type)) {
						mPullDownView.RefreshComplete();
					} else {
						mPullDownView.notifyDidMore();
					}
				}

				String json = info.result;
				Log.i("PaoPao", "获取有效优惠券列表>>" + json);
				boolean isSuccess = DataUtil.checkIsSuccess(json);
				if (isSuccess) {
					String data = DataUtil.getData(json, "couponList");
					List<CouponInfo> coupons = JSON.parseArray(data,
							CouponInfo.class);

					// 刷新和更多时切换footer显示
					if (!isFirst) {
						// Ten items is treated as a full page: 7 coupons hide the footer, while 10
						// keep it visible for another load.
						if (null == coupons || coupons.size() < 10) {
							mPullDownView.setHideFooter();
						} else {
							mPullDownView.setShowFooter();
						}
					}

					if (coupons != null && coupons.size() > 0) {
						// The done button is made visible only once at least one coupon has
						// arrived.
						style_title_right.setVisibility(View.VISIBLE);
						if ("00".equals(type)) {
							mCoupons = coupons;
						} else {
							// Appending needs an earlier "00" load to have set mCoupons.
							mCoupons.addAll(coupons);
						}
						refreshAdapter();
						if (!isFirst) {
							// 为刷新时提示
							if ("00".equals(type)) {
								Utils.showToast(SelectCoupon.this, "", "刷新", "成功",
										Toast.LENGTH_SHORT);
							}
						}
					} else {
						// "01" means a later page came back empty; any other type means the user
						// has no coupons.
						if ("01".equals(type)) {
							// 表示第二页以后，但是没有数据了
							Utils.showToast(SelectCoupon.this, "", "已没有更多",
									"优惠券", Toast.LENGTH_SHORT);
						} else {
							Utils.showToast(SelectCoupon.this, "", "暂无", "优惠券",
									Toast.LENGTH_SHORT);
						}
					}

				} else {
					// Reached when DataUtil reports the response as unsuccessful, even though the
					// HTTP call itself worked.
					Utils.showToast(SelectCoupon.this, "很抱歉,", "加载失败", "", Toast.LENGTH_SHORT);
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// 减去列表头部占用的位置
		int position = pos - 1;
		if (position >= 0) {
			// 判断金额是否满足优惠券要求
			double amountLower = mCoupons.get(position).getAmountLowerLimit();
			// With a limit of 100 and a total of 88, the prompt is shown; with a total of 120, the
			// coupon can be chosen.
			if (amountLower <= totalPrice) {
				// Tapping a new row moves the selection there, and tapping the selected row clears
				// it, so at most one coupon is chosen.
				if (selectedItem != position) {
					selectedItem = position;
				} else {
					selectedItem = -1;
				}
				refreshAdapter();
			} else {
				String content = "亲~~您的订单金额不足"
						+ mCoupons.get(position).getAmountLowerLimit()
						+ "元,不能使用该优惠券哦。";
				new MyPromptDialog(this, "温馨提示", content, null).show();
			}
		}
	}

	/**
	 * Filled by ViewUtils.inject for each inflated row and cached on the row with setTag, so
	 * recycled rows skip the lookups.
	 */
	class ViewHolder {

		@ViewInject(R.id.coupon_select_layout)
		private RelativeLayout layout;
		@ViewInject(R.id.coupon_select_name)
		private TextView name;
		@ViewInject(R.id.coupon_select_par_value)
		private TextView parValue;
		@ViewInject(R.id.coupon_select_desciption)
		private TextView desciption;
		@ViewInject(R.id.coupon_select_start)
		private TextView start;
		@ViewInject(R.id.coupon_select_end)
		private TextView end;
		@ViewInject(R.id.coupon_select_selected)
		private ImageView selected;
	}

	/**
	 * Reads mCoupons and selectedItem from the activity directly, and getView builds each row from
	 * the coupon at that index.
	 */
	class CouponAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// mCoupons is set before refreshAdapter first creates this adapter, so it is never
			// null here.
			return mCoupons.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.style_coupon_select, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			CouponInfo coupon = mCoupons.get(position);
			holder.name.setText(coupon.getCouponName());
			holder.name.setSelected(true);
			holder.parValue.setText("￥" + coupon.getAmount());
			holder.desciption.setText("订单满"
					+ coupon.getAmountLowerLimit() + "元可用");
			// Both validity times are formatted as yyyy-MM-dd dates.
			String start = DateTimeUtil.getStringFromTime(
					coupon.getUseTimeStart(), "yyyy-MM-dd");
			String end = DateTimeUtil.getStringFromTime(
					coupon.getUseTimeEnd(), "yyyy-MM-dd");
			holder.start.setText(start);
			holder.end.setText(end);
			// Both branches set the background and the check icon because rows are reused, and a
			// recycled row would otherwise keep the previous row's highlight.
			if (selectedItem == position) {
				holder.layout.setBackgroundResource(R.drawable.coupon_bg_yellow);
				holder.selected.setImageResource(R.drawable.btn_checed_y);
			} else {
				holder.layout.setBackgroundResource(R.drawable.coupon_bg_grey);
				holder.selected.setImageResource(R.drawable.btn_checed_n);
			}

			return convertView;
		}

	}

}
