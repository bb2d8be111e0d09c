/*
 * Shows download progress in a dialog that cannot be cancelled, with a percentage title, a
 * progress bar and one button. The three-argument constructor stores the button text and its
 * listener, and onCreate calls init, which inflates the layout, injects the annotated views,
 * starts at 0% and binds the button. Later refreshProgress updates the title and bar, so it needs
 * onCreate to have run first.
 */
package com.welvinia.paopao.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welvinia.paopao.R;

// 下载进度对话框
public class MyDownloadDialog extends Dialog {

	private Context context;
	private String text;
	private View.OnClickListener listener;
	@ViewInject(R.id.dialog_download_cancel)
	private Button mCancel;
	@ViewInject(R.id.dialog_download_progress)
	private ProgressBar mProgress;
	@ViewInject(R.id.dialog_download_title)
	private TextView mTitle;

	/**
	 * Uses the default theme and leaves text and listener null, so the button shows no text and
	 * gets no click handler.
	 */
	public MyDownloadDialog(Context context) {
		super(context);
		this.context = context;
	}

	public MyDownloadDialog(Context context, String text,
			View.OnClickListener listener) {
		super(context, R.style.alertDialog);
		this.context = context;
		this.text = text;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {

		setCanceledOnTouchOutside(false);
		setCancelable(false);

		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_download_progress, null);
		ViewUtils.inject(this, view);

		// Starts as plain text; the coloured number only appears after the first refreshProgress
		// call.
		mTitle.setText("正在下载 (0%)");
		mProgress.setProgress(0);
		mCancel.setText(text);

		mCancel.setOnClickListener(listener);

		setContentView(view);
	}

	/**
	 * For progress 42 the title becomes 正在下载 (42%), with 42% coloured blue by the font tag, and
	 * the bar is set to 42.
	 */
	public void refreshProgress(int progress) {

		Spanned spanned = Html.fromHtml("正在下载 (<font color=#17a1f8>"
				+ progress + "%</font>)");

		mTitle.setText(spanned);
		mProgress.setProgress(progress);
	}
}
