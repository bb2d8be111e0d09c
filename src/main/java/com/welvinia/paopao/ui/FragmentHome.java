/*
 * Builds the home screen from an auto-turning banner pager and a grid of items. Both are requested
 * from the network in onCreate, before the view exists. Banners are kept in memory, while items
 * are saved through DbService and read back from it. Each reply applies its data only if the view
 * is already there, and init applies whatever is already held, so arrival order does not matter.
 * Tapping a banner opens an http(s) link or shows an item popup, and tapping a grid item shows its
 * popup. The scroll position is saved in onPause and restored in onResume.
 */
package com.welvinia.paopao.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.welvinia.paopao.R;
import com.welvinia.paopao.model.BannerInfo;
import com.welvinia.paopao.model.ClothInfo;
import com.welvinia.paopao.service.DataService;
import com.welvinia.paopao.service.DbService;
import com.welvinia.paopao.util.BitmapHelp;
import com.welvinia.paopao.util.Constant;
import com.welvinia.paopao.util.DataUtil;
import com.welvinia.paopao.util.HttpUtilsImpl;
import com.welvinia.paopao.util.SharedPreferencesUtil;
import com.welvinia.paopao.util.Utils;
import com.welvinia.paopao.view.MyAutoViewPager;
import com.welvinia.paopao.view.MyAutoViewPager.MyViewPagerOnClick;
import com.welvinia.paopao.view.MyGridView;
import com.welvinia.paopao.view.MyPopupWindow;
import com.welvinia.paopao.view.MyProgressDialog;
import com.welvinia.paopao.view.ReboundScrollView;

import java.util.List;

public class FragmentHome extends Fragment implements OnItemClickListener {
	private final String TAG = "PaoPao";
	private FrameCenter frameCenter;
	@ViewInject(R.id.home_layout)
	private LinearLayout home_layout;
	@ViewInject(R.id.home_poster)
	private MyAutoViewPager mPosterView;
	@ViewInject(R.id.home_gridview)
	private MyGridView mGridView;
	@ViewInject(R.id.home_scrollview)
	private ReboundScrollView mScrollView;

	private List<ClothInfo> mCloths;
	private BitmapUtils bitmapUtils;
	private MyProgressDialog mProgressDialog;
	private MyPopupWindow mPop;
	/**
	 * Stays true until the first init; onCreate calls getCloths before that, so the update check
	 * in getCloths runs only on the first creation.
	 */
	private boolean isFirstLoad = true;
	private List<BannerInfo> mBanners;
	private MyGridViewAdapter gridViewAdapter;

	/**
	 * Scroll offsets saved in onPause, used to restore the position when the view returns.
	 */
	private int currentX = 0, currentY = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity is not a FrameCenter.
		frameCenter = (FrameCenter) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// xUtils的图片加载工具
		bitmapUtils = BitmapHelp.getInstance().getBitmapUtils(
				getActivity().getApplicationContext());

