/*
 * Dialog with a title, a description and one button that cannot be cancelled, built in onCreate
 * through init. The views are looked up with findViewById instead of injection. A listener from
 * the caller replaces the default action, so it decides whether the dialog closes; with a null
 * listener the button just dismisses.
 */
package com.welvinia.paopao.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welvinia.paopao.R;

public class MyPromptDialog extends Dialog {

	private String title;
	private String description;
	private Context context;
	private View.OnClickListener listener;

	/**
	 * Uses the default theme and leaves title, description and listener null, so both texts are
	 * empty and the button only dismisses.
	 */
	public MyPromptDialog(Context context) {
		super(context);
		this.context = context;
	}

	public MyPromptDialog(Context context, String title, String description,
			View.OnClickListener listener) {
		super(context, R.style.alertDialog);
		this.context = context;
		this.title = title;
		this.description = description;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		// With outside touches and the back key both off, the button is the only way the user can
		// close it.
		setCanceledOnTouchOutside(false);
		setCancelable(false);

		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_prompt, null);


		TextView dialog_prompt_title = (TextView) view
				.findViewById(R.id.dialog_prompt_title);
		TextView dialog_prompt_description = (TextView) view
				.findViewById(R.id.dialog_prompt_description);
		Button dialog_prompt_submit = (Button) view
				.findViewById(R.id.dialog_prompt_submit);

		dialog_prompt_title.setText(title);
		dialog_prompt_description.setText(description);

		// The caller's listener replaces dismissing, so it must dismiss the dialog itself if it
		// should close.
		if (listener != null) {
			dialog_prompt_submit.setOnClickListener(listener);
		} else {
			dialog_prompt_submit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MyPromptDialog.this.dismiss();
				}
			});
		}

		setContentView(view);
	}
}
