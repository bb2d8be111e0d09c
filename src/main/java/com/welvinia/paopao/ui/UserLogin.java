/*
 * Binds a phone number to this device. The user enters a mobile number and requests an SMS code,
 * then submits that code together with the push registration id. A successful reply is parsed into
 * a UserInfo and saved locally before the screen closes. Requesting a code starts a worker thread
 * that lowers the shared volatile countdown once per second and posts SHOW_TIMER or RESET_BTN to
 * the handler, which updates the code button on the main thread. The SMS receiver is built with
 * that same handler. SET_CODE messages, the failure callbacks and onDestroy all cut the countdown
 * short by writing the field.
 */
package com.welvinia.paopao.ui;

import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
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
import com.umeng.message.UmengRegistrar;
import com.welvinia.paopao.BaseActivity;
import com.welvinia.paopao.R;
import com.welvinia.paopao.model.UserInfo;
import com.welvinia.paopao.service.DataService;
import com.welvinia.paopao.service.DbService;
import com.welvinia.paopao.util.Constant;
import com.welvinia.paopao.util.DataUtil;
import com.welvinia.paopao.util.HttpUtilsImpl;
import com.welvinia.paopao.util.SMSBroadcastReceiver;
import com.welvinia.paopao.util.Utils;
import com.welvinia.paopao.view.ExitAnimation;
import com.welvinia.paopao.view.MyProgressDialog;

import org.json.JSONException;

public class UserLogin extends BaseActivity {
	@ViewInject(R.id.style_title_layout)
	private RelativeLayout style_title_layout;
	@ViewInject(R.id.style_title_back)
	private ImageView style_title_back;
	@ViewInject(R.id.style_title_txt)
	private TextView style_title_txt;

	@ViewInject(R.id.login_layout)
	private LinearLayout login_layout;
	@ViewInject(R.id.login_username_layout)
	private RelativeLayout login_username_layout;
	@ViewInject(R.id.login_username)
	private EditText login_username;
	@ViewInject(R.id.login_username_get_captcha)
	private Button btn_get_captcha;
	@ViewInject(R.id.login_captcha_layout)
	private RelativeLayout login_captcha_layout;
	@ViewInject(R.id.login_captcha)
	private EditText login_captcha;
	@ViewInject(R.id.login_username_submit)
	private Button btn_submit;
	
	/**
	 * Message codes switched on in handler; the two timer codes are sent by mRunnable.
	 */
	public static final int SET_CODE = 1;// 验证码
	public final int RESET_BTN = 2;//重置按钮
	public final int SHOW_TIMER = 3;//显示计时器

