/*
 * Splash screen: records itself as Constant.currentActivity, reads screen info and stored
 * preferences, and shows the loading layout. After three seconds it opens FrameCenter and
 * finishes. When a user is already held, a background thread fetches that user from the server
 * again and saves the result. Navigation does not wait for that request.
 */
package com.welvinia.paopao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.welvinia.paopao.BaseActivity;
import com.welvinia.paopao.R;
import com.welvinia.paopao.model.UserInfo;
import com.welvinia.paopao.service.DataService;
import com.welvinia.paopao.service.DbService;
import com.welvinia.paopao.util.Constant;
import com.welvinia.paopao.util.DataUtil;
import com.welvinia.paopao.util.HttpUtilsImpl;
import com.welvinia.paopao.util.SharedPreferencesUtil;
import com.welvinia.paopao.util.Utils;

public class Loading extends BaseActivity{
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Constant.currentActivity = this;
		Utils.getScreenInfo(this);
		SharedPreferencesUtil.getData();
		setContentView(R.layout.loading);
		
		if(mUser!=null){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// parseInt throws if the stored pid is not a decimal integer.
					refreshUserInfo(Integer.parseInt(mUser.getPid()));
				}
			}).start();
		}
		// The delay runs whether or not the user refresh has finished or failed.
		setTimer(3000);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Loading"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Loading"); // 统计页面
		MobclickAgent.onPause(this); // 统计时长
	};
	
	/**
	 * Message 1 opens FrameCenter, finishes the splash and applies a fade.
	 * overridePendingTransition comes right after startActivity and finish, so it sets the
	 * animation for that switch.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {   
			switch (msg.what) {   
			case 1:
				Intent i_main = new Intent();
				i_main.setClass(Loading.this, FrameCenter.class);
				Loading.this.startActivity(i_main);  
				Loading.this.finish();
				overridePendingTransition(R.anim.fade_in_med,R.anim.fade_out_med);
				break;
			}   
			super.handleMessage(msg);
		}
	};
	
	private void setTimer(long delayMillis) {
		// Waits delayMillis on the handler's thread, then sends message 1 to the same handler.
		handler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				handler.sendEmptyMessage(1);
			}
		}, delayMillis);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling the superclass, so the Activity's default key handling,
		// back included, is skipped while the splash shows.
		return false;
	}
	
	private void refreshUserInfo(int userId){
		// Builds the request parameters for this id and sends a GET. A failure is ignored, and the
		// stored user stays as it was.
		String par=DataService.getUserById(userId);
		HttpUtilsImpl http=new HttpUtilsImpl(par);
		http.sendGet(Constant.GET_USER_BY_ID, true, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String msg) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				String result=response.result;
				Log.i("PaoPao", "刷新用户信息>>"+result);
				// Only a response that DataUtil reports as successful is parsed. Its user field
				// becomes a UserInfo, which is saved through DbService.
				boolean isSuccess=DataUtil.checkIsSuccess(result);
				if(isSuccess){
					String json=DataUtil.getData(result, "user");
					UserInfo userInfo=JSON.parseObject(json, UserInfo.class);
					DbService.saveUser(Loading.this, userInfo);
				}else{
					Log.i("PaoPao", "刷新用户信息>>失败");
				}
			}
			
		});
	}
}
