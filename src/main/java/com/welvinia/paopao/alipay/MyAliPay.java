/*
 * Runs the Alipay SDK's blocking PayTask.pay on a new thread for each call and posts the raw
 * result string to the given handler, whose own thread then handles it; Result parses that string.
 */
package com.welvinia.paopao.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付：在子线程中调起支付，结果文本以 what = 1 发给handler
 */
public class MyAliPay {
	public static final int SDK_PAY_FLAG = 1;
	private final Activity mActivity;
	private final Handler mHandler;

	public MyAliPay(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
	}

	public void pay(final String payInfo) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new PayTask(mActivity).pay(payInfo);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		}).start();
	}
}
