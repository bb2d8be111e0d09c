package com.welvinia.paopao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Looper;
import android.widget.GridView;

import com.welvinia.paopao.ui.FrameCenter;
import com.welvinia.paopao.view.MyVersionUpdateDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class StartTest extends AppTest {

	@Test
	public void launcherOpensMainScreenFilledFromServer() {
		FrameCenter main = startApp();
		assertEquals("泡泡", text(main, R.id.style_title_txt));
		assertEquals("首页", text(main, R.id.main_tab_home_txt));
		assertEquals("洗衣篮", text(main, R.id.main_tab_basket_txt));
		assertEquals("我的", text(main, R.id.main_tab_mine_txt));
		assertEquals("更多", text(main, R.id.main_tab_more_txt));
		GridView grid = main.findViewById(R.id.home_gridview);
		assertEquals(4, grid.getAdapter().getCount());
		assertTrue(main.findViewById(R.id.main_tab_home_icon).isSelected());
		// the server's version is the app's own: no update is offered
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d instanceof MyVersionUpdateDialog);
	}
}
