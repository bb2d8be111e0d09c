/*
 * Base for the app's screens: each one registers itself with Utils on creation and snapshots the
 * bound user, routes the back key through exit, and pairs every forward or backward navigation
 * with its slide animation.
 */
package com.welvinia.paopao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.welvinia.paopao.model.UserInfo;
import com.welvinia.paopao.service.DbService;
import com.welvinia.paopao.ui.UserLogin;
import com.welvinia.paopao.util.Utils;

/**
 * 所有页面的基类：读取已绑定的用户，统一页面切换动画
 */
public class BaseActivity extends Activity {
	protected UserInfo mUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.addActivity(this);
		// mUser is read only once here; checkIsLogin queries DbService again, so it also sees a
		// user bound after this screen was created.
		mUser = DbService.getUser(this);
	}

	/**
	 * 返回上一页
	 */
	public void exit(boolean isStraightBack) {
		finish();
		// Must follow finish() to replace this activity's closing transition.
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

	/**
	 * 返回键交给页面自己的返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit(false);
			// Returning true consumes the key, so the platform's default back handling does not
			// also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 跳转
	 */
	public void go2OtherPage(Class<?> cls) {
		go2OtherPage(new Intent(this, cls));
	}

	/**
	 * 跳转
	 */
	public void go2OtherPage(Intent intent) {
		startActivity(intent);
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}

	/**
	 * 检查是否登录，未登录时跳转到绑定页面
	 */
	public void checkIsLogin(Class<?> cls) {
		if (DbService.getUser(this) == null) {
			go2OtherPage(UserLogin.class);
			Utils.showToast(this, "请先", "绑定", "手机号", Toast.LENGTH_SHORT);
		} else {
			go2OtherPage(cls);
		}
	}
}
