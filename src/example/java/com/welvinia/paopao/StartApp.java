/*
 * A single JUnit method runs the app's start-up on Robolectric's paused main looper, where queued
 * work runs only when the test idles it. Native graphics mode makes drawing produce real pixels.
 * Started activities are only recorded, so the method builds each next screen itself from the
 * recorded intent and then reads views by id.
 */
package com.welvinia.paopao;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.welvinia.paopao.ui.FrameCenter;
import com.welvinia.paopao.ui.Loading;
import com.welvinia.server.LaundryServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): Robolectric plays Android's part. It launches Loading from the
 * launcher, lets the 3-second splash hand over to FrameCenter, prints what the main screen shows and
 * saves a screenshot to target/main-screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void run() throws Exception {
		LaundryServer server = LaundryServer.start();
		System.out.println("server stand-in at " + server.getBaseUrl());
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Loading loading = Robolectric.buildActivity(Loading.class, launcher).setup().get();
		// Advances the looper clock three seconds and runs every task due in that span, which lets
		// the splash's delayed hand-over fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Pops the intent that Loading passed to startActivity; Robolectric does not launch it, so
		// it is built explicitly below.
		Intent next = shadowOf(loading).getNextStartedActivity();
		FrameCenter main = Robolectric.buildActivity(FrameCenter.class, next).setup().get();
		GridView grid = main.findViewById(R.id.home_gridview);
		// Polls at most 500 times with 10 ms sleeps, about five seconds, so background work can
		// post to the main thread; if the grid stays empty the run continues and prints no cloth
		// lines.
		for (int i = 0; i < 500 && grid.getChildCount() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		System.out.println("screen: " + main.getClass().getSimpleName());
		System.out.println("title: " + text(main.findViewById(R.id.style_title_txt)));
		System.out.println("tabs: " + text(main.findViewById(R.id.main_tab_home_txt)) + " | "
				+ text(main.findViewById(R.id.main_tab_basket_txt)) + " | " + text(main.findViewById(R.id.main_tab_mine_txt))
				+ " | " + text(main.findViewById(R.id.main_tab_more_txt)));
		android.support.v4.view.ViewPager banners = main.findViewById(R.id.showPage);
		System.out.println("banners: " + banners.getAdapter().getCount());
		// GridView children are only the items laid out on screen, not the adapter's full count.
		for (int i = 0; i < grid.getChildCount(); i++) {
			View item = grid.getChildAt(i);
			System.out.println("cloth: " + text(item.findViewById(R.id.home_gridview_item_name)) + " "
					+ text(item.findViewById(R.id.home_gridview_item_price)));
		}

		View root = main.getWindow().getDecorView();
		// createBitmap rejects a zero width or height, so this relies on setup() having laid out
		// the decor view.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must exist or
		// FileOutputStream throws.
		File png = new File("target/main-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	/**
	 * Throws ClassCastException for a non-TextView and NullPointerException when the id was not
	 * found.
	 */
	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}
}
