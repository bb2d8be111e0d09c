/*
 * Shows the about screen. It inflates the layout, binds the annotated views and click handlers
 * through xUtils, and sizes the title bar and rows as fractions of the screen constants. The back
 * button calls exit(true), and the website row opens a web address in another app. onResume and
 * onPause report the page's start and end to Umeng analytics.
 */
package com.welvinia.paopao.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.welvinia.paopao.BaseActivity;
import com.welvinia.paopao.R;
import com.welvinia.paopao.util.Constant;
import com.welvinia.paopao.util.Utils;

public class About extends BaseActivity {

	@ViewInject(R.id.about_layout)
	private LinearLayout about_layout;

	@ViewInject(R.id.style_title_back)
	private ImageView style_title_back;
	@ViewInject(R.id.style_title_txt)
	private TextView style_title_txt;
	@ViewInject(R.id.style_title_layout)
	private RelativeLayout style_title_layout;

	@ViewInject(R.id.about_website_layout)
	private LinearLayout about_website_layout;
	@ViewInject(R.id.about_weixin_layout)
	private LinearLayout about_weixin_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_paopao);
		// This must run after setContentView, because the @ViewInject fields are found in the
		// inflated layout; init() relies on them being set.
		ViewUtils.inject(this);
		PushAgent.getInstance(this).onAppStart();
		init();
	}

	private void init() {
		style_title_txt.setText("关于泡泡");
		initView();
	}

	private void initView() {

		// The height is a fraction of Constant.H; with H = 1100 the title bar gets 1100/11 = 100.
		Utils.initView(style_title_layout, LayoutParams.MATCH_PARENT, Constant.H/11,
				0, 0, 0, 0);
		// With W = 1100 the block is 1000 wide and the second value is 50, which leaves a 50
		// margin on each side.
		Utils.initView(about_layout, Constant.W * 20 / 22, LayoutParams.WRAP_CONTENT,
				Constant.W / 22, Constant.H / 11, 0, 0);
		Utils.initView(about_weixin_layout, LayoutParams.MATCH_PARENT, Constant.H/11,
				0, 0, 0, 0);
		Utils.initView(about_website_layout, LayoutParams.MATCH_PARENT, Constant.H/11,
				0, 0, 0, 0);
	}

	@OnClick(R.id.style_title_back)
	public void backClick(View view) {
		exit(true);
	}
	
	/**
	 * ACTION_VIEW with an http Uri hands the address to whichever installed app handles web links.
	 */
	@OnClick(R.id.about_website_layout)
	public void websiteClick(View view){
		Uri uri = Uri.parse("http://www.laundry.example");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This is paired with onPageEnd in onPause, so analytics records each visible period of
		// this page.
		MobclickAgent.onPageStart("About");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("About");
		MobclickAgent.onPause(this);
	}

}
