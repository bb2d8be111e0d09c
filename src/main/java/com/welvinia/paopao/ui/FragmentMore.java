/*
 * Shows the settings tab: feedback chat, FAQ, image-cache clearing, service area, user agreement,
 * about page and an unbind button. onCreateView injects the views, routes every row and icon to
 * onClick, and sizes the rows from Constant.H and Constant.W. Web pages open in PublicWebview,
 * with the address carried in the "url" extra. Unbinding first shows a confirmation dialog, and
 * its listener deletes the stored user data and opens the login page. onResume shows the unbind
 * button only while a user is stored.
 */
package com.welvinia.paopao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mechat.mechatlibrary.MCClient;
import com.mechat.mechatlibrary.MCOnlineConfig;
import com.mechat.mechatlibrary.MCUserConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UmengRegistrar;
import com.welvinia.paopao.R;
import com.welvinia.paopao.model.UserInfo;
import com.welvinia.paopao.service.DbService;
import com.welvinia.paopao.util.BitmapHelp;
import com.welvinia.paopao.util.Constant;
import com.welvinia.paopao.util.Utils;
import com.welvinia.paopao.view.MyConfirmDialog;

import java.util.HashMap;
import java.util.Map;

public class FragmentMore extends Fragment implements View.OnClickListener {
	/**
	 * Fixed page addresses passed to PublicWebview. SCOPE is public and static, so other classes
	 * can read it without an instance.
	 */
	private final String USER_AGREEMENT = "http://203.0.113.10:8080/app-server/view/userAgent.html";
	private final String FAQ = "http://203.0.113.10:8080/app-server/view/faq.html";
	private final String ABOUT = "http://203.0.113.10:8080/app-server/view/about-a.html";
	public static String SCOPE = "http://www.laundry-service.example/serviceAreaMobile.html";
	private final String TAG = "FragmentMore";

	@ViewInject(R.id.more_feedback_icon)
	private ImageView more_feedback_icon;
	@ViewInject(R.id.more_feedback_layout)
	private LinearLayout more_feedback_layout;

	@ViewInject(R.id.more_problem_icon)
	private ImageView more_problem_icon;
	@ViewInject(R.id.more_problem_layout)
	private LinearLayout more_problem_layout;

	@ViewInject(R.id.more_clear_icon)
	private ImageView more_clear_icon;
	@ViewInject(R.id.more_clear_layout)
	private LinearLayout more_clear_layout;

	@ViewInject(R.id.more_scope_icon)
	private ImageView more_scope_icon;
	@ViewInject(R.id.more_scope_layout)
	private LinearLayout more_scope_layout;

	@ViewInject(R.id.more_agreement_icon)
	private ImageView more_agreement_icon;
	@ViewInject(R.id.more_agreement_layout)
	private LinearLayout more_agreement_layout;

	@ViewInject(R.id.more_about_icon)
	private ImageView more_about_icon;
	@ViewInject(R.id.more_about_layout)
	private LinearLayout more_about_layout;

	@ViewInject(R.id.more_btn_unbind)
	private Button more_btn_unbind;
	
