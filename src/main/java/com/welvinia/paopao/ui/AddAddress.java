/*
 * Form for adding or editing a delivery address. An optional JSON "data" extra becomes
 * mAddressInfo, and whether it is null chooses edit mode (prefill, update endpoint) or add mode.
 * Districts load at startup (request type 3); picking one resets the community spinner and loads
 * that district's communities (type 4). Both spinners have a prompt at position 0, so
 * currentCounty and currentCommunity store position − 1, with -1 meaning nothing chosen. Submit
 * validates the fields, posts them, and on success updates the local address store through
 * DbService before closing.
 */
package com.welvinia.paopao.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import com.welvinia.paopao.model.AreaInfo;
import com.welvinia.paopao.model.UserAddressInfo;
import com.welvinia.paopao.service.DataService;
import com.welvinia.paopao.service.DbService;
import com.welvinia.paopao.util.Constant;
import com.welvinia.paopao.util.DataUtil;
import com.welvinia.paopao.util.HttpUtilsImpl;
import com.welvinia.paopao.util.Utils;
import com.welvinia.paopao.view.MyProgressDialog;

import java.util.List;

public class AddAddress extends BaseActivity{
	
	@ViewInject(R.id.style_title_txt)
	private TextView style_title_txt;
	@ViewInject(R.id.style_title_layout)
	private RelativeLayout style_title_layout;
	@ViewInject(R.id.style_title_back)
	private ImageView style_title_back;
	@ViewInject(R.id.add_address_recipient_layout)
	private RelativeLayout recipient_layout;
	@ViewInject(R.id.add_address_recipient)
	private EditText add_address_recipient;
	@ViewInject(R.id.add_address_phone_layout)
	private RelativeLayout phone_layout;
	@ViewInject(R.id.add_address_phone)
	private EditText add_address_phone;
	@ViewInject(R.id.add_address_address_layout)
	private RelativeLayout address_layout;
	@ViewInject(R.id.add_address_select_layout)
	private LinearLayout select_layout;
	@ViewInject(R.id.add_address_prefectures_layout)
	private RelativeLayout prefectures_layout;
	@ViewInject(R.id.add_address_prefectures)
	private Spinner add_address_prefectures;
	@ViewInject(R.id.add_address_community_layout)
	private RelativeLayout community_layout;
	@ViewInject(R.id.add_address_community)
	private Spinner add_address_community;
	@ViewInject(R.id.add_address_specific_layout)
	private RelativeLayout specific_layout;
	@ViewInject(R.id.add_address_specific)
	private EditText add_address_specific;
	@ViewInject(R.id.add_address_submit)
	private Button add_address_submit;
	@ViewInject(R.id.add_address_line)
	private View add_address_line;
	
