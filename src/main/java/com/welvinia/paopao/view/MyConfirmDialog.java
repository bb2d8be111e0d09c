/*
 * Builds a two-button confirm dialog whose title, description, button texts, click listeners and
 * cancel setting come from whichever constructor is used; onCreate applies them to the inflated
 * layout. A null button text keeps the layout's own label, and the left button dismisses the
 * dialog on its own only when no left listener is given.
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

public class MyConfirmDialog extends Dialog {
	
	private Context context;
	private String title;
	private String description;
	private String left_btn_txt;
	private String right_btn_txt;
	private View.OnClickListener left_btn_listener;
	private View.OnClickListener right_btn_listener;
	/**
	 * Controls both back-key cancelling and outside-touch dismissal; only the last constructor
	 * sets it from an argument, and every other leaves it false.
	 */
	private boolean isCanCancel;

	
	/**
	 * Uses the default dialog theme instead of R.style.alertDialog and sets no texts or listeners.
	 */
	public MyConfirmDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	public MyConfirmDialog(Context context,String title,String description,
			View.OnClickListener right_btn_listener) {
		super(context, R.style.alertDialog);
		this.context = context;
		this.title = title;
		this.description = description;
		this.right_btn_listener = right_btn_listener;
		this.isCanCancel = false;
	}

	public MyConfirmDialog(Context context,String title,String description,
			View.OnClickListener left_btn_listener,
			View.OnClickListener right_btn_listener) {
		super(context, R.style.alertDialog);
		this.context = context;
		this.title = title;
		this.description = description;
		this.left_btn_listener = left_btn_listener;
		this.right_btn_listener = right_btn_listener;
		this.isCanCancel = false;
	}
	
	public MyConfirmDialog(Context context,String title,String description,String left_btn_txt,String right_btn_txt,
			View.OnClickListener left_btn_listener,
			View.OnClickListener right_btn_listener) {
		super(context, R.style.alertDialog);
		this.context = context;
		this.title = title;
		this.description = description;
		this.left_btn_txt = left_btn_txt;
		this.right_btn_txt = right_btn_txt;
		this.left_btn_listener = left_btn_listener;
		this.right_btn_listener = right_btn_listener;
	}
	
	public MyConfirmDialog(Context context,boolean isCanCancel,String title,String description,String left_btn_txt,String right_btn_txt,
			View.OnClickListener left_btn_listener,
			View.OnClickListener right_btn_listener) {
		super(context, R.style.alertDialog);
		this.context = context;
		this.title = title;
		this.description = description;
		this.left_btn_txt = left_btn_txt;
		this.right_btn_txt = right_btn_txt;
		this.left_btn_listener = left_btn_listener;
		this.right_btn_listener = right_btn_listener;
		this.isCanCancel = isCanCancel;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	private void init() {
		setCanceledOnTouchOutside(isCanCancel);
		setCancelable(isCanCancel);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null);
		
		
		TextView dialog_confirm_title = (TextView) view.findViewById(R.id.dialog_confirm_title);
		TextView dialog_confirm_description = (TextView) view.findViewById(R.id.dialog_confirm_description);
		Button dialog_confirm_cancel = (Button) view.findViewById(R.id.dialog_confirm_cancel);
		Button dialog_confirm_submit = (Button) view.findViewById(R.id.dialog_confirm_submit);
		
		dialog_confirm_title.setText(title);
		dialog_confirm_description.setText(description);
		
		// A null text keeps the label from the layout, so callers may override either label alone.
		if(left_btn_txt != null){		
			dialog_confirm_cancel.setText(left_btn_txt);
		}

		if(right_btn_txt != null){		
			dialog_confirm_submit.setText(right_btn_txt); 
		}
		
		// Without a left listener the button just dismisses. A supplied listener replaces that and
		// must close the dialog itself if needed.
		if(left_btn_listener == null){
			dialog_confirm_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}else{
			dialog_confirm_cancel.setOnClickListener(left_btn_listener);
		}
		
		// The right button has no default: the listener passed in, or null, is set as it is, and
		// the dialog stays open unless that listener dismisses it.
		dialog_confirm_submit.setOnClickListener(right_btn_listener);
		
		setContentView(view);
	}
	
	
}
