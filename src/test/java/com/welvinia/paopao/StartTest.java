package com.welvinia.paopao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.welvinia.paopao.ui.FrameCenter;

import org.junit.Test;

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
	}
}
