/*
 * Shows the user's coupons in a pull-to-refresh list, fetched over HTTP in batches, and lets a
 * long press delete one after a confirmation dialog. init wires the pull-down listener and starts
 * the first load with pointer 0, type "00" and isFirst true. getCouponList handles three cases:
 * the first load under a progress dialog, a pull-down refresh ("00") that replaces the list, and a
 * load-more ("01") that appends and passes the last coupon's pid as the pointer. Results land in
 * mCoupons, which the adapter reads directly, and refreshAdapter then creates or notifies the
 * adapter and decides whether the load-more footer stays visible.
 */
package com.welvinia.paopao.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.welvinia.paopao.view.PullDownView;
import com.welvinia.paopao.view.ScrollOverListView;

import java.util.List;

/**
 * Implements the item long-click listener itself, so that a long press on a row opens the delete
 * confirmation.
 */
public class MyCoupon extends BaseActivity implements AdapterView.OnItemLongClickListener{

	@ViewInject(R.id.style_title_layout)private RelativeLayout style_title_layout;
	
	@ViewInject(R.id.style_title_back)private ImageView style_title_back;
	@ViewInject(R.id.style_title_txt)private TextView style_title_txt;
	
	@ViewInject(R.id.my_coupon_pullDownView)private PullDownView mPullDownView;
	/**
	 * Not injected: init takes it from the PullDownView, so it exists only after init runs.
	 */
	private ScrollOverListView mListView;
	private MyCouponAdapter adapter;
	
