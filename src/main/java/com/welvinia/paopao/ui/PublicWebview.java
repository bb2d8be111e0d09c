/*
 * Shows the web page whose address arrives in the "url" intent extra, under a back-button title
 * bar. Extra WebView settings are turned on only when that address equals FragmentMore.SCOPE.
 */
package com.welvinia.paopao.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.message.PushAgent;
import com.welvinia.paopao.BaseActivity;
import com.welvinia.paopao.R;
import com.welvinia.paopao.util.SharedPreferencesUtil;
import com.welvinia.paopao.util.Utils;
import com.welvinia.paopao.view.MyWebView;

public class PublicWebview extends BaseActivity {

	@ViewInject(R.id.style_title_layout)private RelativeLayout style_title_layout;
	@ViewInject(R.id.style_title_back)private ImageView style_title_back;
	@ViewInject(R.id.style_title_txt)private TextView style_title_txt;
	
	@ViewInject(R.id.public_webview)private MyWebView mWebView;
	
	private String mUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_webview);
		ViewUtils.inject(this);
		PushAgent.getInstance(this).onAppStart();
		mUrl = this.getIntent().getStringExtra("url");
		init();
	}
	
	private void init() {
		mWebView.loadUrl(mUrl);
		// Only this one page gets DOM storage, JavaScript, zoom and wide-viewport settings. Any
		// other URL keeps the settings MyWebView already has. The settings are changed after
		// loadUrl has been called.
		if (mUrl.equals(FragmentMore.SCOPE)) {
			mWebView.getSettings().setDomStorageEnabled(true);
			mWebView.getSettings().setJavaScriptEnabled(true); // 设置WebView属性，能够执行Javascript脚本
			mWebView.getSettings().setSupportZoom(true); // 设置支持缩放
			mWebView.getSettings().setBuiltInZoomControls(true);
			mWebView.getSettings().setUseWideViewPort(true);
			mWebView.getSettings().setLoadWithOverviewMode(true);
		}
		this.initView();
	}
	
	private void initView() {
		// The height comes from the "H" key in shared preferences, not from Constant.H. The title
		// bar is one eleventh of it, e.g. 1320 gives 120.
		int H = SharedPreferencesUtil.getIntData("H");
		Utils.initView(style_title_layout, ViewGroup.LayoutParams.MATCH_PARENT, H/11, 0, 0, 0, 0);
	}
	
	/** 返回 */
	@OnClick({R.id.style_title_back})
	public void backClick(View view){
		this.exit(true);
	}
}