	/**
	 * Rebuilt on every unbind tap and read by unbindListener so it can close itself.
	 */
	private MyConfirmDialog mConfirmDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_more, null);
		ViewUtils.inject(this, view);
		init();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checked on every resume so the button follows logins and unbinds made on other screens.
		// INVISIBLE keeps the button's space in the layout.
		if(DbService.getUser(getActivity()) != null){
			more_btn_unbind.setVisibility(View.VISIBLE);
		}else{
			more_btn_unbind.setVisibility(View.INVISIBLE);
		}
		MobclickAgent.onPageStart("FragmentMore");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FragmentMore");
	}
	
	

	private void init(){
		more_feedback_icon.setOnClickListener(this);
		more_feedback_layout.setOnClickListener(this);
		more_problem_icon.setOnClickListener(this);
		more_problem_layout.setOnClickListener(this);
		more_clear_icon.setOnClickListener(this);
		more_clear_layout.setOnClickListener(this);
		more_scope_icon.setOnClickListener(this);
		more_scope_layout.setOnClickListener(this);
		more_agreement_icon.setOnClickListener(this);
		more_agreement_layout.setOnClickListener(this);
		more_about_icon.setOnClickListener(this);
		more_about_layout.setOnClickListener(this);
		more_btn_unbind.setOnClickListener(this);
		
		initView();
	}
	
	private void initView(){
		// Rows here use an eleventh of the screen height. For example, H=1920 gives 174 after
		// integer division.
		int layoutHeight = Constant.H/11;
		Utils.initView(more_feedback_layout, ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight, 0, 0, 0, 0);
		Utils.initView(more_problem_layout, ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight, 0, 0, 0, 0);
		Utils.initView(more_clear_layout, ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight, 0, 0, 0, 0);
		Utils.initView(more_scope_layout, ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight, 0, 0, 0, 0);
		Utils.initView(more_agreement_layout, ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight, 0, 0, 0, 0);
		Utils.initView(more_about_layout, ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight, 0, 0, 0, 0);

		// The button is 18/20 of the width with W/20 as its leading value, which leaves W/20 after
		// it. For W=1080 that is 54 + 972 + 54.
		Utils.initView(more_btn_unbind, Constant.W*18/20, Constant.H/12,Constant.W/20,layoutHeight/2, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_feedback_layout:
		case R.id.more_feedback_icon:
			MCUserConfig mcUserConfig = new MCUserConfig();
            MCOnlineConfig mcOnlineConfig = new MCOnlineConfig();
			UserInfo mUser = DbService.getUser(getActivity());
			// With no stored user, an empty UserInfo is used so the getMobile calls below have an
			// object to call on.
			if (mUser == null) {
				mUser = new UserInfo();
			}
			// 用户信息，appUserId 用于标识用户
	        Map<String, String> userInfo = new HashMap<>();
	        userInfo.put("tel", mUser.getMobile());
	        // The push registration id is used as appUserId, so the chat identifies the device
	        // registration, not the account.
	        userInfo.put("appUserId",UmengRegistrar.getRegistrationId(getActivity()));
	        // 设置选填信息         
	        Map<String, String> userInfoExtra = new HashMap<>();  
	        userInfoExtra.put("tel", mUser.getMobile());
	        mcUserConfig.setUserInfo(getActivity(), userInfo, userInfoExtra, null);
	         
	        // Opens the chat screen only after the user details above have been set.
	        MCClient.getInstance().startMCConversationActivity(mcOnlineConfig);
			break;
		case R.id.more_problem_layout:
		case R.id.more_problem_icon:
			Intent i_faq = new Intent(getActivity(), PublicWebview.class);
			i_faq.putExtra("url", FAQ);
			go2OtherPage(i_faq);
			break;
		case R.id.more_clear_layout:
		case R.id.more_clear_icon:
			// Clears the cache of the bitmap utility obtained from BitmapHelp, then confirms with
			// a toast.
			BitmapHelp.getInstance()
					.getBitmapUtils(getActivity().getApplicationContext())
					.clearCache();
			Utils.showToast(getActivity(), "清理", "完成", "", Toast.LENGTH_SHORT);
			break;
		case R.id.more_scope_layout:
		case R.id.more_scope_icon:
			Intent i_scope = new Intent(getActivity(), PublicWebview.class);
			i_scope.putExtra("url", SCOPE);
			go2OtherPage(i_scope);
			break;
		case R.id.more_agreement_layout:
		case R.id.more_agreement_icon:
			Intent i_agreement = new Intent(getActivity(), PublicWebview.class);
			i_agreement.putExtra("url", USER_AGREEMENT);
			go2OtherPage(i_agreement);
			break;
		case R.id.more_about_layout:
		case R.id.more_about_icon:
			Intent i_about = new Intent(getActivity(), PublicWebview.class);
			i_about.putExtra("url", ABOUT);
			go2OtherPage(i_about);
			break;
		case R.id.more_btn_unbind:
			String content = "解除绑定后，您将不能及时查看订单的状态，请谨慎操作!";
			// A new dialog is built on each tap; unbindListener runs when it is confirmed.
			mConfirmDialog = new MyConfirmDialog(getActivity(), "温馨提示", content,
					unbindListener);
			mConfirmDialog.show();
			break;
		}
	}
	
	/**
	 * 解除绑定事件监听
	 */
	private View.OnClickListener unbindListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Closes the dialog first. It then deletes the stored user data, hides the button to
			// match, and opens the login page.
			mConfirmDialog.dismiss();
			DbService.deleteAllUserMsg(getActivity());// 清空用户表
			more_btn_unbind.setVisibility(View.INVISIBLE);
			go2OtherPage(UserLogin.class);			
		}
	};

	/**
	 * 跳转
	 */
	public void go2OtherPage(Class<?> cls) {
		// Overload for plain navigation, where only the target class is needed.
		Intent i_other = new Intent(getActivity(), cls);
		startActivity(i_other);
		getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}

	/**
	 * 跳转
	 */
	public void go2OtherPage(Intent intent) {
		// Overload for a prepared intent, used when extras such as "url" must travel with it.
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}
}
