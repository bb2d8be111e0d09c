/*
 * Plain dialog that shows one mark string. init, run from onCreate, inflates a flow-item layout,
 * puts mark into its text view and sets that view as content.
 */
package com.welvinia.paopao.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvinia.paopao.R;

public class MymarkDialog extends Dialog {
	private Context context;

	private String mark;

	private View view;

	/**
	 * Uses the default dialog theme, unlike the dialogs here that pass a style.
	 */
	public MymarkDialog(Context context, String mark) {
		super(context);
		this.context = context;
		this.mark = mark;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		view = LayoutInflater.from(context).inflate(R.layout.style_flow_item,
				null);
		((TextView) view.findViewById(R.id.flow_mark_item)).setText(mark);
		setContentView(view);
	}
}
