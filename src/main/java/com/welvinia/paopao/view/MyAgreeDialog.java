/*
 * Shows the user agreement web page inside a dialog that an outside touch cannot dismiss; the
 * layout is inflated, injected and loaded when the dialog is first created.
 */
package com.welvinia.paopao.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welvinia.paopao.R;

public class MyAgreeDialog extends Dialog {
	@ViewInject(R.id.agree_popuowindow) private MyWebView mWebView;
	/**
	 * Page loaded each time init runs, which is once per created dialog.
	 */
	private final String USER_AGREEMENT = "http://203.0.113.10:8080/paopao-server/view/userAgent.html";
	private Context context ;
	private View view;
	
	public MyAgreeDialog(Context context) {
		super(context, R.style.alertDialog);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	private void init() {
		// Touches outside are ignored, while the back key still cancels the dialog.
		setCanceledOnTouchOutside(false);
		setCancelable(true);
		view = LayoutInflater.from(context).inflate(R.layout.agree_popuowindow_view, null);
		// Injection fills the mWebView field from the inflated view, so it must run before loadUrl
		// below.
		ViewUtils.inject(this, view);
		setContentView(view);
		mWebView.loadUrl(USER_AGREEMENT);
	}
	
}
