/*
 * Modal dialog that announces an app update with a description and either a single forced button
 * or a cancel/confirm pair. init, called from onCreate, injects the views from the inflated layout
 * and picks the mode from isForced.
 */
package com.welvinia.paopao.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welvinia.paopao.R;

/**
 * 版本更新Dialog
 */
public class MyVersionUpdateDialog extends Dialog {
	@ViewInject(R.id.dialog_version_update_layout)
	private LinearLayout mLayout;

	@ViewInject(R.id.dialog_version_update_submit)
	private Button mSubmit;

	@ViewInject(R.id.dialog_version_update_description)
	private TextView mDescription;

	@ViewInject(R.id.dialog_version_update_cancel)
	private Button mCancel;

	@ViewInject(R.id.dialog_version_update_confirm)
	private Button mConfirm;

	private Context context;

	/**
	 * Only the exact string "Y" selects forced mode; null or any other value gives the optional
	 * mode.
	 */
	private String isForced;

	private String description;

	private View.OnClickListener listener;

	/**
	 * This constructor leaves isForced, description and listener null, so init takes the optional
	 * path with no confirm action.
	 */
	public MyVersionUpdateDialog(Context context) {
		super(context);
		this.context = context;
	}

	public MyVersionUpdateDialog(Context context, String isForced,
			String description, View.OnClickListener listener) {
		super(context, R.style.alertDialog);
		this.context = context;
		this.isForced = isForced;
		this.description = description;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		// The back key and outside touch cannot close the dialog, so in forced mode the submit
		// button is the only control left.
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_version_update, null);
		ViewUtils.inject(this, view);
		mDescription.setText(description);
		if ("Y".equals(isForced)) {
			// Forced mode hides the cancel/confirm row and shows the single submit button.
			mLayout.setVisibility(View.GONE);
			mSubmit.setVisibility(View.VISIBLE);
			mSubmit.setOnClickListener(listener);
		} else {
			mCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MyVersionUpdateDialog.this.dismiss();
				}
			});
			mConfirm.setOnClickListener(listener);
		}
		setContentView(view);
	}

}