		// 加载：banner图片、商品信息
		loadBanners();
		getCloths();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, null);
		ViewUtils.inject(this, view);
		init();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Posting defers the scroll until after the view's queued work, such as layout, so the
		// content can be scrolled to the saved offset.
		mGridView.post(new Runnable() {
			@Override
			public void run() {
				// 恢复滚动位置
				mScrollView.smoothScrollTo(currentX, currentY);
			}
		});
		MobclickAgent.onPageStart("FragmentHome");
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saved here because the view can be destroyed and recreated, while these fields last as
		// long as the fragment instance.
		currentX = mScrollView.getScrollX();
		currentY = mScrollView.getScrollY();
		MobclickAgent.onPageEnd("FragmentHome");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void init() {
		// On the first view creation, onCreate has just started both requests, so only later
		// creations reload. The grid adapter and banners are set here only if already held;
		// otherwise their replies set them.
		if (!isFirstLoad) {
			// On later view creations the held banners are reused, or fetched again if none are
			// held; items are fetched only when none are held.
			if (mBanners != null && mBanners.size() > 0) {
				setBanners();
			} else {
				loadBanners();
			}

			if (mCloths == null || mCloths.size() == 0) {
				getCloths();
			}
		} else {
			isFirstLoad = false;
			if (mBanners != null)
				setBanners();
		}

		if (mCloths != null)
			setGridViewAdapter();

		mScrollView.setSmoothScrollingEnabled(true);

		initView();
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		// The poster is 3/11 of Constant.H tall; with H = 1100 that is 300.
		Utils.initView(mPosterView, LayoutParams.MATCH_PARENT, Constant.H
				* 3 / 11, 0, 0, 0, 0);
		Utils.initView(
				mGridView,
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT,
				0,
				0,
				0,
				13);
	}

	private MyViewPagerOnClick viewPagerOnClick = new MyViewPagerOnClick() {
		@Override
		public void onViewPagerClick(int position) {
			// Positions match mBanners because setBanners builds the URL array in the same order.
			String outUrl = mBanners.get(position).getOuterUrl();
			Log.i(TAG, "点击图片:" + position + "   " + outUrl);
			if (outUrl == null || outUrl.trim().equals(""))
				return;
			// Anything that is not an http(s) URL is used as a key for DbService.getClothDesc, and
			// a popup is shown only if an item is found.
			if (outUrl.startsWith("http://") || outUrl.startsWith("https://")) {
				Uri uri = Uri.parse(outUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} else {
				ClothInfo info = DbService.getClothDesc(getActivity(), outUrl);
				if (info != null) {
					mPop = new MyPopupWindow(getActivity(), info, bitmapUtils);
					mPop.showAtLocation(mPosterView, Gravity.BOTTOM, 0, 0);
				}
			}
		}
	};

	private void setGridViewAdapter() {
		gridViewAdapter = new MyGridViewAdapter();
		mGridView.setAdapter(gridViewAdapter);
		mGridView.setOnItemClickListener(this);
	}

	private void showProgressDialog() {
		// One dialog is created lazily and shared by every request; show is skipped if it is
		// already up, because each request opens it in onStart.
		if (mProgressDialog == null) {
			mProgressDialog = new MyProgressDialog(getActivity(), "正在加载...",
					false);
		}
		if (!mProgressDialog.isShowing())
			mProgressDialog.show();
	}

	private void setBanners() {
		String[] banners = new String[mBanners.size()];
		for (int i = 0; i < mBanners.size(); i++) {
			banners[i] = mBanners.get(i).getImageUrl();
		}
		// Turning is enabled only when there is more than one banner.
		boolean isCanTurn = banners.length > 1;
		mPosterView.setData(banners, viewPagerOnClick, isCanTurn, 4);
	}

	private void loadBanners() {
		HttpUtilsImpl httpUtils = new HttpUtilsImpl();
		httpUtils.sendGet(Constant.HOME_BANNER, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				showProgressDialog();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// The shared dialog is dismissed by whichever reply comes first, even if another
				// request is still running.
				mProgressDialog.dismiss();
				Utils.showToast(getActivity(), "很抱歉,", "加载失败", "", Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				mProgressDialog.dismiss();
				String result = response.result;
				Log.i(TAG, "首页Banner返回>>" + result);
				boolean isSuccess = DataUtil.checkIsSuccess(result);
				if (isSuccess) {
					String data = DataUtil.getData(result, "bannerList");
					List<BannerInfo> banners = JSON
							.parseArray(data, BannerInfo.class);
					if (banners != null && banners.size() > 0) {
						mBanners = banners;
						// If the view does not exist yet, init() sets the banners later.
						if (mPosterView != null)
							setBanners();
					} else
						Utils.showToast(getActivity(), "请求数据", "为空", "", Toast.LENGTH_SHORT);
				} else
					Utils.showToast(getActivity(), "很抱歉,", "加载失败", "", Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * 获取商品
	 * 1，更新时间为空，加载。
	 * 2，更新时间不为空，本地无商品，加载。
	 * 3，更新时间不为空，本地有商品，使用本地商品，且只在第一次加载时检查是否更新商品数据。
	 */
	private void getCloths() {
		// No update time recorded means nothing has been loaded yet, so the items are fetched from
		// the network.
		if (Constant.latestUpdateTime == null
				|| Constant.latestUpdateTime.equals("")) {
			loadCloths();
		} else {
			List<ClothInfo> data = DbService.getAllCloth(getActivity());
			// Stored items are used when present; the server is asked whether they changed only on
			// the first creation.
			if (data != null && data.size() > 0) {
				mCloths = data;
				// 是第一次加载Fragment_Home，则检查更新时间
				if (isFirstLoad)
					clothCheckUpdate();
			} else {
				loadCloths();
			}
		}
	}

	private void loadCloths() {
		HttpUtilsImpl httpUtils = new HttpUtilsImpl();
		httpUtils.sendGet(Constant.HOME_CLOTH,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						showProgressDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mProgressDialog.dismiss();
						Utils.showToast(getActivity(), "很抱歉,", "加载失败", "", Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						mProgressDialog.dismiss();
						String result = response.result;
						Log.i(TAG, "首页Cloth返回>>" + result);
						// A page already left has no activity for the database.
						if (getActivity() == null)
							return;
						boolean isSuccess = DataUtil.checkIsSuccess(result);
						if (isSuccess) {
							String data = DataUtil.getData(result, "clothList");
							List<ClothInfo> list = JSON.parseArray(data,
									ClothInfo.class);
							if (list != null && list.size() > 0) {
								// Items are saved and then read back, so mCloths always holds the
								// stored rows rather than the parsed list.
								DbService.saveCloths(getActivity(), list);

								mCloths = DbService
										.getAllCloth(getActivity());
								if (mGridView != null)
									setGridViewAdapter();
							} else
								Utils.showToast(getActivity(), "请求数据", "为空", "",
										Toast.LENGTH_SHORT);
							// 获取确切的更新时间
							Constant.latestUpdateTime = DataUtil.getData(
									result, "latestUpdateTime");
							SharedPreferencesUtil.setParameter("latestUpdateTime",
									Constant.latestUpdateTime);
							Log.i(TAG, "更新Cloth列表_时间>>"
									+ Constant.latestUpdateTime);
						} else
							Utils.showToast(getActivity(), "很抱歉,", "加载失败", "", Toast.LENGTH_SHORT);

					}
				});
	}

	/**
	 * 检查更新
	 */
	private void clothCheckUpdate() {
		// The request carries the stored update time; a successful check triggers a full reload,
		// while a failure is only logged and the local items are kept.
		String par = DataService.checkUpdateTime(Constant.latestUpdateTime);
		HttpUtilsImpl httpUtils = new HttpUtilsImpl(par);
		httpUtils.sendGet(Constant.HOME_CLOTH_CHECK, true,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i(TAG, "首页Cloth检查更新>>失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String result = response.result;
						Log.i(TAG, "首页Cloth检查更新>>" + result);
						boolean isSuccess = DataUtil.checkIsSuccess(result);
						if (isSuccess)
							loadCloths();
					}
				});
	}

	class ViewHolder {
		@ViewInject(R.id.home_gridview_item_layout)
		private LinearLayout layout;
		@ViewInject(R.id.ghome_gridview_item_icon)
		private ImageView icon;
		@ViewInject(R.id.home_gridview_item_name)
		private TextView name;
		@ViewInject(R.id.home_gridview_item_price)
		private TextView price;
	}

	class MyGridViewAdapter extends BaseAdapter {
		/**
		 * Screen sizes are read from SharedPreferences once, when each adapter is built.
		 */
		int H = SharedPreferencesUtil.getIntData("H");
		int W = SharedPreferencesUtil.getIntData("W");
		// Gridview每一项宽度
		int width = W * 32 / 70;
		// Gridview上下左右间隙
		int left = W / 70;
		/**
		 * With W = 700 and H = 1100: width = 320, left = 10, height = 300 - 10 = 290, and the icon
		 * becomes 240 × 174.
		 */
		int height = H * 3 / 11
				- left;

		@Override
		public int getCount() {
			return mCloths.size();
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
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.style_home_gridview_item, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				Utils.initView(holder.icon, width * 3 / 4, height * 3 / 5, 0, 0,
						0, 0);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Odd positions get left as the first margin where even positions get left * 2; with W
			// = 700 that is 10 and 20, and the second margin is 20 for both.
			if (((position) % 2) > 0)
				Utils.initView(holder.layout, width, height, left, left * 2, 0,
						0);
			else
				Utils.initView(holder.layout, width, height, left * 2, left * 2,
						0, 0);

			ClothInfo info = mCloths.get(position);
			holder.name.setText(info.getName());
			holder.price.setText("￥" + info.getDiscountPrice());
			bitmapUtils.display(holder.icon, info.getImageUrl());

			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The popup is anchored to the poster view with bottom gravity.
		ClothInfo info = mCloths.get(position);
		if (info != null) {
			mPop = new MyPopupWindow(getActivity(), info, bitmapUtils);
			mPop.showAtLocation(mPosterView, Gravity.BOTTOM, 0, 0);
		}
	}
}
