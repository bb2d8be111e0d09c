/*
 * Static helpers shared by the screens: a list of every activity created through BaseActivity,
 * used by exit to finish them all before killing the process, plus toast, phone-number, keyboard,
 * layout, screen-size, version and list-height helpers.
 */
package com.welvinia.paopao.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class Utils {
	/**
	 * Holds strong references; entries are removed only by exit(), which clears the list.
	 */
	private static final List<Activity> activities = new ArrayList<Activity>();
	/**
	 * Eleven digits: 1, then 3 to 9, then nine more; a leading +86 or any spaces make the match
	 * fail.
	 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * 退出应用：关闭所有页面，然后结束进程
	 */
	public static void exit() {
		for (Activity activity : activities) {
			if (!activity.isFinishing())
				activity.finish();
		}
		activities.clear();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static void showToast(Context context, String s1, String s2, String s3, int duration) {
		if (context == null)
			return;
		// The three parts are joined without separators, and a null context skips the toast.
		Toast.makeText(context, s1 + s2 + s3, duration).show();
	}

	/**
	 * 是否为大陆手机号
	 */
	public static boolean checkPhoneNum(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}

	/**
	 * 关闭软键盘
	 */
	public static void closeKeyword(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 设置控件的宽高和外边距
	 */
	public static void initView(View view, int w, int h, int left, int top, int right, int bottom) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// With no params yet, new MarginLayoutParams are created; existing params that lack
		// margins get the size but keep no margins.
		if (lp == null)
			lp = new ViewGroup.MarginLayoutParams(w, h);
		lp.width = w;
		lp.height = h;
		if (lp instanceof ViewGroup.MarginLayoutParams)
			((ViewGroup.MarginLayoutParams) lp).setMargins(left, top, right, bottom);
		view.setLayoutParams(lp);
	}

	/**
	 * 设置RelativeLayout中控件的宽高、外边距和对齐规则
	 */
	public static void initView4Relative(View view, int w, int h, int left, int top, int right, int bottom,
			int rule) {
		// The cast needs RelativeLayout params already set or it throws; addRule accumulates, so
		// rules from earlier calls stay.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
		lp.width = w;
		lp.height = h;
		lp.setMargins(left, top, right, bottom);
		lp.addRule(rule);
		view.setLayoutParams(lp);
	}

	/**
	 * 获取屏幕宽高，并保存
	 */
	public static void getScreenInfo(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int statusBar = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		Constant.W = dm.widthPixels;
		Constant.ScreenH = dm.heightPixels;
		// The usable height leaves out the status bar, e.g. 1920 px minus a 72 px bar gives 1776,
		// while ScreenH keeps the full height.
		Constant.H = dm.heightPixels
				- (statusBar > 0 ? activity.getResources().getDimensionPixelSize(statusBar) : 0);
		// Only W and H are persisted; ScreenH is kept in Constant alone.
		SharedPreferencesUtil.setParameter("W", Constant.W);
		SharedPreferencesUtil.setParameter("H", Constant.H);
	}

	/**
	 * 当前版本名
	 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package gives an empty version string, which CrashHandler writes as it
			// is.
			return "";
		}
	}

	/**
	 * 按子项高度设置ListView的高度（ListView嵌套在ScrollView中时使用）
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null)
			return;
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each item reports its natural height.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider between each pair of items, e.g. three 100 px items and a 2 px divider
		// give 304.
		params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
