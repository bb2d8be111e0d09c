/*
 * Static helpers over one private preferences file named by DATA_NAME. The file handle is opened
 * lazily from Constant.currentActivity on the first call of any method and is then cached in
 * share, so currentActivity must be set before that first call. The writers use commit, and the
 * readers return defaults when a key is absent. getData copies four stored values into Constant's
 * static fields.
 */
package com.welvinia.paopao.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
	public static final String DATA_NAME = "paopao_1.0";
	/**
	 * Cached handle shared by every method; it is null until the first call opens it.
	 */
	public static SharedPreferences share;
	
	/**
	 * 存储相应的参数
	 * @param key
	 * @param value
	 */
	public static void setParameter(String key, String value){
		if(null == share){
			share = Constant.currentActivity.getSharedPreferences(DATA_NAME, Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = share.edit();
		editor.putString(key, value);
		// commit writes synchronously before returning; its boolean result is not checked.
		editor.commit();
	}
	
	/**
	 * 存储相应的参数
	 * @param key
	 * @param value
	 */
	public static void setParameter(String key, long value){
		if(null == share){
			share = Constant.currentActivity.getSharedPreferences(DATA_NAME, Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = share.edit();
		editor.putLong(key, value);
		editor.commit();
	}
	
	/**
	 * 存储相应的参数
	 * @param key
	 * @param value
	 */
	public static void setParameter(String key, Boolean value){
		if(null == share){
			share = Constant.currentActivity.getSharedPreferences(DATA_NAME, Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = share.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	/**
	 * 存储相应的参数
	 * @param key
	 * @param value
	 */
	public static void setParameter(String key, int value){
		if(null == share){
			share = Constant.currentActivity.getSharedPreferences(DATA_NAME, Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = share.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	/**
	 * 获取相应的参数
	 * @param key
	 */
	public static long getLongData(String key){
		if (null == share) {
			share = Constant.currentActivity.getSharedPreferences(DATA_NAME, Context.MODE_PRIVATE);
		}
		// Absent keys read as 0, so to callers a stored 0 and a missing key look the same;
		// getIntData behaves the same way.
		return share.getLong(key, 0);
	}
	
	/**
	 * 获取相应的参数
	 * @param key
	 */
	public static int getIntData(String key){
		if (null == share) {
			share = Constant.currentActivity.getSharedPreferences(DATA_NAME, Context.MODE_PRIVATE);
		}
		return share.getInt(key, 0);
	}
	
	/**
	 * 获取相应的参数
	 * @param key
	 */
	public static String getStringData(String key){
		if (null == share) {
			share = Constant.currentActivity.getSharedPreferences(DATA_NAME, Context.MODE_PRIVATE);
		}
		// A missing string comes back as an empty string, not null.
		return share.getString(key, "");
	}
	
	/**
	 * 初始化相应的参数
	 */
	public static void getData(){
		if (null == share) {
			share = Constant.currentActivity.getSharedPreferences(DATA_NAME, Context.MODE_PRIVATE);
		}
		if (null != share) {
			Constant.latestUpdateTime = share.getString("latestUpdateTime", "");
			Constant.DEVICE_TOKEN = share.getString("device_token", "");
			// isFirstIntoApp defaults to true when never stored, so it reads true until false is
			// stored under this key.
			Constant.isFirstIntoApp = share.getBoolean("isFirstIntoApp", true);
			Constant.isGetCouponByInvite = share.getBoolean("isGetCouponByInvite", false);
		}
	}
}
