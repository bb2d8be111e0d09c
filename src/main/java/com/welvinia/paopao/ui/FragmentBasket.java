/*
 * Shows the basket rows read from DbService in a list, with a bottom bar for the total price and
 * the settle button, or a cover layout when there are no rows. getData reloads the rows and
 * rebuilds the adapter. changeItemIsEdit toggles edit mode, in which each row shows add, subtract
 * and delete controls and the total bar is hidden. Quantity changes stay in the in-memory list
 * until edit mode is left, and then every row's number is written back to the database. A delete,
 * from a long press confirmed in a dialog or from a row's delete button, removes the database row
 * first and changes the list only if that succeeds.
 */
package com.welvinia.paopao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.welvinia.paopao.R;
import com.welvinia.paopao.model.BasketClothInfo;
import com.welvinia.paopao.service.DbService;
import com.welvinia.paopao.util.BitmapHelp;
import com.welvinia.paopao.util.Constant;
import com.welvinia.paopao.util.Utils;
import com.welvinia.paopao.view.MyConfirmDialog;

import java.text.DecimalFormat;
import java.util.List;

public class FragmentBasket extends Fragment implements OnClickListener,
		OnItemLongClickListener {

	private final String TAG = "PaoPao";
	@ViewInject(R.id.fragment_basket_listview)
	private ListView mListView;
	private BaseAdapter adapter;
	private BitmapUtils bitmapUtils;
	private List<BasketClothInfo> basketCloths;
	/**
	 * True while rows show their quantity controls; the total bar is kept hidden for as long as
	 * this holds.
	 */
	private boolean isEdit = false;
	private MyConfirmDialog mDeleteItemDialog;

	// 底部总价布局
	@ViewInject(R.id.fragment_basket_layout)
	private RelativeLayout fragment_basket_layout;
	@ViewInject(R.id.fragment_basket_total)
	private TextView fragment_basket_total;
	@ViewInject(R.id.fragment_basket_btn_settle_accounts)
	private Button btn_settle_accounts;

	// 购物篮为空时显示
	@ViewInject(R.id.fragment_basket_cover_layout)
	private LinearLayout fragment_basket_cover_layout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bitmapUtils = BitmapHelp.getInstance().getBitmapUtils(
				getActivity().getApplicationContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_basket, null);
		// Fills the @ViewInject fields from the inflated view; this must run before init, which
		// uses btn_settle_accounts.
		ViewUtils.inject(this, view);
		init();
		return view;
	}

	private void init() {
		btn_settle_accounts.setOnClickListener(this);

		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FragmentBasket");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FragmentBasket");
	}

	/**
	 * 初始化控件页面
	 */
	private void initView() {
		// The list takes 8/11 of Constant.H at the top and the total bar 1/11 at the bottom; with
		// H = 1100 that is 800 and 100.
		Utils.initView4Relative(
				mListView,
				LayoutParams.MATCH_PARENT,
				Constant.H * 8 / 11,
				0, 0, 0, 0, RelativeLayout.ALIGN_PARENT_TOP);

		Utils.initView4Relative(fragment_basket_layout,
				LayoutParams.MATCH_PARENT, Constant.H / 11,
				0, 0, 0, 0, RelativeLayout.ALIGN_PARENT_BOTTOM);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_basket_btn_settle_accounts:
			// basketCloths stays null until getData has found rows, so before that the toast is
			// shown instead of the order screen.
			if (basketCloths != null && basketCloths.size() > 0) {
				Intent intent = new Intent(getActivity(), ConfirmOrder.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.left_in,
						R.anim.left_out);
				// 1秒内button不可点击
				btn_settle_accounts.setClickable(false);
				// Clicks are re-enabled after 1000 ms, so a second tap within that time cannot
				// open a second order screen.
				btn_settle_accounts.postDelayed(new Runnable() {
					@Override
					public void run() {
						btn_settle_accounts.setClickable(true);
					}
				}, 1000);
			} else {
				Utils.showToast(getActivity(), "洗衣篮", "暂无数据", "", Toast.LENGTH_SHORT);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reloads rows from the database and rebuilds the adapter. Returns true when rows were found
	 * and false when the basket is empty. When it is empty, the rows held before are dropped too.
	 */
	public boolean getData() {
		boolean hasData = false;
		List<BasketClothInfo> data = DbService.getAllBasketCloth(getActivity());
		if (data != null && data.size() > 0) {
			// A new adapter is built on each reload so the list view reads the newly loaded list.
			basketCloths = data;
			adapter = new BasketAdapter();
			mListView.setAdapter(adapter);
			mListView.setOnItemLongClickListener(this);
			// 若不为空，则切换到列表显示
			fragment_basket_cover_layout.setVisibility(View.GONE);
			// The total bar follows edit mode even after a reload, so it stays hidden while
			// editing.
			if (isEdit)
				fragment_basket_layout.setVisibility(View.INVISIBLE);
			else
				fragment_basket_layout.setVisibility(View.VISIBLE);

			refreshTotal();
			hasData = true;
		} else {
			// 为空时默认显示为空图标
			if (basketCloths != null) {
				basketCloths.clear();
				adapter.notifyDataSetChanged();
			}
			this.fragment_basket_layout.setVisibility(View.INVISIBLE);
			this.fragment_basket_cover_layout.setVisibility(View.VISIBLE);
		}
		return hasData;
	}

	/**
	 * 计算总价
	 */
	private void refreshTotal() {
		double total = 0;
		for (BasketClothInfo info : basketCloths) {
			// Sums discount price times number; for example 12.5 × 2 + 8 × 1 gives "￥33.00".
			total = total + info.getDiscountPrice() * info.getNumber();
		}
		// "#0.00" always prints two decimals and at least one integer digit, so 0.5 becomes
		// "0.50".
		final DecimalFormat df = new DecimalFormat("#0.00");
		fragment_basket_total.setText("￥" + df.format(total));
	}

	/**
	 * 改变商品项状态:是否可编辑 若由编辑状态切换为非编辑状态，则需要更新数据库
	 * 
	 * @return
	 */
	public boolean changeItemIsEdit() {
		// The flag flips before notifyDataSetChanged so getView redraws the rows with the new
		// mode.
		isEdit = !isEdit;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		// 显示总价
		setTotalVisible();

		// 如果是由编辑状态切换为非编辑状态，更新数据库
		if (!isEdit && basketCloths != null) {
			// Numbers changed with add or subtract exist only in memory until this loop writes
			// each row back.
			for (BasketClothInfo info : basketCloths) {
				DbService.updateBasketNum(getActivity(), info);
			}
		}
		return isEdit;
	}

	/**
	 * 显示总价
	 */
	private void setTotalVisible() {
		// 若为编辑状态，隐藏总价布局
		// 否则显示总价布局
		if (isEdit) {
			this.fragment_basket_layout.setVisibility(View.INVISIBLE);
		} else {
			// When leaving edit mode with no rows, the bar is left hidden.
			if (basketCloths != null && basketCloths.size() > 0)
				this.fragment_basket_layout.setVisibility(View.VISIBLE);
		}
	}

	private void changeNum(int position, int num) {
		// Changes only the in-memory number; the database is updated later by changeItemIsEdit.
		basketCloths.get(position).setNumber(num);
		adapter.notifyDataSetChanged();

		// 更新总价
		refreshTotal();
	}

	private void removeCloth(int position) {
		// Called only after the database row has been deleted, so the list and the database stay
		// matched.
		basketCloths.remove(position);
		adapter.notifyDataSetChanged();

		// 更新总价
		refreshTotal();

		// 如果删除时，洗衣篮数据为空，这刷新界面
		if (basketCloths.size() == 0) {
			// When the last row goes, the cover is shown and edit mode is cleared without the
			// write-back in changeItemIsEdit.
			this.fragment_basket_layout.setVisibility(View.INVISIBLE);
			this.fragment_basket_cover_layout.setVisibility(View.VISIBLE);

			// 切换为不可编辑状态
			isEdit = false;
			// 重置title
			FrameCenter.mFrameViewPager.resetRightBtn(true);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		String contentStr = "您确定要删除该商品吗?";
		mDeleteItemDialog = new MyConfirmDialog(getActivity(), "温馨提示", contentStr,
				null, new DeleteListener(position));
		mDeleteItemDialog.show();
		// Returning false reports the long press as not consumed.
		return false;
	}

	/**
	 * 删除
	 * 
	 * @param position
	 */
	private void deleteCloth(int position) {
		BasketClothInfo info = basketCloths.get(position);
		// The database row is deleted by pid first; on failure the list is left unchanged and a
		// toast is shown.
		boolean isSuccess = DbService.deleteBasketCloth(getActivity(),
				info.getPid());
		if (isSuccess)
			removeCloth(position);
		else
			Utils.showToast(getActivity(), "删除", "失败", "", Toast.LENGTH_SHORT);
	}

	class DeleteListener implements OnClickListener {
		private int position;

		public DeleteListener(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The dialog is closed before deleting so it does not stay up over the updated list.
			mDeleteItemDialog.dismiss();
			deleteCloth(position);
		}
	}

	class ViewHolder {
		@ViewInject(R.id.basket_item_name)
		private TextView name;
		@ViewInject(R.id.basket_item_icon)
		private ImageView icon;
		@ViewInject(R.id.basket_item_price)
		private TextView price;
		@ViewInject(R.id.basket_item_num)
		private TextView num;
		@ViewInject(R.id.basket_item_num_total)
		private TextView totalNum;
		@ViewInject(R.id.basket_item_operation_layout)
		private RelativeLayout operationLayout;
		@ViewInject(R.id.basket_item_operation_btn_del)
		private Button btnDel;
		@ViewInject(R.id.basket_item_btn_subtract)
		private ImageButton btnSubtract;
		@ViewInject(R.id.basket_item_btn_add)
		private ImageButton btnAdd;
	}

	/**
	 * Reads basketCloths directly; getItem and getItemId return null and 0, and every handler here
	 * works by position only.
	 */
	class BasketAdapter extends BaseAdapter {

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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.style_basket_item, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final BasketClothInfo info = basketCloths.get(position);
			holder.name.setText(info.getName());
			holder.price.setText("￥" + info.getDiscountPrice());
			holder.totalNum.setText("x" + info.getNumber());
			holder.num.setText(info.getNumber() + "");
			bitmapUtils.display(holder.icon, info.getImageUrl());

			// In edit mode the "xN" text is INVISIBLE, keeping its space, while the operation
			// layout is GONE outside edit mode.
			if (isEdit) {
				holder.operationLayout.setVisibility(View.VISIBLE);
				holder.totalNum.setVisibility(View.INVISIBLE);
			} else {
				holder.operationLayout.setVisibility(View.GONE);
				holder.totalNum.setVisibility(View.VISIBLE);
			}

			// Listeners are set again on each call because a recycled row would otherwise keep the
			// position of the row it showed before.
			holder.btnDel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteCloth(position);
				}
			});

			holder.btnAdd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Adding has no upper bound on the number.
					changeNum(position, info.getNumber() + 1);
				}
			});

			holder.btnSubtract.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Subtracting stops at 1; a row can reach zero only by being deleted.
					if (info.getNumber() > 1)
						changeNum(position, info.getNumber() - 1);
				}
			});

			return convertView;
		}

	}
}
