/*
 * WebView that turns on JavaScript, disables caching and shows a progress dialog while pages load.
 * A failed load is replaced with a bundled error page. The public isLoadFail lets callers see
 * whether the last load ended on that error page.
 */
package com.welvinia.paopao.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyWebView extends WebView {
	public final String TAG = "PaoPao";

	public boolean isLoadFail = false;

	private Context mContext;

	private MyProgressDialog mDialog;

	private static final String ERROR_PAGE = "file:///android_asset/showerror.html";

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(mContext);
	}

	/**
	 * This constructor skips init, so no settings, progress dialog or error handling are applied.
	 */
	public MyWebView(Context context) {
		super(context);
		this.mContext = context;
	}

	private void init(Context context) {
		this.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		WebSettings wset = this.getSettings();
		wset.setJavaScriptEnabled(true);
		wset.setDefaultTextEncodingName("utf-8");
		wset.setCacheMode(WebSettings.LOAD_NO_CACHE);
		this.requestFocus();
		this.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// A finished load closes the progress dialog and clears the failure flag, except
				// on the error page, which keeps the flag onReceivedError set.
				if (newProgress >= 100) {
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
					if (!ERROR_PAGE.equals(view.getUrl()))
						isLoadFail = false;
				}
			}
		});
		this.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The dialog is created lazily on the first page start and then reused;
				// resetAnimation restarts it before each show.
				if (null == mDialog) {
					mDialog = new MyProgressDialog(mContext, "正在加载...", false);
				}
				if (!mDialog.isShowing()) {
					mDialog.resetAnimation();
					mDialog.show();
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Loading the error page starts a new load. onPageStarted shows the dialog again,
				// and onProgressChanged later closes it while leaving isLoadFail true.
				MyWebView.this.loadUrl(ERROR_PAGE);
				isLoadFail = true;
			}
		});
	}
}
