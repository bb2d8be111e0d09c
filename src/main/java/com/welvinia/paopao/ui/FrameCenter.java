/*
 * Hosts the app's main screen: one activity holding a FrameViewPager fragment in its frame, plus
 * app-wide setup for push, crash handling, sharing and a version check. The pager is kept in a
 * static field. onResume asks it to refresh the basket and the mine tab. Back presses go through
 * exit, which needs two presses within two seconds before the pager's animation plays.
 */
package com.welvinia.paopao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.welvinia.paopao.R;
import com.welvinia.paopao.util.Constant;
import com.welvinia.paopao.util.CrashHandler;
import com.welvinia.paopao.util.ShareUtil;
import com.welvinia.paopao.util.Utils;
import com.welvinia.paopao.util.VersionUpdateUtil;

public class FrameCenter extends FragmentActivity{

	@ViewInject(R.id.center_frame)
	private FrameLayout center_frame;
	
	private long lastTime;
	private long clickTime;
	/**
	 * Static, so it points at the latest instance created or restored in onCreate. onResume and
	 * exit depend on it being set.
	 */
	public static FrameViewPager mFrameViewPager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_center);
		ViewUtils.inject(this);
		Utils.addActivity(this);

		PushAgent.getInstance(this).onAppStart();
		
		CrashHandler.getInstance().init(this);
		ShareUtil.getInstance().init(this, Constant.SHARE_DIALOG_CONTENT);
		
		// A recreated activity gets its pager fragment back from the saved state.
		mFrameViewPager = (FrameViewPager) getSupportFragmentManager().findFragmentById(R.id.center_frame);
		// Adding a pager only when none was found avoids stacking a second one over the restored
		// one.
		if (mFrameViewPager == null) {
			FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
			mFrameViewPager = new FrameViewPager();
			t.add(R.id.center_frame, mFrameViewPager);
			t.commit();
		}
		
		//版本更新
		new VersionUpdateUtil(this, false).checkVersion();
	}
	
	/**
	 * 安全退出
	 */
	public void exit(){
		// Trace, starting with lastTime at 0: a press at time t shows the toast, sets clickTime=0
		// and lastTime=t. A press at t+1000 is more than 2000 past clickTime, so clickTime becomes
		// t and the animation plays. A press at t+1500 fails both tests and does nothing. A press
		// at t+2500 shows the toast again.
		long currentTime = System.currentTimeMillis();
		if((currentTime - lastTime)>2000){
			Utils.showToast(this, "", "再按一次", "退出泡泡", Toast.LENGTH_SHORT);
			clickTime = lastTime;
			lastTime  = currentTime;
		}else if((currentTime - clickTime) > 2000){
			clickTime = lastTime;
			mFrameViewPager.playAnimation();
		}			
	}
	
	/**
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		}
		// Returns false for every key, so the event is reported as not handled.
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the pager's basket and mine tab each time this activity comes back to the
		// front.
		mFrameViewPager.refreshBasket();
		mFrameViewPager.refreshMineUser();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
		
	
	/**
	 * 跳转
	 */
	public void go2OtherPage(Class<?> cls){
		Intent i_other = new Intent(this,cls);
		startActivity(i_other);
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}
	
	/**
	 * 跳转
	 */
	public void go2OtherPage(Intent intent){
		startActivity(intent);
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}		
}
