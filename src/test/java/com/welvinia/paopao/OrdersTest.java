/*
 * Robolectric tests cover the order list, order detail and tracking pages. Orders are placed by
 * posting the app's own submit request for the logged-in user, each holding two shirts at 12.0, so
 * a row shows ￥24.0. The list sits in a PullDownView whose adapter holds two entries besides the
 * orders, one of them before the first order; rows and row account for both. The list page's
 * controller and the detail page's start intent are kept in fields, so a test can tear the list
 * down or return the detail's result to it.
 */
package com.welvinia.paopao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.welvinia.paopao.model.OrderDetailInfo;
import com.welvinia.paopao.model.OrderInfo;
import com.welvinia.paopao.model.UserInfo;
import com.welvinia.paopao.service.DataService;
import com.welvinia.paopao.service.DbService;
import com.welvinia.paopao.ui.FrameCenter;
import com.welvinia.paopao.ui.MyOrders;
import com.welvinia.paopao.ui.OrderDetail;
import com.welvinia.paopao.ui.OrderFlow;
import com.welvinia.paopao.ui.UserLogin;
import com.welvinia.paopao.util.Constant;
import com.welvinia.paopao.util.SharedPreferencesUtil;
import com.welvinia.paopao.view.MyConfirmDialog;
import com.welvinia.paopao.view.PullDownView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

public class OrdersTest extends AppTest {

	/**
	 * Set by openOrders so tests can pause, stop and destroy the same list instance.
	 */
	private ActivityController<MyOrders> orders;

	/** Submits orders for the stored user through the app's own request code. */
	private static void placeOrders(Activity activity, int count, String remark) {
		UserInfo user = DbService.getUser(activity);
		for (int i = 0; i < count; i++) {
			// Each order holds two shirts of cloth 101 at 12.0 plus the given remark;
			// orderSubmit's trailing arguments are passed as 0, "N" and 0.
			OrderInfo info = new OrderInfo();
			info.setUserId(user.getPid());
			info.setContactsName("李四");
			info.setContactsMobile("13700000000");
			info.setDistrictName("东城区");
			info.setCommunityName("和平里小区");
			info.setAddress("3号楼");
			info.setRemark(remark);
			info.setClothNumber(2);
			OrderDetailInfo detail = new OrderDetailInfo();
			detail.setClothId("101");
			detail.setClothName("衬衫");
			detail.setAccount(2);
			detail.setDiscountPrice(12.0);
			post(DataService.orderSubmit(info, Collections.singletonList(detail), 0, "N", 0), Constant.ORDER_SUBMIT);
		}
	}

	private MyOrders openOrders(FrameCenter main) {
		click(main.getWindow().getDecorView(), R.id.main_tab_mine_layout);
		click(main.getWindow().getDecorView(), R.id.mine_order_layout);
		// The list is built from the intent the mine row started, keeping the controller for later
		// teardown.
		orders = Robolectric.buildActivity(MyOrders.class, shadowOf(main).getNextStartedActivity()).setup();
		return orders.get();
	}

	private static ListView list(Activity page) {
		return ((PullDownView) page.findViewById(R.id.my_orders_pullDownView)).getListView();
	}

	private static int rows(ListView list) {
		// Two adapter entries are not orders, so they are subtracted; no adapter yet counts as 0
		// rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2;
	}

	private static View row(ListView list, int position) {
		// Order positions start at adapter index 1, past the leading extra entry.
		return list.getAdapter().getView(position + 1, null, list);
	}