	/**
	 * Stays null until a load returns at least one coupon, which is also when the adapter is first
	 * created. onMore and deleteCoupon index into it by position.
	 */
	private List<CouponInfo> mCoupons;
	/**
	 * A batch of at least this many coupons means more may follow, so the footer stays; a smaller
	 * batch hides it.
	 */
	private final int PAGESIZE = 10;
	private MyConfirmDialog mConfirmDialog;
	/**
	 * Shared by loading and deleting: each onStart builds a new dialog here, and the matching
	 * onFailure or onSuccess dismisses it.
	 */
	private MyProgressDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_coupon);
		ViewUtils.inject(this);
		PushAgent.getInstance(this).onAppStart();
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyDiscountCard"); // 统计页面
	    MobclickAgent.onResume(this);          // 统计时长
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyDiscountCard");
	    MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void init() {
		style_title_txt.setText("我的优惠券");
		mListView = mPullDownView.getListView();
		mPullDownView.setOnPullDownListener(new RefreshListener());
		mListView.setFooterDividersEnabled(false);
		mListView.setOnItemLongClickListener(this);
		mListView.setVerticalScrollBarEnabled(false);
		initView();
		// isFirst is true, so the progress dialog is shown instead of the pull-down indicators.
		this.getCouponList(0, "00", true);
	}
	
	private void initView() {
		// The title bar is one eleventh of the screen height, e.g. Constant.H 1100 gives a height
		// of 100.
		Utils.initView(style_title_layout, ViewGroup.LayoutParams.MATCH_PARENT, Constant.H/11, 0, 0, 0, 0);
		Utils.initView(mListView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0, 0, Constant.H/44);
	}
	
	/** 返回 */
	@OnClick({R.id.style_title_back})
	public void backClick(View view){
		this.exit(true);
	}
	
	/** 刷新适配器 */
	private void refreshAdapter() {
		// The adapter is null only on the first load that brings data, so footer handling differs.
		// On creation the footer is either enabled or hidden. After that, this method only ever
		// hides it, and onSuccess shows it again.
		if (adapter == null) {
			adapter = new MyCouponAdapter();
			mListView.setAdapter(adapter);
			// For example, 10 coupons turn on automatic fetching of more, and 7 hide the footer.
			if (mCoupons.size() >= PAGESIZE) {
				mPullDownView.enableAutoFetchMore(true, 1);
			} else {
				mPullDownView.setHideFooter();
			}
		} else {
			adapter.notifyDataSetChanged();
			// This also covers deletes: removing one of 10 coupons leaves 9, and the footer is
			// hidden.
			if (mCoupons.size() < PAGESIZE) {
				mPullDownView.setHideFooter();
			}
		}
	}
	
	/** 获取优惠券列表操作 */
	private void getCouponList(int pointer, final String type, final boolean isFirst) {
		// mUser comes from BaseActivity. Its pid is parsed with Integer.parseInt, so a non-numeric
		// value throws before any request is sent.
		String par = DataService.getMyCoupon(Integer.parseInt(mUser.getPid()), pointer, type);
		HttpUtilsImpl http = new HttpUtilsImpl(par);
		http.sendGet(Constant.GET_MY_COUPON, true, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				// Only the first load shows a dialog. Refresh and load-more rely on the
				// PullDownView's own indicators, which the callbacks below close.
				if (isFirst) {
					mProgressDialog = new MyProgressDialog(MyCoupon.this, "正在加载...", false);
					mProgressDialog.show();
				}
			}
			
			@Override
			public void onFailure(HttpException exception, String message) {
				// Each path closes whatever indicator was started: the dialog for the first load,
				// RefreshComplete for "00", notifyDidMore for "01".
				if (isFirst) {
					mProgressDialog.dismiss();
				} else if ("00".equals(type)) {
					mPullDownView.RefreshComplete();
				} else {
					mPullDownView.notifyDidMore();
				}
				Utils.showToast(MyCoupon.this, "很抱歉,", "加载失败", "", Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				if (isFirst) {
					mProgressDialog.dismiss();
				} else {
					if ("00".equals(type)) {
						mPullDownView.RefreshComplete();
					} else {
						mPullDownView.notifyDidMore();
					}
				}
				String result = response.result;
				Log.i("PaoPao", "获取优惠券列表>>" + result);
				boolean isSuccess = DataUtil.checkIsSuccess(result);
				if (isSuccess) {
					String json = DataUtil.getData(result, "couponList");
					List<CouponInfo> data = JSON.parseArray(json, CouponInfo.class);
					// For refresh and load-more, the footer depends on this batch's size. On the
					// first load, refreshAdapter decides instead.
					if (!isFirst) {
						if (data != null && data.size() >= PAGESIZE ) {
							mPullDownView.setShowFooter();
						} else {
							mPullDownView.setHideFooter();
						}
					}
					// A null or empty batch leaves mCoupons untouched. On the first load this
					// means mCoupons and the adapter both stay null.
					if (data != null && data.size() > 0) {
						if ("00".equals(type)) {
							// A refresh replaces the whole list, dropping any batches appended
							// earlier.
							mCoupons = data;
						} else {
							// mCoupons is non-null here, because onMore can only build its pointer
							// from a list that already holds coupons.
							mCoupons.addAll(data);
						}
						refreshAdapter();
						if (!isFirst) {
							if ("00".equals(type)) {
								Utils.showToast(MyCoupon.this, "", "刷新", "成功", Toast.LENGTH_SHORT);
							}
						}
					} else {
						// An empty "01" batch means the end was reached. An empty "00" batch means
						// the user has no coupons.
						if ("01".equals(type)) {
							Utils.showToast(MyCoupon.this, "", "已没有更多", "优惠券", Toast.LENGTH_SHORT);
						} else {
							Utils.showToast(MyCoupon.this, "", "暂无", "优惠券", Toast.LENGTH_SHORT);
						}
					}
				} else {
					Utils.showToast(MyCoupon.this, "很抱歉,", "加载失败", "", Toast.LENGTH_SHORT);
				}
			}
		});
	}
	
	/** 删除优惠券 */
	private void deleteCoupon(final int position) {
		// The coupon's pid is read when the request starts. The same position is reused on success
		// to remove the row locally, so no reload is needed.
		int pid = mCoupons.get(position).getPid();
		String par = DataService.deleteUserCoupon(pid);
		HttpUtilsImpl http = new HttpUtilsImpl(par);
		http.sendPost(Constant.DELETE_USER_COUPON, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				mProgressDialog = new MyProgressDialog(MyCoupon.this, "正在删除...", false);
				mProgressDialog.show();
			}
			
			@Override
			public void onFailure(HttpException exception, String message) {
				mProgressDialog.dismiss();
				Utils.showToast(MyCoupon.this, "很抱歉,", "删除失败", "", Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				mProgressDialog.dismiss();
				String result = response.result;
				Log.i("PaoPao", "删除优惠券>>" + result);
				boolean isSuccess = DataUtil.checkIsSuccess(result);
				if (isSuccess) {
					mCoupons.remove(position);
					refreshAdapter();
					Utils.showToast(MyCoupon.this, "删除", "成功", "", Toast.LENGTH_SHORT);
				} else {
					Utils.showToast(MyCoupon.this, "很抱歉,", "删除失败", "", Toast.LENGTH_SHORT);
				}
			}
		});
	}
	
	/**
	 * 上拉，下拉刷新监听器
	 */
	class RefreshListener implements PullDownView.OnPullDownListener {

		@Override
		public void onRefresh() {
			getCouponList(0, "00", false);
		}

		@Override
		public void onMore() {
			// The next batch is keyed by the pid of the last loaded coupon. For example, if the
			// last pid is 57, the request is getCouponList(57, "01", false).
			int pid = mCoupons.get(mCoupons.size() - 1).getPid();
			getCouponList(pid, "01", false);
		}
	}
	
	class MyCouponAdapter extends BaseAdapter {

		@Override
		public int getCount() {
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
			ViewHolder holder = null;
			// Each inflated row gets one holder, injected once and stored as the tag. Recycled
			// rows reuse it through getTag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.style_my_coupon_item, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CouponInfo couponInfo = mCoupons.get(position);
			holder.name.setText(couponInfo.getCouponName());
			holder.name.setSelected(true);
			// For example, amount 20 with lower limit 100 gives "￥20" and "订单满100元可用".
			holder.parValue.setText("￥" + couponInfo.getAmount());
			holder.desciption.setText("订单满"+couponInfo.getAmountLowerLimit()+"元可用");
			String startDate = DateTimeUtil.getStringFromTime(couponInfo.getUseTimeStart(), "yyyy-MM-dd");
			String endDate = DateTimeUtil.getStringFromTime(couponInfo.getUseTimeEnd(), "yyyy-MM-dd");
			holder.start.setText(startDate);
			holder.end.setText(endDate);
			// The badge is set in both branches because a recycled row keeps the previous coupon's
			// state. INVISIBLE keeps the badge's space in the layout.
			boolean isExpired = DateTimeUtil.isExpired(couponInfo.getUseTimeEnd());
			if (isExpired) {
				holder.expire.setVisibility(View.VISIBLE);
			} else {
				holder.expire.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}
	
	/**
	 * Its fields are filled by ViewUtils.inject(holder, convertView) from each inflated row.
	 */
	class ViewHolder {
		@ViewInject(R.id.my_coupon_layout)private RelativeLayout layout;
		@ViewInject(R.id.my_coupon_name)private TextView name;
		@ViewInject(R.id.my_coupon_par_value)private TextView parValue;
		@ViewInject(R.id.my_coupon_desciption)private TextView desciption;
		@ViewInject(R.id.my_coupon_start)private TextView start;
		@ViewInject(R.id.my_coupon_end)private TextView end;
		@ViewInject(R.id.my_coupon_expire)private ImageView expire;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, final View view, final int clickedPosition, long id) {
		// 列表带有头部视图，数据下标需减一
		final int position = clickedPosition - 1;
		// Pressing the header gives -1, which is ignored.
		if (position >= 0) {
			String content = "您确定要删除该优惠券吗?";
			mConfirmDialog = new MyConfirmDialog(MyCoupon.this, "温馨提示", content, new DeleteListener(position));
			mConfirmDialog.show();
		}
		// Returns false, so the long click is reported as not consumed, even when the dialog was
		// shown.
		return false;
	}

	/** 删除点击监听器 */
	class DeleteListener implements View.OnClickListener {

		/**
		 * Holds the data index, already shifted for the header by onItemLongClick.
		 */
		private int position;

		public DeleteListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The confirmation dialog is closed first; deleteCoupon then shows its own progress
			// dialog.
			mConfirmDialog.dismiss();
			deleteCoupon(position);
		}
	}
}
