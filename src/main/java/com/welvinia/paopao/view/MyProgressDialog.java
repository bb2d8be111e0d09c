/*
 * Loading dialog with a message, a rotating image and a close area that dismisses it. Only the
 * three-argument constructor builds the view: it applies the CustomProgressDialog style and calls
 * init right away rather than in onCreate. The other two constructors only store values, so
 * img_loading and rotateAnimation stay null, and resetAnimation needs the three-argument form.
 * setMsg only changes the field; the shown text is set once in init.
 */
package com.welvinia.paopao.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvinia.paopao.R;

public class MyProgressDialog extends Dialog{

	public Context context;
	public String msg;
	
	public ImageView img_loading;
	public RotateAnimation rotateAnimation;
	
	/**
	 * Decides whether the back key cancels the dialog; outside touches never do.
	 */
	public boolean cancelable;
	
	public MyProgressDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * Passes cancelable and the cancel listener to Dialog and keeps cancelable, but builds no
	 * view.
	 */
	public MyProgressDialog(Context context,boolean cancelable,DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable,cancelListener);
		this.context = context;
		this.cancelable = cancelable;
	}
	
	public MyProgressDialog(Context context,String msg,boolean cancelable) {
		super(context, R.style.CustomProgressDialog);
		this.context = context;
		this.msg = msg;
		this.cancelable = cancelable;
		
		init();
	}
	
	private void init() {
		setCanceledOnTouchOutside(false);
		// Must follow the cancelable assignment in the constructor, which runs before init.
		setCancelable(cancelable);

		View view = LayoutInflater.from(context).inflate(R.layout.my_load_progress, null);

		TextView my_progress_msg = (TextView) view.findViewById(R.id.my_progress_msg);
		img_loading = (ImageView) view.findViewById(R.id.my_progress_load_img);
		RelativeLayout img_close = (RelativeLayout) view.findViewById(R.id.my_progress_img_cancel);

		my_progress_msg.setText(msg);
		
		// 加载动画 
        rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(context, R.anim.progress_refresh);
        //使用ImageView显示动画
        img_loading.setAnimation(rotateAnimation);
		setContentView(view);
		
		// The close area dismisses even when cancelable is false.
		img_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	
	/**
	 * Reattaches the same animation object that init loaded to the image.
	 */
	public void resetAnimation(){
		img_loading.setAnimation(rotateAnimation);
	}

	public void setContext(Context context) {
		this.context = context;
	}
	
	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

}