	/** Cancels the first order from its row, confirming the question. */
	private static void cancelFirst(ListView list) {
		row(list, 0).findViewById(R.id.orders_item_cancel).performClick();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_confirm_submit);
		waitForToast("取消订单成功");
	}

	/**
	 * Kept by openFirstDetail so that cancelInDetail can return the detail's result with the same
	 * request intent.
	 */
	private Intent detailIntent;

	/** Opens the first order's detail, as a tap on its row does, once its items are shown. */
	private OrderDetail openFirstDetail(MyOrders page, ListView list) {
		// Position 1 is the first order, one past the leading entry, and the list starts the
		// detail for a result.
		list.performItemClick(null, 1, 0);
		detailIntent = shadowOf(page).getNextStartedActivityForResult().intent;
		OrderDetail detail = Robolectric.buildActivity(OrderDetail.class, detailIntent).setup().get();
		// The detail is treated as ready once its item list has an adapter.
		waitUntil(() -> ((ListView) detail.findViewById(R.id.order_detail_listview)).getAdapter() != null);
		return detail;
	}

	/** Cancels the order in its detail, confirming the question, and hands the result to the list. */
	private void cancelInDetail(MyOrders page, OrderDetail detail) {
		click(detail.getWindow().getDecorView(), R.id.order_detail_cancel);
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_confirm_submit);
		waitForToast("取消订单成功");
		// The detail's result intent reaches the list as RESULT_OK, and the row's cancelled state
		// then comes from it.
		shadowOf(page).receiveResult(detailIntent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
	}

	private static void pullDown(ListView list) {
		// A drag from y 10 to 400 within 150 ms, made of a down, two moves and an up, acts as the
		// pull-to-refresh gesture.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	@Test
	public void ordersPageRefreshAndMore() {
		FrameCenter main = login(startApp(), "13800000000");
		// Twelve orders: the first page shows 10, loading more adds the last 2 for 12 rows, and a
		// refresh returns to a first page of 10.
		placeOrders(main, 12, "");
		MyOrders page = openOrders(main);
		ListView list = list(page);
		waitUntil(() -> rows(list) == 10);
		View first = row(list, 0);
		assertEquals("待支付", text(first, R.id.orders_item_state));
		// Two shirts at 12.0 give ￥24.0 still to pay.
		assertEquals(" : ￥24.0", text(first, R.id.orders_item_wait_pay));
		assertEquals(View.VISIBLE, first.findViewById(R.id.orders_item_pay_layout).getVisibility());
		assertEquals("干洗，熨烫平整", text(first, R.id.orders_item_description));

		moreAfterAFailure(list, 11);
		waitUntil(() -> rows(list) == 12);

		// The list is scrolled to the top and idled before the drag so the pull starts at the
		// head.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		pullDown(list);
		waitForToast("刷新成功");
		assertEquals(10, rows(list));
	}

	@Test
	public void moreArrivingAfterThePageIsLeftIsDropped() {
		FrameCenter main = login(startApp(), "13800000000");
		placeOrders(main, 12, "");
		openOrders(main);
		ListView list = list(orders.get());
		waitUntil(() -> rows(list) == 10);
		holdAnswers(() -> {
			((android.view.ViewGroup) list.getAdapter().getView(11, null, list)).getChildAt(0).performClick();
			orders.pause().stop().destroy();
		});
		waitUntil(() -> logged("获取订单列表>>", 2));
	}

	@Test
	public void cancelPayAndDeleteFromTheList() {
		FrameCenter main = login(startApp(), "13800000000");
		placeOrders(main, 2, "");
		MyOrders page = openOrders(main);
		ListView list = list(page);
		waitUntil(() -> rows(list) == 2);

		// A pending order cannot be deleted; the long press gives only a refusal toast.
		longPress(list, 1);
		assertEquals("当前状态不能删除订单", ShadowToast.getTextOfLatestToast());

		row(list, 0).findViewById(R.id.orders_item_pay).performClick();
		// Payment fails while the price is unchanged.
		waitForToast("订单支付失败");

		// At 11.0 a repriced payment first asks for confirmation, quoting 2 × 11.0 = 22.0.
		server.changeClothPrice("101", 11.0);
		row(list, 0).findViewById(R.id.orders_item_pay).performClick();
		Dialog changed = waitForDialog(MyConfirmDialog.class);
		assertEquals("亲~~检测到支付金额有变化,您将会支付22.0元,确定要支付吗?",
				text(changed.getWindow().getDecorView(), R.id.dialog_confirm_description));
		click(changed.getWindow().getDecorView(), R.id.dialog_confirm_submit);
		waitForToast("订单支付失败");

		// Once cancelled, the row shows the cancelled state, and a long press can then delete it,
		// leaving 1 row.
		cancelFirst(list);
		assertEquals("已取消", text(row(list, 0), R.id.orders_item_state));

		longPress(list, 1);
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_confirm_submit);
		waitForToast("删除成功");
		assertEquals(1, rows(list));
	}

	@Test
	public void detailShowsOrderCancelsAndOpensTracking() {
		FrameCenter main = login(startApp(), "13800000000");
		placeOrders(main, 1, "放门口");
		MyOrders page = openOrders(main);
		ListView list = list(page);
		waitUntil(() -> rows(list) == 1);
		OrderDetail detail = openFirstDetail(page, list);
		ListView items = detail.findViewById(R.id.order_detail_listview);
		assertEquals("待支付", text(detail, R.id.order_detail_state));
		assertTrue(text(detail, R.id.order_detail_time).matches("下单时间:\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertEquals("李四", text(detail, R.id.order_detail_receive_name));
		// The address joins district, community and street line with no separator.
		assertEquals("东城区和平里小区3号楼", text(detail, R.id.order_detail_receive_address));
		assertEquals("放门口", text(detail, R.id.order_detail_remark_txt));
		assertEquals("干洗，熨烫平整", text(items.getAdapter().getView(0, null, items), R.id.confirm_order_item_description));

		// The tracking page lists one step, which carries the order remark.
		click(detail.getWindow().getDecorView(), R.id.order_detail_flow);
		OrderFlow flow = next(detail, OrderFlow.class);
		ListView steps = flow.findViewById(R.id.flow_list);
		waitUntil(() -> steps.getAdapter() != null && steps.getAdapter().getCount() == 1);
		assertEquals("放门口", text(steps.getAdapter().getView(0, null, steps), R.id.flow_mark_item));

		// Cancelling in the detail finishes it, and the returned result updates the list row.
		cancelInDetail(page, detail);
		assertTrue(detail.isFinishing());
		assertEquals("已取消", text(row(list, 0), R.id.orders_item_state));
	}

	@Test
	public void detailCancelledAfterAChangedPriceStaysCancelled() {
		FrameCenter main = login(startApp(), "13800000000");
		placeOrders(main, 1, "");
		MyOrders page = openOrders(main);
		ListView list = list(page);
		waitUntil(() -> rows(list) == 1);
		OrderDetail detail = openFirstDetail(page, list);
		// The price changes after the detail opened. The confirmed payment fails, and a later
		// cancel still shows as cancelled in the list.
		server.changeClothPrice("101", 11.0);
		click(detail.getWindow().getDecorView(), R.id.order_detail_pay);
		click(waitForDialog(MyConfirmDialog.class).getWindow().getDecorView(), R.id.dialog_confirm_submit);
		waitForToast("订单支付失败");
		cancelInDetail(page, detail);
		assertEquals("已取消", text(row(list, 0), R.id.orders_item_state));
	}

	@Test
	public void trackingShowsNewestFirstOrOnePlaceholder() {
		FrameCenter main = login(startApp(), "13800000000");
		placeOrders(main, 1, "");
		MyOrders page = openOrders(main);
		ListView list = list(page);
		waitUntil(() -> rows(list) == 1);
		// Cancelling first gives two tracking steps, newest first: the cancelled step shows the
		// placeholder remark, since the order remark was empty, and the arrive flag.
		cancelFirst(list);

		OrderDetail detail = openFirstDetail(page, list);
		click(detail.getWindow().getDecorView(), R.id.order_detail_flow);
		Intent track = shadowOf(detail).getNextStartedActivity();
		OrderFlow flow = Robolectric.buildActivity(OrderFlow.class, track).setup().get();
		ListView steps = flow.findViewById(R.id.flow_list);
		waitUntil(() -> steps.getAdapter() != null && steps.getAdapter().getCount() == 2);
		View newest = steps.getAdapter().getView(0, null, steps);
		assertEquals("已取消", text(newest, R.id.flow_state_item));
		assertEquals("暂无备注", text(newest, R.id.flow_mark_item));
		assertEquals(R.drawable.flow_arrive,
				shadowOf(((ImageView) newest.findViewById(R.id.flow_flag_item)).getDrawable()).getCreatedFromResId());

		// With the server down, the page shows a load-failure toast and a single no-tracking
		// placeholder row.
		server.setDown(true);
		OrderFlow failed = Robolectric.buildActivity(OrderFlow.class, track).setup().get();
		waitForToast("很抱歉,加载失败");
		ListView none = failed.findViewById(R.id.flow_list);
		assertEquals(1, none.getAdapter().getCount());
		assertEquals("暂无物流", text(none.getAdapter().getView(0, null, none), R.id.flow_state_item));
	}

	@Test
	public void openedFirstWithoutUserAsksLoginAndTheBackKeyLeaves() {
		// Static state is cleared so the list opens as a first activity with no stored user.
		Constant.currentActivity = null;
		SharedPreferencesUtil.share = null;
		MyOrders page = Robolectric.buildActivity(MyOrders.class).setup().get();
		assertTrue(Constant.H > 0);
		Intent intent = shadowOf(page).getNextStartedActivity();
		// Without a user, the list starts login with isFromPushIntoThis set. A back key there,
		// down then up, finishes both the login page and the list page.
		assertTrue(intent.getBooleanExtra("isFromPushIntoThis", false));
		UserLogin login = Robolectric.buildActivity(UserLogin.class, intent).setup().get();
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(login.isFinishing());
		assertTrue(page.isFinishing());
	}
}
