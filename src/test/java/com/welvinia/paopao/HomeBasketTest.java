/*
 * Robolectric tests cover the home screen's banners and cloth catalogue, the cloth popup, the
 * basket tab and the main screen's tabs and back key. The catalogue is kept in the local database
 * through DbService. restartApp clears static state so that a second start either shows the kept
 * catalogue or reloads it after the server's catalogue changes. Basket tests add clothes through
 * the popup, then check counts, edit mode, totals and deletion against both the list and the
 * database. Other tests cover replies arriving after teardown, activity recreation and the
 * two-press exit.
 */
package com.welvinia.paopao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvinia.paopao.model.BasketClothInfo;
import com.welvinia.paopao.model.ClothInfo;
import com.welvinia.paopao.service.DbService;
import com.welvinia.paopao.ui.ConfirmOrder;
import com.welvinia.paopao.ui.FrameCenter;
import com.welvinia.paopao.util.Constant;
import com.welvinia.paopao.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

public class HomeBasketTest extends AppTest {

	private static View gridItem(FrameCenter main, int position) {
		GridView grid = main.findViewById(R.id.home_gridview);
		// getChildAt indexes only visible children, so the adapter position is shifted by the
		// first visible position; an item scrolled off screen yields null.
		return grid.getChildAt(position - grid.getFirstVisiblePosition());
	}

	private static String gridText(FrameCenter main, int position, int id) {
		return ((TextView) gridItem(main, position).findViewById(id)).getText().toString();
	}

	private static PopupWindow openCloth(FrameCenter main, int position) {
		GridView grid = main.findViewById(R.id.home_gridview);
		// The item is clicked with id 0, and the popup it opens is taken as the application's
		// latest popup window.
		grid.performItemClick(gridItem(main, position), position, 0);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(pop);
		return pop;
	}

	private static FrameCenter restartApp(AppTest test) {
		// Static fields survive between starts in one test run, so the current activity, last
		// update time and preferences holder are cleared to make the next start read everything
		// again.
		Constant.currentActivity = null;
		Constant.latestUpdateTime = "";
		SharedPreferencesUtil.share = null;
		return test.startApp();
	}

	@Test
	public void homeShowsBannersAndCatalogueAndKeepsIt() {
		FrameCenter main = startApp();
		ViewPager banners = main.findViewById(R.id.showPage);
		waitUntil(() -> banners.getAdapter() != null);
		// Two banners and four cloths arrive, and the first grid item is the shirt at 12.0.
		assertEquals(2, banners.getAdapter().getCount());
		assertEquals("衬衫", gridText(main, 0, R.id.home_gridview_item_name));
		assertEquals("￥12.0", gridText(main, 0, R.id.home_gridview_item_price));
		List<ClothInfo> kept = DbService.getAllCloth(main);
		assertEquals(4, kept.size());

		// a later start shows the kept catalogue while the server has nothing newer
		kept.get(0).setName("衬衫(本地)");
		// Renaming the kept first cloth shows the restart reads the database: the local name
		// appears only because no newer catalogue replaced it.
		DbService.saveCloths(main, kept);
		main = restartApp(this);
		assertEquals("衬衫(本地)", gridText(main, 0, R.id.home_gridview_item_name));

		// once the catalogue changed, the update check loads it again
		server.changeClothPrice("101", 10.0);
		// After the server price becomes 10.0, the restart reloads the catalogue, so the price
		// reads ￥10.0 and the local rename gives way to the server name.
		FrameCenter again = restartApp(this);
		waitUntil(() -> "￥10.0".equals(gridText(again, 0, R.id.home_gridview_item_price)));
		assertEquals("衬衫", gridText(again, 0, R.id.home_gridview_item_name));
	}

	@Test
	public void bannerTapOpensLinkOrCloth() {
		FrameCenter main = startApp();
		ViewPager banners = main.findViewById(R.id.showPage);
		waitUntil(() -> banners.getAdapter() != null);
		((View) banners.getAdapter().instantiateItem(banners, 0)).performClick();
		// Banner 0 carries a link and opens it through ACTION_VIEW; banner 1 names a cloth and
		// opens its popup instead.
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.laundry.example/activity.html", web.getDataString());

		((View) banners.getAdapter().instantiateItem(banners, 1)).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("羽绒服", ((TextView) pop.findViewById(R.id.pop_name)).getText().toString());
	}

