/*
 * Shows the current user's saved delivery addresses in a list. On each resume it loads them from
 * the local database, and only when the database holds none does it ask the server, caching a
 * non-empty reply locally. Tapping a row toggles which address is marked in use, writes that to
 * the database and reloads the list from it. A long press opens a dialog that either opens
 * AddAddress with the row as JSON or deletes the address on the server and then locally.
 * mAddresses is the list the adapter reads, so it must be assigned before refreshAdapter first
 * builds the adapter.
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
import android.widget.ListView;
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
import com.welvinia.paopao.model.UserAddressInfo;
import com.welvinia.paopao.service.DataService;
import com.welvinia.paopao.service.DbService;
import com.welvinia.paopao.util.Constant;
import com.welvinia.paopao.util.DataUtil;
import com.welvinia.paopao.util.HttpUtilsImpl;
import com.welvinia.paopao.util.Utils;
import com.welvinia.paopao.view.MyConfirmDialog;
import com.welvinia.paopao.view.MyProgressDialog;

import java.util.List;

/**
 * 我的收货地址
 */
public class MyAddress extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	@ViewInject(R.id.style_title_back)
	private ImageView style_title_back;


	@ViewInject(R.id.style_title_txt)
	private TextView style_title_txt;

	@ViewInject(R.id.style_title_layout)
	private RelativeLayout style_title_layout;

	@ViewInject(R.id.my_address_listview)
	private ListView mListView;

	@ViewInject(R.id.my_address_add_layout)
	private RelativeLayout add_layout;

	private List<UserAddressInfo> mAddresses;

	private AddressAdapter adapter;

	private MyProgressDialog mProgressDialog;
	private MyConfirmDialog mConfirmDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_address);
		// Injection must run before init, because init and initView dereference the annotated view
		// fields.
		ViewUtils.inject(this);
		PushAgent.getInstance(this).onAppStart();
		init();
	}

	private void init() {
		style_title_txt.setText("我的收货信息");
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyAddress");
		MobclickAgent.onResume(this);
		// Reloading on every resume picks up addresses added or edited in AddAddress once the user
		// comes back to this screen.
		getAddressList();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyAddress");
		MobclickAgent.onPause(this);
	}

	private void initView() {
		// Sizes are integer fractions of Constant.W and Constant.H, e.g. with H = 1920 the title
		// bar height is 1920 / 11 = 174.
		Utils.initView(style_title_layout, ViewGroup.LayoutParams.MATCH_PARENT, Constant.H / 11, 0, 0, 0, 0);
		Utils.initView(add_layout, Constant.W * 21 / 22, Constant.H / 11, Constant.W / 44, Constant.H / 33, 0, 0);
		Utils.initView(mListView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, Constant.H / 44, 0, 0);
	}

	@OnClick(R.id.style_title_back)
	public void backClick(View view) {
		exit(true);
	}

	@OnClick(R.id.my_address_add_layout)
	public void addClick(View view) {
		// While mAddresses is still null, nothing has loaded, so the add screen opens without the
		// limit check. With five or more entries a toast refuses instead.
		if (mAddresses != null) {
			if (mAddresses.size() >= 5) {
				Utils.showToast(this, "亲，最多只能添加", "5条", "地址哦", Toast.LENGTH_SHORT);
			} else {
				checkIsLogin(AddAddress.class);
			}
		} else {
			checkIsLogin(AddAddress.class);
		}
	}

	/**
	 * The first call builds the adapter and attaches it. Later calls only notify, which is enough
	 * because the adapter reads the field mAddresses directly, so even a newly assigned list is
	 * shown.
	 */
	private void refreshAdapter() {
		if (adapter == null) {
			adapter = new AddressAdapter();
			mListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	class AddressAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// This dereferences mAddresses, so the adapter is only created after a load or reload
			// has assigned it.
			return mAddresses.size();
		}

		@Override
		public Object getItem(int position) {
			// Handlers in this activity index mAddresses by position themselves, so these two
			// methods are not relied on.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a row is inflated and its holder injected and sized only when
			// convertView is null; otherwise the holder stored in the tag is reused.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.style_address_item, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				Utils.initView(holder.layout, Constant.W * 21 / 22, ViewGroup.LayoutParams.WRAP_CONTENT, Constant.W / 44, 0, 0, 10);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			UserAddressInfo uai = mAddresses.get(position);

			holder.name.setText(uai.getContactsName());
			holder.phone.setText(uai.getContactsMobile());
			// District, community and detailed address are joined with no separator.
			holder.address.setText(uai.getDistrictName()+uai.getCommunityName()+uai.getAddress());
			// A selected value of 1 marks the address in use. Both branches set the icon
			// visibility and the background, because a recycled row keeps whatever state its
			// previous item left.
			if (uai.getSelected() == 1) {
				//显示
				currentAddressPosition = position;
				holder.selectedIcon.setVisibility(View.VISIBLE);
				holder.layout.setBackgroundResource(R.drawable.item_bg_yellow);
			} else {
				//隐藏
				holder.selectedIcon.setVisibility(View.GONE);
				holder.layout.setBackgroundResource(R.drawable.item_bg_blue);
			}
			return convertView;
		}
	}

	/**
	 * The fields are filled by ViewUtils.inject from the ids inside the row layout.
	 */
	class ViewHolder {

		@ViewInject(R.id.address_item_name)
		private TextView name;

		@ViewInject(R.id.address_item_phone)
		private TextView phone;

		@ViewInject(R.id.address_item_adress)
		private TextView address;

		@ViewInject(R.id.address_item_selected)
		private ImageView selectedIcon;

		@ViewInject(R.id.address_item_layout)
		private RelativeLayout layout;

	}

	/**
	 * The local cache wins: the server is asked only when the database returns null or an empty
	 * list.
	 */
	private void getAddressList() {
		List<UserAddressInfo> data = DbService.getAllUserAddress(this);
		if (data == null || data.size() == 0) {
			loadAddressList();
		} else {
			mAddresses = data;
			refreshAdapter();
		}
	}

	private void loadAddressList() {
		// The user's pid is parsed as an int, so a non-numeric pid throws NumberFormatException
		// here.
		String par = DataService.getAddressList(Integer.parseInt(mUser.getPid()));
		HttpUtilsImpl http = new HttpUtilsImpl(par);
		http.sendGet(Constant.USER_GET_ADDRESS_LIST, true, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				// The dialog is stored in the shared mProgressDialog field and dismissed in both
				// onFailure and onSuccess.
				mProgressDialog = new MyProgressDialog(MyAddress.this, "正在加载...", false);
				mProgressDialog.show();
			}
			@Override
			public void onFailure(HttpException error, String message) {
				mProgressDialog.dismiss();
				Utils.showToast(MyAddress.this, "很抱歉,", "加载失败", "", Toast.LENGTH_SHORT);
			}
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				mProgressDialog.dismiss();
				String result = response.result;
				Log.i("PaoPao", "获取地址>>" + result);
				boolean isSuccess = DataUtil.checkIsSuccess(result);
				if (isSuccess) {
					String json = DataUtil.getData(result, "addressList");
					List<UserAddressInfo> data = JSON.parseArray(json, UserAddressInfo.class);
					// Only a non-empty reply replaces mAddresses and is saved to the database. An
					// empty one leaves the current list untouched and shows a toast.
					if (data != null&&data.size()>0) {
						mAddresses = data;
						refreshAdapter();
						DbService.saveUserAddress(MyAddress.this, data);
					} else {
						Utils.showToast(MyAddress.this, "", "暂无", "地址信息", Toast.LENGTH_SHORT);
					}
				} else {
					Utils.showToast(MyAddress.this, "很抱歉,", "加载失败", "", Toast.LENGTH_SHORT);
				}
			}
		});
	}

	/**
	 * position is the index captured at the long press, and it is read again in onSuccess to find
	 * the pid and the entry to remove. The list must therefore keep the same order until the reply
	 * arrives.
	 */
	private void deleteAddress(final int position) {
		String pid = mAddresses.get(position).getPid();
		String par = DataService.deleteAddress(pid);
		HttpUtilsImpl http = new HttpUtilsImpl(par);
		http.sendPost(Constant.USER_DELETE_ADDRESS, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				mProgressDialog = new MyProgressDialog(MyAddress.this, "正在删除...", false);
				mProgressDialog.show();
			}
			@Override
			public void onFailure(HttpException error, String message) {
				mProgressDialog.dismiss();
				Utils.showToast(MyAddress.this, "很抱歉,", "删除失败", "", Toast.LENGTH_SHORT);
			}
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				mProgressDialog.dismiss();
				String result = response.result;
				Log.i("PaoPao", "删除地址>>" + result);
				boolean isSuccess = DataUtil.checkIsSuccess(result);
				if (isSuccess) {
					// The local row is deleted only after the server confirms. The list entry is
					// removed only if the local delete also succeeds, keeping the list in step
					// with the database.
					boolean isDelete = DbService.deleteUserAddressById(MyAddress.this, mAddresses.get(position).getPid());
					Log.i("PaoPao", "本地删除地址:" + isDelete);
					if (isDelete) {
						Utils.showToast(MyAddress.this, "删除", "成功", "", Toast.LENGTH_SHORT);
						mAddresses.remove(position);
						refreshAdapter();
					} else {
						Utils.showToast(MyAddress.this, "很抱歉,", "删除失败", "", Toast.LENGTH_SHORT);
					}
				} else {
					Utils.showToast(MyAddress.this, "很抱歉,", "删除失败", "", Toast.LENGTH_SHORT);
				}
			}
		});
	}

	private int currentAddressPosition = -1;

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Log.i("PaoPao", "点击item:" + position);
		UserAddressInfo current = mAddresses.get(position);
		// For example, with B in use, tapping A stores B as 0 and then A as 1. Tapping A again
		// stores A as 0, leaving no address in use.
		if (current.getSelected() == 0) {
			//设为使用地址
			UserAddressInfo usedAddress = DbService.getUsedAddress(this);
			if (usedAddress != null) {
				usedAddress.setSelected(0);
				DbService.updateAddress(this, usedAddress);
			}
			// Re-reading by pid means the update writes the stored record rather than the object
			// held in the list.
			current = DbService.getUsedAddressById(this, current.getPid());
			current.setSelected(1);
		} else {
			current.setSelected(0);
		}
		DbService.updateAddress(this, current);
		// The list is rebuilt from the database so the rows show exactly the stored selection
		// state.
		mAddresses = DbService.getAllUserAddress(this);
		refreshAdapter();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
		// Returning true consumes the long press, so onItemClick does not also fire for the same
		// touch.
		String content = "请谨慎操作,删除后将不能恢复!";
		mConfirmDialog = new MyConfirmDialog(MyAddress.this, true, "请选择", content, "修改", "删除",
				new UpdateClickListener(position), new DeleteListener(position));
		mConfirmDialog.show();
		return true;
	}

	/**
	 * Each listener keeps the position of the row that was long-pressed when the dialog was built.
	 */
	class UpdateClickListener implements View.OnClickListener {

		private int position;

		public UpdateClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			mConfirmDialog.dismiss();
			Intent intent = new Intent(MyAddress.this, AddAddress.class);
			// The address is passed to AddAddress as a fastjson string under the "data" extra.
			intent.putExtra("data", JSON.toJSONString(mAddresses.get(position)));
			go2OtherPage(intent);
		}
	}

	class DeleteListener implements View.OnClickListener {

		private int position;

		public DeleteListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			mConfirmDialog.dismiss();
			// The dialog is dismissed before the delete request starts its own progress dialog.
			deleteAddress(position);
		}
	}


}
