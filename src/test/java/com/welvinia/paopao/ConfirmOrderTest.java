/*
 * Drives the checkout page from the basket's settle button through price deductions, the agreement
 * check, the delivery address and payment. Most tests log in, put items in the basket by grid
 * position and open the page. Where needed, they store a selected address directly and resume the
 * page so it rereads it. While the pay status keeps the value the base class sets before each
 * test, paying ends with the failure toast; other outcomes come from a zero total or a changed pay
 * status.
 */
package com.welvinia.paopao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.welvinia.paopao.model.UserAddressInfo;
import com.welvinia.paopao.model.UserInfo;
import com.welvinia.paopao.service.DbService;
import com.welvinia.paopao.ui.ConfirmOrder;
import com.welvinia.paopao.ui.ExchangeCode;
import com.welvinia.paopao.ui.FrameCenter;
import com.welvinia.paopao.ui.MyAddress;
import com.welvinia.paopao.ui.MyCoupon;
import com.welvinia.paopao.ui.MyOrders;
import com.welvinia.paopao.ui.SelectCoupon;
import com.welvinia.paopao.view.MyAgreeDialog;
import com.welvinia.paopao.view.MyShareDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ConfirmOrderTest extends AppTest {

	/**
	 * Kept so resume can pause and resume the same checkout page after the address or coupon
	 * changes.
	 */
	private ActivityController<ConfirmOrder> confirm;

	/** The basket tab's settle button, with the page it opens. */
	private ConfirmOrder settle(FrameCenter main) {
		click(main.getWindow().getDecorView(), R.id.main_tab_basket_layout);
		click(main.getWindow().getDecorView(), R.id.fragment_basket_btn_settle_accounts);
		Intent intent = shadowOf(main).getNextStartedActivity();
		confirm = Robolectric.buildActivity(ConfirmOrder.class, intent).setup();
		return confirm.get();
	}

	private static void useAddress(Activity activity) {
		UserAddressInfo a = new UserAddressInfo();
		a.setPid("1");
		a.setContactsName("李四");
		a.setContactsMobile("13700000000");
		a.setDistrictName("东城区");
		a.setCommunityName("和平里小区");
		a.setAddress("3号楼");
		// Selected 1 marks this as the address in use, which the page shows after a resume.
		a.setSelected(1);
		DbService.saveUserAddress(activity, a);
	}

	private ConfirmOrder resume() {
		confirm.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		return confirm.get();
	}

	private static void pay(ConfirmOrder page) {
		// The agreement is a toggle, so pay ticks it; a later tap on pay alone reuses the tick,
		// and a second pay() call would clear it.
		click(page.getWindow().getDecorView(), R.id.confirm_order_agreement_ck);
		click(page.getWindow().getDecorView(), R.id.confirm_order_pay);
	}

	@Test
	public void confirmShowsOrderTogglesCreditAndCardAndPaysUnpaid() {
		FrameCenter main = login(startApp(), "13800000000");
		addToBasket(main, 0, 2);
		ConfirmOrder page = settle(main);
		View v = page.getWindow().getDecorView();
		ListView rows = page.findViewById(R.id.confirm_order_listview);
		assertEquals("干洗，熨烫平整", text(rows.getAdapter().getView(0, null, rows), R.id.confirm_order_item_description));
		// Two of the first cloth at 12.0 each: 24.0.
		assertEquals("￥24.0", text(page, R.id.confirm_order_total));
		assertEquals("点击添加", text(page, R.id.confirm_order_receive_address));
		click(v, R.id.confirm_order_receive_layout);
		assertEquals(MyAddress.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		assertEquals("可用1500积分抵用3.0元", text(page, R.id.confirm_order_score_hint));
		click(v, R.id.confirm_order_score_layout);
		// Taking the credit: 24.0 - 3.0 = 21.0.
		assertEquals("￥21.0", text(page, R.id.confirm_order_total));
		// The card line shows the card's 20.0 before it is applied; tapping it gives 21.0 - 20.0 =
		// 1.0.
		assertEquals("-￥20.0", text(page, R.id.confirm_order_card));
		click(v, R.id.confirm_order_card_layout);
		assertEquals("￥1.0", text(page, R.id.confirm_order_total));

		click(v, R.id.confirm_order_agreement);
		assertTrue(ShadowDialog.getLatestDialog() instanceof MyAgreeDialog);
		// Paying without the agreement ticked shows a prompt dialog instead.
		click(v, R.id.confirm_order_pay);
		assertEquals("亲~不好意思哦，下单前请查看勾选用户协议哟，么么哒。",
				text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_prompt_description));
		pay(page);
		assertEquals("收货信息不能为空", ShadowToast.getTextOfLatestToast());

		useAddress(page);
		page = resume();
		assertEquals("东城区和平里小区3号楼", text(page, R.id.confirm_order_receive_address));
		type(page, R.id.confirm_order_remark, "请上午来取");
		// The tick from pay() still holds, so only pay is tapped.
		click(page.getWindow().getDecorView(), R.id.confirm_order_pay);
		waitForToast("订单支付失败");
		// Even after the failed payment the page closes and opens the orders page, and the basket,
		// credit and card balance all end at zero.
		assertTrue(page.isFinishing());
		assertEquals(MyOrders.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertTrue(DbService.getAllBasketCloth(page).isEmpty());
		UserInfo user = DbService.getUser(page);
		assertEquals(0, user.getCredit());
		assertEquals(0.0, user.getWashCardBalance(), 0.001);
	}

	@Test
	public void withoutUserPayAsksForLogin() {
		FrameCenter main = startApp();
		addToBasket(main, 0, 1);
		ConfirmOrder page = settle(main);
		// One of the first cloth costs 12.0.
		assertEquals("￥12.0", text(page, R.id.confirm_order_total));
		pay(page);
		// With no logged-in user the page asks for a phone number to be bound.
		assertEquals("请先绑定手机号", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void changedPriceIsConfirmedBeforePaying() {
		FrameCenter main = login(startApp(), "13800000000");
		addToBasket(main, 1, 1);
		ConfirmOrder page = settle(main);
		useAddress(page);
		page = resume();
		// The price changes on the server after the page has shown its total, so paying finds a
		// difference and asks to confirm the new 14.0.
		server.changeClothPrice("102", 14.0);
		pay(page);
		Dialog dialog = waitForDialog(com.welvinia.paopao.view.MyConfirmDialog.class);
		assertEquals("亲~~检测到支付金额有变化,您将会支付14.0元,确定要支付吗?",
				text(dialog.getWindow().getDecorView(), R.id.dialog_confirm_description));
		click(dialog.getWindow().getDecorView(), R.id.dialog_confirm_submit);
		waitForToast("订单支付失败");
	}

	@Test
	public void nothingLeftToPaySharesForACoupon() {
		FrameCenter main = login(startApp(), "13800000000");
		addToBasket(main, 3, 1);
		ConfirmOrder page = settle(main);
		useAddress(page);
		page = resume();
		// the unused wash card leaves the whole price to the credit
		assertEquals(View.VISIBLE, page.findViewById(R.id.confirm_order_score_layout).getVisibility());
		assertEquals("可用1500积分抵用3.0元", text(page, R.id.confirm_order_score_hint));
		click(page.getWindow().getDecorView(), R.id.confirm_order_card_layout);
		// The card on top of the credit brings the total to zero, written with two decimals.
		assertEquals("￥0.00", text(page, R.id.confirm_order_total));
		pay(page);
		// A zero total leads straight to the share dialog; sharing shows a coupon dialog whose
		// button opens the coupons page.
		click(waitForDialog(MyShareDialog.class).getWindow().getDecorView(), R.id.share_sina_layout);
		Dialog coupon = waitForDialog(com.welvinia.paopao.view.MyCouponDialog.class);
		assertEquals("分享优惠券", text(coupon.getWindow().getDecorView(), R.id.dialog_coupon_name));
		click(coupon.getWindow().getDecorView(), R.id.dialog_coupon_submit);
		assertEquals(MyCoupon.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void closingTheShareDialogLeadsToOrders() {
		// With this pay status the payment leads to the share dialog, and closing that dialog
		// still opens the orders page.
		PayTask.setResultStatus("9000");
		FrameCenter main = login(startApp(), "13800000000");
		addToBasket(main, 2, 1);
		ConfirmOrder page = settle(main);
		useAddress(page);
		page = resume();
		pay(page);
		click(waitForDialog(MyShareDialog.class).getWindow().getDecorView(), R.id.share_btn_close);
		assertEquals(MyOrders.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertTrue(page.isFinishing());
	}

	@Test
	public void selectCouponChecksFloorTogglesAndReturnsChoice() {
		FrameCenter main = login(startApp(), "13922223333");
		click(main.getWindow().getDecorView(), R.id.mine_exchange_layout);
		ExchangeCode exchange = next(main, ExchangeCode.class);
		type(exchange, R.id.exchange_code_content, "PP1000");
		click(exchange.getWindow().getDecorView(), R.id.exchange_code_submit);
		// The coupon dialog confirms the exchange before checkout begins.
		waitForDialog(com.welvinia.paopao.view.MyCouponDialog.class);

		addToBasket(main, 0, 1);
		ConfirmOrder page = settle(main);
		click(page.getWindow().getDecorView(), R.id.confirm_order_coupon_layout);
		Intent ask = shadowOf(page).getNextStartedActivityForResult().intent;
		SelectCoupon select = Robolectric.buildActivity(SelectCoupon.class, ask).setup().get();
		assertEquals("￥12.0", text(select, R.id.my_coupon_totalprice));
		ListView list = ((com.welvinia.paopao.view.PullDownView) select.findViewById(R.id.my_coupon_pullDownView)).getListView();
		// The list adapter includes the pull-down view's header and footer, so a count of 3 means
		// one coupon, at position 1 behind the header at 0.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		list.performItemClick(null, 1, 0);
		// The coupon needs an order of at least 50.0, so 12.0 is refused.
		assertEquals("亲~~您的订单金额不足50.0元,不能使用该优惠券哦。",
				text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_prompt_description));
		select.finish();

		addToBasket(main, 2, 2);
		page = settle(main);
		click(page.getWindow().getDecorView(), R.id.confirm_order_coupon_layout);
		ask = shadowOf(page).getNextStartedActivityForResult().intent;
		SelectCoupon select2 = Robolectric.buildActivity(SelectCoupon.class, ask).setup().get();
		ListView list2 = ((com.welvinia.paopao.view.PullDownView) select2.findViewById(R.id.my_coupon_pullDownView)).getListView();
		waitUntil(() -> list2.getAdapter() != null && list2.getAdapter().getCount() == 3);
		// A second tap on the same coupon deselects it, so confirming then warns that none is
		// chosen; a third tap selects it again.
		list2.performItemClick(null, 1, 0);
		list2.performItemClick(null, 1, 0);
		click(select2.getWindow().getDecorView(), R.id.style_title_right);
		assertEquals("亲,您还没有选择优惠券", ShadowToast.getTextOfLatestToast());
		list2.performItemClick(null, 1, 0);
		click(select2.getWindow().getDecorView(), R.id.style_title_right);
		assertTrue(select2.isFinishing());
		// The result intent is handed back by hand, as the framework would do on return.
		shadowOf(page).receiveResult(ask, Activity.RESULT_OK, shadowOf(select2).getResultIntent());
		page = resume();
		assertEquals("-￥10.0", text(page, R.id.confirm_order_coupon));
		// The 10.0 coupon lowers 88.0 to 78.0.
		assertEquals("￥78.0", text(page, R.id.confirm_order_total));
		// A long press on the coupon row drops the coupon and restores 88.0.
		page.findViewById(R.id.confirm_order_coupon_layout).performLongClick();
		assertEquals("点击使用", text(page, R.id.confirm_order_coupon));
		assertEquals("￥88.0", text(page, R.id.confirm_order_total));
		assertNotNull(page);
	}
}