	@Test
	public void clothPopupCountsAndMergesIntoBasket() {
		FrameCenter main = startApp();
		PopupWindow popup = openCloth(main, 1);
		View pop = popup.getContentView();
		assertEquals("西裤", ((TextView) pop.findViewById(R.id.pop_name)).getText().toString());
		assertEquals("优惠价:  15.0/件", ((TextView) pop.findViewById(R.id.pop_discount)).getText().toString());
		assertEquals("原价:  18.0/件", ((TextView) pop.findViewById(R.id.pop_price)).getText().toString());
		assertEquals("干洗，裤线熨烫", ((TextView) pop.findViewById(R.id.pop_description)).getText().toString());
		// Subtracting at 1 keeps the count at 1; two adds then give 3.
		click(pop, R.id.pop_btn_subtract);
		assertEquals("1", ((TextView) pop.findViewById(R.id.pop_num)).getText().toString());
		click(pop, R.id.pop_btn_add);
		click(pop, R.id.pop_btn_add);
		assertEquals("3", ((TextView) pop.findViewById(R.id.pop_num)).getText().toString());
		// Adding closes the popup and shows the unread badge on the basket tab.
		click(pop, R.id.pop_btn_add_basket);
		assertEquals("已成功加入洗衣篮", ShadowToast.getTextOfLatestToast());
		assertFalse(popup.isShowing());
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_tab_unread_notice).getVisibility());

		// Adding 2 more of the same cloth merges into the existing row: still one row, holding 3 +
		// 2 = 5.
		addToBasket(main, 1, 2);
		List<BasketClothInfo> basket = DbService.getAllBasketCloth(main);
		assertEquals(1, basket.size());
		assertEquals(5, basket.get(0).getNumber());
	}

	@Test
	public void basketEditsCountsDeletesAndSettles() {
		FrameCenter main = startApp();
		click(main.getWindow().getDecorView(), R.id.main_tab_basket_layout);
		// An empty basket shows the cover layout and refuses to settle.
		assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_basket_cover_layout).getVisibility());
		click(main.getWindow().getDecorView(), R.id.fragment_basket_btn_settle_accounts);
		assertEquals("洗衣篮暂无数据", ShadowToast.getTextOfLatestToast());

		click(main.getWindow().getDecorView(), R.id.main_tab_home_layout);
		addToBasket(main, 0, 2);
		addToBasket(main, 3, 1);
		click(main.getWindow().getDecorView(), R.id.main_tab_basket_layout);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, main.findViewById(R.id.main_tab_unread_notice).getVisibility());
		// The total is 2 shirts at 12.0 plus one unit of the fourth cloth: 24.00 + 16.50 = ￥40.50.
		// Opening the tab cleared the badge.
		assertEquals("￥40.50", text(main, R.id.fragment_basket_total));
		ListView list = main.findViewById(R.id.fragment_basket_listview);
		assertEquals(2, list.getChildCount());

		click(main.getWindow().getDecorView(), R.id.style_title_right);
		// Edit mode relabels the title button and hides the bottom bar.
		assertEquals("保存", text(main, R.id.style_title_right));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.fragment_basket_layout).getVisibility());
		View first = list.getChildAt(0);
		// Rows are fetched again after each click because the list may rebuild them. Two subtracts
		// take 2 to 1 and stop there, and two adds then give 3.
		click(first, R.id.basket_item_btn_subtract);
		click(list.getChildAt(0), R.id.basket_item_btn_subtract);
		assertEquals("1", ((TextView) list.getChildAt(0).findViewById(R.id.basket_item_num)).getText().toString());
		click(list.getChildAt(0), R.id.basket_item_btn_add);
		click(list.getChildAt(0), R.id.basket_item_btn_add);
		click(main.getWindow().getDecorView(), R.id.style_title_right);
		assertEquals("编辑", text(main, R.id.style_title_right));
		// Saving writes the count: 3 × 12.0 + 16.50 = ￥52.50, and the first database row now holds
		// 3.
		assertEquals("￥52.50", text(main, R.id.fragment_basket_total));
		assertEquals(3, DbService.getAllBasketCloth(main).get(0).getNumber());

		// Deleting the second row leaves only the shirts, 3 × 12.0 = ￥36.00.
		longPress(list, 1);
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_confirm_submit);
		assertEquals(1, DbService.getAllBasketCloth(main).size());
		assertEquals("￥36.00", text(main, R.id.fragment_basket_total));

		click(main.getWindow().getDecorView(), R.id.fragment_basket_btn_settle_accounts);
		assertEquals(ConfirmOrder.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		click(main.getWindow().getDecorView(), R.id.style_title_right);
		// In edit mode a row's delete button removes it, and with no rows left the cover layout
		// returns.
		click(list.getChildAt(0), R.id.basket_item_operation_btn_del);
		assertTrue(DbService.getAllBasketCloth(main).isEmpty());
		assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_basket_cover_layout).getVisibility());

		// emptied elsewhere, as a placed order does: the reload drops the rows shown before
		addToBasket(main, 0, 1);
		click(main.getWindow().getDecorView(), R.id.main_tab_basket_layout);
		// The basket is cleared in the database behind the shown tab. After returning to main,
		// settling finds it empty and starts nothing, so the rows shown earlier are not reused.
		DbService.clearBasketCloth(main);
		main = backToMain();
		click(main.getWindow().getDecorView(), R.id.fragment_basket_btn_settle_accounts);
		assertEquals("洗衣篮暂无数据", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void catalogueArrivingAfterTheAppIsLeftIsDropped() {
		// The main screen is torn down while answers are held, and the test waits until the
		// catalogue reply's log line has been written once.
		holdAnswers(() -> openMain().pause().stop().destroy());
		waitUntil(() -> logged("首页Cloth返回>>", 1));
	}

	@Test
	public void recreatedMainScreenKeepsOnePagerAndItsTabs() {
		FrameCenter main = startApp();
		addToBasket(main, 0, 1);
		// After recreation center_frame must hold one child, and the basket still reads the one
		// shirt, 1 × 12.0 = ￥12.00.
		mainController.recreate();
		FrameCenter again = mainController.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((android.view.ViewGroup) again.findViewById(R.id.center_frame)).getChildCount());
		click(again.getWindow().getDecorView(), R.id.main_tab_basket_layout);
		assertEquals("￥12.00", text(again, R.id.fragment_basket_total));
	}

	@Test
	public void tabsSwitchPagesAndBackTwiceExits() {
		FrameCenter main = startApp();
		ViewPager pager = main.findViewById(R.id.main_pager);
		click(main.getWindow().getDecorView(), R.id.main_tab_more_txt);
		// The more tab is pager page 3 and marks its icon selected; moving the pager to page 2
		// retitles the screen to the mine page.
		assertEquals(3, pager.getCurrentItem());
		assertEquals("更多", text(main, R.id.style_title_txt));
		assertTrue(main.findViewById(R.id.main_tab_more_icon).isSelected());
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("我的", text(main, R.id.style_title_txt));

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only shows the exit prompt; the second, followed by a one-second
		// idle, finishes the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出泡泡", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(main.isFinishing());
	}
}
