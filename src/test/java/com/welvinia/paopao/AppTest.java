package com.welvinia.paopao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.welvinia.paopao.ui.FrameCenter;
import com.welvinia.paopao.ui.Loading;
import com.welvinia.paopao.util.Constant;
import com.welvinia.paopao.util.SharedPreferencesUtil;
import com.welvinia.server.LaundryServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
		Constant.c = null;
		SharedPreferencesUtil.share = null;
		PayTask.setResultStatus("4000");
	}

	/** Opens the launcher, lets the splash hand over, and returns the main screen. */
	protected FrameCenter startApp() {
		Loading loading = Robolectric.buildActivity(Loading.class, launcherIntent()).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		FrameCenter main = next(loading, FrameCenter.class);
		waitUntil(() -> ((ViewGroup) main.findViewById(R.id.home_gridview)).getChildCount() > 0);
		return main;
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

	protected static void waitForToast(String text) {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A long press on the list row at position, as the list reports it. */
	protected static void longPress(android.widget.ListView list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void click(View root, int id) {
		View v = root.findViewById(id);
		assertNotNull(v);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
