/*
 * Joins the bodies of a received SMS's parts in order and sends the first six-digit code found to
 * the handler as a UserLogin.SET_CODE message.
 */
package com.welvinia.paopao.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.welvinia.paopao.ui.UserLogin;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信监听：取出短信中的6位验证码，交给UserLogin
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {
	/**
	 * The lookarounds stop matches inside longer digit runs: code 123456 matches, while 1234567
	 * does not.
	 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)");
	private final Handler mHandler;

	public SMSBroadcastReceiver(Handler handler) {
		mHandler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		if (messages == null)
			return;
		StringBuilder body = new StringBuilder();
		for (SmsMessage message : messages) {
			// Null parts are skipped, so the remaining parts still give their text.
			if (message != null)
				body.append(message.getMessageBody());
		}
		Matcher m = CODE.matcher(body);
		if (m.find())
			mHandler.obtainMessage(UserLogin.SET_CODE, m.group()).sendToTarget();
	}
}
