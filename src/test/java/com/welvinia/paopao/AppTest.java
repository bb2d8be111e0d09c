package com.welvinia.paopao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.welvinia.paopao.ui.FrameCenter;
import com.welvinia.paopao.ui.Loading;
import com.welvinia.paopao.ui.UserLogin;
import com.welvinia.paopao.util.Constant;
import com.welvinia.paopao.util.HttpUtilsImpl;
import com.welvinia.paopao.util.SharedPreferencesUtil;
import com.welvinia.server.LaundryServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the app as a user does, from its launcher, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final LaundryServer server = LaundryServer.start();

	@Before
	public void freshApp() throws Exception {
		server.reset();
		Constant.currentActivity = null;
		SharedPreferencesUtil.share = null;
		PayTask.setResultStatus("4000");
	}

	protected ActivityController<FrameCenter> mainController;

	/** Opens the launcher and lets the splash hand over to the main screen. */
	protected ActivityController<FrameCenter> openMain() {
		Loading loading = Robolectric.buildActivity(Loading.class, launcherIntent()).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent intent = shadowOf(loading).getNextStartedActivity();
		assertEquals(FrameCenter.class.getName(), intent.getComponent().getClassName());
		return mainController = Robolectric.buildActivity(FrameCenter.class, intent).setup();
	}

	/** Opens the launcher, lets the splash hand over, and returns the main screen once filled. */
	protected FrameCenter startApp() {
		FrameCenter main = openMain().get();
		waitUntil(() -> ((ViewGroup) main.findViewById(R.id.home_gridview)).getChildCount() > 0);
		return main;
	}

	/** Sends a request through the app's own request code and waits for its answer. */
	protected static String post(String params, String url) {
		String[] answer = new String[1];
		new HttpUtilsImpl(params).sendPost(url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				answer[0] = responseInfo.result;
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				answer[0] = msg;
			}
		});
		waitUntil(() -> answer[0] != null);
		return answer[0];
	}

	/** Runs the steps while the server stand-in holds back its answers (it answers under its own lock). */
	protected static void holdAnswers(Runnable steps) {
		synchronized (server) {
			steps.run();
		}
	}

	/** Whether the app has logged a line starting with prefix at least count times. */
	protected static boolean logged(String prefix, int count) {
		return ShadowLog.getLogsForTag("PaoPao").stream().filter(l -> l.msg.startsWith(prefix)).count() >= count;
	}

	/** Puts count of the cloth at position into the basket through its popup. */
	protected static void addToBasket(FrameCenter main, int position, int count) {
		click(main.getWindow().getDecorView(), R.id.main_tab_home_layout);
		GridView grid = main.findViewById(R.id.home_gridview);
		grid.performItemClick(grid.getChildAt(position), position, 0);
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 1; i < count; i++)
			click(pop, R.id.pop_btn_add);
		click(pop, R.id.pop_btn_add_basket);
	}

	/** Comes back to the main screen from a page opened over it. */
	protected FrameCenter backToMain() {
		mainController.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		return mainController.get();
	}

	/** Binds the phone number from the login page that a tap on Mine's order row opens. */
	protected FrameCenter login(FrameCenter main, String mobile) {
		click(main.getWindow().getDecorView(), R.id.main_tab_mine_layout);
		click(main.getWindow().getDecorView(), R.id.mine_order_layout);
		UserLogin login = next(main, UserLogin.class);
		type(login, R.id.login_username, mobile);
		click(login.getWindow().getDecorView(), R.id.login_username_get_captcha);
		waitUntil(() -> server.getVerifyCode(mobile) != null);
		type(login, R.id.login_captcha, server.getVerifyCode(mobile));
		click(login.getWindow().getDecorView(), R.id.login_username_submit);
		waitUntil(login::isFinishing);
		return backToMain();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static Intent launcherIntent() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	}

	/** Starts the activity that the given one asked for, as Android would. */
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Runs the main looper until the condition holds (requests answer on other threads). */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not reached in time");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The newest dialog of that type that was shown, showing still or not (a download may be over). */
	protected static Dialog shown(Class<? extends Dialog> type) {
		Dialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (type.isInstance(d))
				found = d;
		return found;
	}

	protected static Dialog waitForDialog(Class<? extends Dialog> type) {
		waitUntil(() -> shown(type) != null);
		return shown(type);
	}

	protected static void waitForToast(String text) {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Taps the list's "more" footer while the server is down, then once it is back: a failed load-more gives the footer back. */
	protected static void moreAfterAFailure(android.widget.ListView list, int footerPosition) {
		View more = ((ViewGroup) list.getAdapter().getView(footerPosition, null, list)).getChildAt(0);
		server.setDown(true);
		more.performClick();
		waitForToast("很抱歉,加载失败");
		server.setDown(false);
		more.performClick();
	}

	/** A finger held on the list row at position, then lifted. */
	protected static void longPress(android.widget.ListView list, int position) {
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L));
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void click(View root, int id) {
		View v = root.findViewById(id);
		assertNotNull(v);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
