/*
 * Stand-in for Umeng push's UmengRegistrar: gives this install's device token, made once and kept
 * in the app's preferences, never empty.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UmengRegistrar {
	public static String getRegistrationId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
		String token = sp.getString("registration_id", "");
		if (token.isEmpty()) {
			token = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("registration_id", token).commit();
		}
		return token;
	}
}