	/**
	 * Districts from the last non-empty type-3 response; spinner position p maps to index p − 1.
	 */
	private List<AreaInfo> mCounties;
	/**
	 * -1 while the prompt entry is selected; checkParameters refuses to submit in that state.
	 */
	private int currentCounty = -1;
	/**
	 * Communities from the last non-empty type-4 response, indexed the same way as mCounties.
	 */
	private List<AreaInfo> mCommunities;
	/**
	 * -1 means no community is chosen; that is allowed and gives community id 0 and an empty name.
	 */
	private int currentCommunity = -1;
	/**
	 * Each request's onStart replaces this field with a new dialog, and that request's callbacks
	 * dismiss it.
	 */
	private MyProgressDialog mProgressDialog;
	/**
	 * Null in add mode; in edit mode it is changed in place and sent by update().
	 */
	private UserAddressInfo mAddressInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_address);
		ViewUtils.inject(this);
		PushAgent.getInstance(this).onAppStart();
		String json = getIntent().getStringExtra("data");
		// When the extra is missing, this yields null, which puts the screen in add mode.
		mAddressInfo = JSON.parseObject(json, UserAddressInfo.class);	
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AddAddress");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AddAddress");
		MobclickAgent.onPause(this);
	}
	
	private void init(){
		
		// Only the name, phone and detail text are prefilled; district and community start at -1,
		// so the user must pick a district again before submitting.
		if(mAddressInfo != null){
			add_address_recipient.setText(mAddressInfo.getContactsName());
			add_address_phone.setText(mAddressInfo.getContactsMobile());
			add_address_specific.setText(mAddressInfo.getAddress());
			style_title_txt.setText("修改收货信息");
		}else{
			style_title_txt.setText("添加收货信息");
			// In add mode the phone field is prefilled from the logged-in user when mUser is set.
			if(mUser != null)
				add_address_phone.setText(""+mUser.getMobile());
		}
		//如果为空 设置颜色
		add_address_recipient.setHintTextColor(Color.parseColor(getString(R.color.my_black_30)));
		add_address_phone.setHintTextColor(Color.parseColor(getString(R.color.my_black_30)));
		add_address_specific.setHintTextColor(Color.parseColor(getString(R.color.my_black_30)));
		//初始化区域 和 小区 默认Spinner
		initSpinner(add_address_prefectures,getDefaultData("选择区域"));
		initSpinner(add_address_community,getDefaultData("选择小区"));
		setListener();
		initView();
		getAreas(1, 3);
	}
	
	private void initView(){
		
		// With W = 1100, rows are 1000 wide and offset by 50.
		int line_width = Constant.W*20/22;
		int left = Constant.W/22;
		
		//标题
		Utils.initView(style_title_layout,LayoutParams.MATCH_PARENT, Constant.H/11, 0, 0, 0, 0);
		//收货人
		Utils.initView(recipient_layout,line_width,Constant.H/11, left, Constant.H/22, 0, 0);
		//联系方式
		Utils.initView(phone_layout,line_width,Constant.H/11, left, Constant.H/44, 0, 0);
		//收货地址
		Utils.initView(address_layout,line_width,Constant.H/11, left, Constant.H/22, 0, 0);
		//选择
		Utils.initView(select_layout,line_width,Constant.H/11, left, 0, 0, 0);
		// Each spinner container gets half the row width, e.g. 500 of 1000, so both fit side by
		// side in select_layout.
		Utils.initView(prefectures_layout,line_width/2,Constant.H/11, 0, 0, 0, 0);
		Utils.initView(community_layout,line_width/2,Constant.H/11, 0, 0, 0, 0);
		//详细信息
		Utils.initView(specific_layout,line_width,Constant.H/11, left, Constant.H/22, 0, 0);
		
		// Height 1 draws a thin divider across the row width.
		Utils.initView(add_address_line,line_width,1, left, 0, 0, 0);
		
		Utils.initView(add_address_submit,line_width,Constant.H/12, left, Constant.H/11, 0, 0);
 	}	
	
	private void initSpinner(Spinner spinner,String[] data){
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.style_spinner_item, data);
		adapter.setDropDownViewResource(R.layout.style_spinner_drop_down_item);
		spinner.setAdapter(adapter);
		spinner.setSelection(0,false);
		// The community dropdown opens by itself as soon as it holds real entries beyond the
		// prompt; the district spinner never opens automatically.
		if(spinner!=add_address_prefectures &&data.length>1){
			spinner.performClick();
		}
	}
	
	private void setListener(){
		
		add_address_prefectures.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				// Position 0 is the prompt, so currentCounty becomes -1. Picking position 2 uses
				// mCounties.get(1)'s pid to request communities. The community spinner is reset in
				// both branches so that it never shows a previous district's list.
				currentCounty = position-1;
				if(position > 0){
					refreshCommunity();
					getAreas(mCounties.get(currentCounty).getPid(), 4);
				}else{
					refreshCommunity();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		add_address_community.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Same offset as districts: position 0 gives -1 (none chosen).
				currentCommunity = position-1;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	
	private void refreshCommunity(){
		// A single prompt entry has length 1, so initSpinner does not auto-open it.
		currentCommunity = -1;
		initSpinner(add_address_community, getDefaultData("请选择小区"));
	}
	
	private String[] getDefaultData(String title){
		return new String[]{title};
	}
	
	
	
	@OnClick(R.id.style_title_back)
	public void backClick(View view){
		exit(true);
	}
	
	@OnClick(R.id.add_address_submit)
	public void submitClick(View view){
		checkParameters();
	}

	// type 3: 区域, type 4: 小区
	private String[] convertData(int type){

		// Builds the spinner labels: slot 0 is the prompt and slot i holds item i − 1. Three
		// communities give an array of 4. Each slot is written once, so the downward loop order
		// does not change the result.
		int length = 0;
		if(type == 3){
			length = mCounties.size();
		}else if(type == 4){
			length = mCommunities.size();
		}
		
		String[] data = new String[length+1];
		for(int i=length;i>=0;i--){
			if(type == 3){
				if(i == 0){
					data[0]="请选择区域";
				}else{
					data[i]=mCounties.get(i-1).getName();
				}
			}else if(type == 4){
				if(i == 0){
					data[0] = "请选择小区";
				}else{
					data[i] = mCommunities.get(i-1).getName();
				}
			}
		}
		return data;
	}
	
	private void getAreas(int pid,final int type){
		
		// The type chooses both the query and the endpoint. For type 3 the pid argument is
		// ignored, because the district query always passes 1.
		String par = "";
		String mUrl = "";
		if(type == 3){
			par = DataService.getDistrict(1);
			mUrl = Constant.ADDRESS_GET_DISTRICT_LIST;
		}else if(type == 4){
			par = DataService.getCommunity(pid);
			mUrl = Constant.ADDRESS_GET_COMMUNITY_LIST;
		}
		
		HttpUtilsImpl http = new HttpUtilsImpl(par);
		http.sendGet(mUrl, true, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				// The dialog is created in onStart, so it shows only while this request is in
				// flight.
				mProgressDialog = new MyProgressDialog(AddAddress.this,"正在加载...",false);
				mProgressDialog.show();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				mProgressDialog.dismiss();
				Utils.showToast(AddAddress.this, "很抱歉,", "加载失败", "", Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				
				mProgressDialog.dismiss();
				
				String result = response.result;
				Log.i("PaoPao","获取地址>>"+result);
				boolean isSuccess = DataUtil.checkIsSuccess(result);
				if(isSuccess){
					String mKey = "";
					if(type == 3){
						// The list sits under a different key in each response type, so the key
						// must match the request type.
						mKey = "districtList";
					}else if(type == 4){
						mKey = "communityList";
					}
					String json = DataUtil.getData(result, mKey);
					List<AreaInfo> data = JSON.parseArray(json, AreaInfo.class);
					// A null or empty list leaves the current list and spinner unchanged and only
					// shows a toast.
					if(data != null && data.size() > 0){
						if(type == 3){
							mCounties = data;
							initSpinner(add_address_prefectures, convertData(type));
						}else if(type == 4){
							mCommunities = data;
							initSpinner(add_address_community, convertData(type));
						}
					}else{
						Utils.showToast(AddAddress.this, "很抱歉,", "暂无","相关数据", Toast.LENGTH_SHORT);
					}
				}else{
					Utils.showToast(AddAddress.this, "很抱歉,", "加载失败","", Toast.LENGTH_SHORT);
				}		
			}

		});
	}
	
	private void checkParameters(){
		
		// The checks run in order: name, phone format, district, then detail address. The first
		// failure shows a toast and stops the submission.
		String contactsName = add_address_recipient.getText().toString();
		if(contactsName == null || contactsName.equals("")){
			Utils.showToast(this, "收件人", "不能", "为空", Toast.LENGTH_SHORT);
			return;
		}
		String contactsMobile = add_address_phone.getText().toString();
		if(!Utils.checkPhoneNum(contactsMobile)){
			Utils.showToast(this, "手机号", "格式不正确", "", Toast.LENGTH_SHORT);
			return;
		}
		
		if(currentCounty < 0){
			Utils.showToast(this, "请选择", "区域", "", Toast.LENGTH_SHORT);
			return;
		}
		String address = add_address_specific.getText().toString();
		if(address == null || address.equals("")){
			Utils.showToast(this, "地址", "不能", "为空", Toast.LENGTH_SHORT);
			return;
		}
		
		// The district id comes from AreaInfo.getPid() of the chosen entry.
		int districtId = mCounties.get(currentCounty).getPid();
		String districtName = mCounties.get(currentCounty).getName();
		
		int communityId = 0;
		String communityName = "";
		// The community is optional; without one, 0 and an empty name are sent.
		if(currentCommunity>=0){
			communityId = mCommunities.get(currentCommunity).getPid();
			communityName = mCommunities.get(currentCommunity).getName();
		}
		// A non-null mAddressInfo means edit mode, so the existing record is updated instead of a
		// new one being created.
		if(mAddressInfo != null){
			update(contactsName, contactsMobile, districtId, districtName, communityId, communityName, address);
		}else{
			submit(contactsName, contactsMobile, districtId, districtName, communityId, communityName, address);
		}
		
	}
	
	/**
	 * 提交地址
	 * @param contactsMobile
	 * @param address
	 */
	private void submit(String contactsName,String contactsMobile,int districtId,String districtName,int communityId,String communityName,String address){
		UserAddressInfo uai = new UserAddressInfo();
		// mUser must be non-null here, since its pid is read directly.
		uai.setUserId(mUser.getPid());
		uai.setContactsName(contactsName);
		uai.setContactsMobile(contactsMobile);
		uai.setDistrictId(districtId);
		uai.setDistrictName(districtName);
		uai.setCommunityId(communityId);
		uai.setCommunityName(communityName);
		uai.setAddress(address);
		
		String par = DataService.addAddress(uai);
		HttpUtilsImpl http = new HttpUtilsImpl(par);
		http.sendPost(Constant.USER_ADD_ADDRESS, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				mProgressDialog = new MyProgressDialog(AddAddress.this,"正在提交...",false);
				mProgressDialog.show();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				mProgressDialog.dismiss();
				Utils.showToast(AddAddress.this, "很抱歉,", "提交失败", "", Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				
				mProgressDialog.dismiss();
				String result = response.result;
				Log.i("PaoPao","提交地址>>"+result);
				boolean isSuccess = DataUtil.checkIsSuccess(result);
				if(isSuccess){
					
					//更改旧地址状态
					UserAddressInfo usedAddressInfo = DbService.getUsedAddress(AddAddress.this);
					if(usedAddressInfo != null){
						usedAddressInfo.setSelected(0);
						DbService.updateAddressState(AddAddress.this, usedAddressInfo);
					}
					
					String json = DataUtil.getData(result, "userAddress");
					// The stored record is the server's returned userAddress, not the local uai
					// built above.
					UserAddressInfo info = JSON.parseObject(json,UserAddressInfo.class);
					info.setSelected(1);
					DbService.saveUserAddress(AddAddress.this, info);
					
					// The toast still uses this activity as its context after exit(true) is
					// called.
					exit(true);
					Utils.showToast(AddAddress.this, "添加", "成功", "", Toast.LENGTH_SHORT);
				}else{
					Utils.showToast(AddAddress.this, "很抱歉,", "提交失败", "", Toast.LENGTH_SHORT);
				}		
			}

		});
	}
	
	

	private void update(String contactsName,String contactsMobile,int districtId,String districtName,int communityId,String communityName,String address){
		
		// Edit mode reuses the same DataService.addAddress serialization but posts to the update
		// endpoint.
		mAddressInfo.setUserId(mUser.getPid());
		mAddressInfo.setContactsName(contactsName);
		mAddressInfo.setContactsMobile(contactsMobile);
		mAddressInfo.setDistrictId(districtId);
		mAddressInfo.setDistrictName(districtName);
		mAddressInfo.setCommunityId(communityId);
		mAddressInfo.setCommunityName(communityName);
		mAddressInfo.setAddress(address);
		
		String par = DataService.addAddress(mAddressInfo);
		HttpUtilsImpl http = new HttpUtilsImpl(par);
		http.sendPost(Constant.USER_UPDATE_ADDRESS, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				mProgressDialog = new MyProgressDialog(AddAddress.this,"正在修改...",false);
				mProgressDialog.show();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				mProgressDialog.dismiss();
				Utils.showToast(AddAddress.this, "很抱歉,", "修改失败", "", Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				
				mProgressDialog.dismiss();
				String result = response.result;
				Log.i("PaoPao","修改地址>>"+result);
				boolean isSuccess = DataUtil.checkIsSuccess(result);
				if(isSuccess){

					// The local copy is replaced by deleting it by pid and then saving the edited
					// object. Its selected flag is kept as it was loaded.
					DbService.deleteUserAddressById(AddAddress.this, mAddressInfo.getPid());
					DbService.saveUserAddress(AddAddress.this, mAddressInfo);
					
					exit(true);
					Utils.showToast(AddAddress.this, "修改", "成功", "", Toast.LENGTH_SHORT);
				}else{
					Utils.showToast(AddAddress.this, "很抱歉,", "修改失败", "", Toast.LENGTH_SHORT);
				}		
			}

		});
	}
}