	private MyProgressDialog mProgressDialog;
	private SMSBroadcastReceiver smsReceiver;
	private boolean isFromPushIntoThis;//一个标识，表示是不是中途接到一个广播强制来到这个Activity的，需要播放退出动画
	/**
	 * Written on the main thread and read by the worker thread. Writing 1 makes the next pass
	 * reach 0 and post RESET_BTN. Writing 0 stops the loop at its next check without a reset.
	 */
	private volatile int countdown;//倒数器
	/**
	 * Set true when a code request starts and cleared only by RESET_BTN, so it blocks repeat
	 * requests while the button counts down.
	 */
	private boolean isTimer = false;//获取验证码倒数过程中

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login);
		ViewUtils.inject(this);
		PushAgent.getInstance(this).onAppStart();
		// Defaults to false, so a normal launch leaves through finish with the slide transition.
		isFromPushIntoThis = getIntent().getBooleanExtra(
				"isFromPushIntoThis", false);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getDeviceToken();
		MobclickAgent.onPageStart("UserLogin");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UserLogin");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the single registerReceiver call reached through init in onCreate.
		unregisterReceiver(smsReceiver);
		// Stops the worker loop so it does not keep posting button updates after the activity is
		// gone.
		countdown = 0;// 倒数线程随之结束
	}

	private void init() {
		style_title_txt.setText("手机绑定");
		login_username.setHintTextColor(Color.parseColor(getString(R.color.my_black_30)));
		login_captcha.setHintTextColor(Color.parseColor(getString(R.color.my_black_30)));
		initView();
		setReceiver();
	}

	private void initView() {
		// Every size is a fraction of Constant.W or Constant.H, so the layout scales with those
		// values; for example, the title bar height is H/11.
		Utils.initView(style_title_layout, ViewGroup.LayoutParams.MATCH_PARENT, Constant.H / 11, 0, 0, 0, 0);
		Utils.initView(login_username_layout, Constant.W * 6 / 11, Constant.H / 11, Constant.W / 11, Constant.H / 11, 0, 0);
		Utils.initView(btn_get_captcha, Constant.W*3/11-10, Constant.H*5/88, 10, Constant.H*11/88, 0, 0);
		Utils.initView(login_captcha_layout, Constant.W*9/11, Constant.H/11, Constant.W/11, Constant.H/22, 0, 0);
		Utils.initView(btn_submit, Constant.W*9/11, Constant.H/12, Constant.W/11, Constant.H/22, 0, 0);
	}

	private void setReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// Highest priority places this receiver as early as possible in the ordered SMS_RECEIVED
		// broadcast.
		filter.setPriority(Integer.MAX_VALUE);
		// The handler is the receiver's only route back into this activity, and it is read through
		// SET_CODE.
		smsReceiver = new SMSBroadcastReceiver(handler);
		registerReceiver(smsReceiver, filter);
	}

	private void getDeviceToken() {
		// Asks Umeng for the id only while the cached static value is null or empty, so a later
		// call retries after an empty result.
		if (Constant.DEVICE_TOKEN == null
				|| Constant.DEVICE_TOKEN.equals("")) {
			Constant.DEVICE_TOKEN = UmengRegistrar.getRegistrationId(this);
		}
		Log.i("PaoPao", "推送>设备ID:" + Constant.DEVICE_TOKEN);
	}

	@Override
	public void exit(boolean isStraightBack) {
		//如果是收到广播而到来的，播放渐隐动画
		if (isFromPushIntoThis) {
			playAnimation();
		} else {
			finish();
			overridePendingTransition(R.anim.right_in, R.anim.right_out);
		}
	}
	@OnClick(R.id.style_title_back)
	public void backClick(View view) {
		// 返回
		exit(true);
	}

	@OnClick(R.id.login_username_get_captcha)
	public void getCaptcha(View v) {
		// While the countdown runs, tapping again only shows a wait toast.
		if (isTimer) {
			Utils.showToast(this, "亲,请", "耐心", "等待一会儿吧", Toast.LENGTH_SHORT);
		} else {
			getVerifyCode();
		}
	}

	/**
	 * 渐隐
	 */
	public void playAnimation() {
		ExitAnimation anim = new ExitAnimation();
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Utils.exit();
			}
		});
		login_layout.startAnimation(anim);
	}

	@OnClick(R.id.login_username_submit)
	public void submitClick(View view) {
		// 确定提交
		try {
			submitLogin();
		} catch (JSONException e) {
			Utils.showToast(this, "请求", "异常", "", Toast.LENGTH_SHORT);
			e.printStackTrace();
		}
	}

	/**
	 * 获取验证码
	 */
	private void getVerifyCode() {
		Utils.closeKeyword(this, login_username);
		String mobile = login_username.getText().toString();
		if (!Utils.checkPhoneNum(mobile)) {
				Utils.showToast(this, "电话号码格式", "不正确", "", Toast.LENGTH_SHORT);
		} else {
			String par = DataService.getVerifyCode(mobile);
			HttpUtilsImpl http = new HttpUtilsImpl(par);
			http.sendPost(Constant.USER_GET_VERIFY_CODE,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
							// With 60, the first pass shows 59 seconds; the 60th pass reaches 0
							// and posts RESET_BTN, about 59 seconds later.
							countdown = 60;
							isTimer = true;
							new Thread(mRunnable).start();
							// The grey-out colour stays until RESET_BTN restores the yellow
							// selector.
							btn_get_captcha.setBackgroundResource(R.color.btn_color_captcha);
						}
						@Override
						public void onFailure(HttpException e, String s) {
							Log.i("PaoPao", "获取验证码>>失败");
							Utils.showToast(UserLogin.this, "验证码获取", "失败",
									"", Toast.LENGTH_SHORT);
							// Ends the countdown within about a second, so the user can retry.
							countdown = 1;
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							String result = response.result;
							System.out.println("获取验证码>>" + result);
							boolean isSuccess = DataUtil.checkIsSuccess(result);
							// A successful reply leaves the countdown running while the code
							// arrives by SMS.
							if (!isSuccess) {
								countdown = 1;
								Utils.showToast(UserLogin.this, "很抱歉,验证码",
										"获取失败", ",请稍后再试", Toast.LENGTH_SHORT);
							}
						}
					});
		}
	}

	/**
	 * 用户登录
	 * @throws JSONException 
	 */
	private void submitLogin() throws JSONException {
		Utils.closeKeyword(this, login_username);
		String mobile = login_username.getText().toString();
		if (!Utils.checkPhoneNum(mobile)) {
			Utils.showToast(this, "电话号码格式", "不正确", "", Toast.LENGTH_SHORT);
		} else {
			String code = login_captcha.getText().toString();
			// Only a minimum length is checked; longer or non-numeric input is sent as typed.
			if (code.length() < 6) {
				Utils.showToast(this, "请输入", "6位数", "的验证码", Toast.LENGTH_SHORT);
			} else {
				// 提交
				getDeviceToken();
				// Without a token no request is sent and only a busy toast appears.
				if (Constant.DEVICE_TOKEN!=null&&!Constant.DEVICE_TOKEN.equals("")) {
					String par = DataService.bindMobile(code, mobile, Constant.DEVICE_TOKEN);
					HttpUtilsImpl http = new HttpUtilsImpl(par);
					http.sendPost(Constant.USER_BIND_MOBILE,
							new RequestCallBack<String>() {
								@Override
								public void onStart() {
									super.onStart();
									// Created in onStart and dismissed in both onFailure and
									// onSuccess, so each outcome closes it.
									mProgressDialog = new MyProgressDialog(UserLogin.this, "正在提交...", false);
									mProgressDialog.show();
								}
								@Override
								public void onFailure(HttpException e, String s) {
									Log.i("PaoPao", "绑定失败:" + s+"  "+e.toString());
									mProgressDialog.dismiss();
									Utils.showToast(UserLogin.this, "很抱歉,",
											"绑定失败", "", Toast.LENGTH_SHORT);
								}

								@Override
								public void onSuccess(ResponseInfo<String> response) {
									mProgressDialog.dismiss();
									String result = response.result;
									Log.i("PaoPao", "绑定手机号>>" + result);
									boolean isSuccess = DataUtil.checkIsSuccess(result);
									if (isSuccess) {
										// 1,存数据
										String json = DataUtil.getData(result, "user");
										UserInfo userInfo = JSON.parseObject(json,
												UserInfo.class);
										DbService.saveUser(UserLogin.this,
												userInfo);
										
										// 2,页面操作
										finish();
										UserLogin.this.overridePendingTransition(
												R.anim.right_in,
												R.anim.right_out);
										Utils.showToast(UserLogin.this, "绑定",
												"成功", "", Toast.LENGTH_SHORT);
									} else {
										// A failure flag in the reply is reported as a likely
										// wrong code; the screen stays open for another try.
										Utils.showToast(UserLogin.this, "绑定",
												"失败", ",请检查验证码是否正确!", Toast.LENGTH_SHORT);
									}
								}
							});
				}else{
					Utils.showToast(this, "系统忙,", "", "请稍后再试", Toast.LENGTH_LONG);
				}
			}
		}
	}

	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			// Each pass lowers the counter by one, then either reports the remaining time or
			// resets the button.
			while (countdown > 0) {
				countdown--;
				// Zero is reached only by stepping down from 1, which is why the early-stop writes
				// use 1.
				if (countdown == 0) {
					handler.sendEmptyMessage(RESET_BTN);
					break;
				} else {
					handler.sendEmptyMessage(SHOW_TIMER);
					try {
						// The one-second sleep is what makes each step a second; an interruption
						// is logged and the loop carries on.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Built during activity construction on the main thread, so messages from the worker thread
	 * and the receiver are handled where views may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SET_CODE:
				// 设置验证码
				String code = msg.obj.toString();
				// Ends the countdown so the button resets on the worker's next pass.
				countdown = 1;
				login_captcha.setText(code);
				break;
			case RESET_BTN:
				// 重置按钮
				btn_get_captcha.setText("获取验证码");
				isTimer = false;
				btn_get_captcha.setBackgroundResource(R.drawable.btn_color_yellow_sel);
				break;
			case SHOW_TIMER:
				// 显示计时器
				btn_get_captcha.setText(countdown + "秒后重发");
				break;
			}
		}
	};

}
