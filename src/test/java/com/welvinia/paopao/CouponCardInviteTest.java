/*
 * Robolectric tests drive the coupon list, wash-card binding, invite-code exchange, feedback and
 * about/web pages against the server field inherited from AppTest. Each test starts the app and
 * reaches its page either through the mine tab or by building the activity directly. It then
 * types, clicks and waits on toasts or dialogs. Coupons are seeded by posting the app's own
 * share-coupon request, so the list reflects what the server stored for the logged-in user. The
 * wash-card test also writes shared preferences directly to move the lockout clock.
 */
package com.welvinia.paopao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.welvinia.paopao.service.DataService;
import com.welvinia.paopao.service.DbService;
import com.welvinia.paopao.ui.About;
import com.welvinia.paopao.ui.AddLaundryCard;
import com.welvinia.paopao.ui.ExchangeCode;
import com.welvinia.paopao.ui.FeedBack;
import com.welvinia.paopao.ui.FragmentMore;
import com.welvinia.paopao.ui.FrameCenter;
import com.welvinia.paopao.ui.MyCoupon;
import com.welvinia.paopao.ui.PublicWebview;
import com.welvinia.paopao.util.Constant;
import com.welvinia.paopao.util.SharedPreferencesUtil;
import com.welvinia.paopao.view.MyCouponDialog;
import com.welvinia.paopao.view.MyPromptDialog;
import com.welvinia.paopao.view.PullDownView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


public class CouponCardInviteTest extends AppTest {

	/** Earns share coupons for the stored user through the app's own request code. */
	private static void shareForCoupons(Activity activity, int count) {
		// The stored user's pid is parsed as an int for the share request, so a non-numeric pid
		// throws NumberFormatException before any request is posted.
		int userId = Integer.parseInt(DbService.getUser(activity).getPid());
		for (int i = 0; i < count; i++)
			post(DataService.addCouponByShare(userId), Constant.ADD_COUPON_BY_SHARE);
	}

	private static <T extends Activity> T openFromMine(FrameCenter main, int row, Class<T> page) {
		// The mine tab is opened first because the row ids clicked next belong to that page.
		click(main.getWindow().getDecorView(), R.id.main_tab_mine_layout);
		click(main.getWindow().getDecorView(), row);
		return next(main, page);
	}

	@Test
	public void couponsPageShowDatesExpiryAndDelete() {
		FrameCenter main = login(startApp(), "13800000000");
		// Ten share coupons are posted; together with the account's own coupons the first page is
		// awaited at 12 adapter entries.
		shareForCoupons(main, 10);
		MyCoupon page = openFromMine(main, R.id.mine_coupon_layout, MyCoupon.class);
		ListView list = ((PullDownView) page.findViewById(R.id.my_coupon_pullDownView)).getListView();
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 12);
		// Index 1, not 0, is read as the newest share coupon, and a fresh coupon keeps its expiry
		// marker invisible.
		View newest = list.getAdapter().getView(1, null, list);
		assertEquals("分享优惠券", text(newest, R.id.my_coupon_name));
		assertTrue(text(newest, R.id.my_coupon_start).matches("\\d{4}-\\d\\d-\\d\\d"));
		assertEquals(View.INVISIBLE, newest.findViewById(R.id.my_coupon_expire).getVisibility());

		// Loading more adds one entry, 12 to 13, and index 11 then holds an older coupon whose
		// expiry marker is visible.
		moreAfterAFailure(list, 11);
		waitUntil(() -> list.getAdapter().getCount() == 13);
		View old = list.getAdapter().getView(11, null, list);
		assertEquals("新用户优惠券", text(old, R.id.my_coupon_name));
		assertEquals("2026-02-01", text(old, R.id.my_coupon_end));
		assertEquals(View.VISIBLE, old.findViewById(R.id.my_coupon_expire).getVisibility());

		// Deleting by long press and confirming brings the count back from 13 to 12.
		longPress(list, 11);
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_confirm_submit);
		waitForToast("删除成功");
		assertEquals(12, list.getAdapter().getCount());
	}

	@Test
	public void washCardBindsOrLocksAfterFourRefusals() {
		FrameCenter main = login(startApp(), "13800000000");
		AddLaundryCard page = openFromMine(main, R.id.mine_laundry_card_layout, AddLaundryCard.class);
		View v = page.getWindow().getDecorView();
		click(v, R.id.add_laundry_card_submit);
		// An empty card number is refused before any request, so the toast is read at once without
		// waiting.
		assertEquals("亲,卡号不能为空", ShadowToast.getTextOfLatestToast());
		type(page, R.id.add_laundry_card_content, "WC100001");
		click(v, R.id.add_laundry_card_submit);
		Dialog prompt = waitForDialog(MyPromptDialog.class);
		assertEquals("恭喜您！获得一张50.0元的洗衣卡。", text(prompt.getWindow().getDecorView(), R.id.dialog_prompt_description));
		// The balance rises from the account's 20.0 to 70.0 by the 50.0 card just bound.
		assertEquals(70.0, DbService.getUser(page).getWashCardBalance(), 0.001);

		// Four refused submissions: the first reuses the card just bound, the other three are
		// unknown numbers. The "count" preference reads 1 through 4 after each, and the toast is
		// reset so each wait sees a new one.
		for (int i = 1; i <= 4; i++) {
			type(page, R.id.add_laundry_card_content, i == 1 ? "WC100001" : "NOPE" + i);
			click(v, R.id.add_laundry_card_submit);
			waitForToast(i == 1 ? "该洗衣卡已被使用" : "洗衣卡卡号无效");
			assertEquals(i, SharedPreferencesUtil.getIntData("count"));
			ShadowToast.reset();
		}
		// After the fourth refusal the submit button and the input are both locked, and the input
		// shows the retry-later text.
		assertFalse(page.findViewById(R.id.add_laundry_card_submit).isClickable());
		assertFalse(page.findViewById(R.id.add_laundry_card_content).isEnabled());
		assertEquals("提交次数达到上限请24小时后再试", text(page, R.id.add_laundry_card_content));

		Intent again = new Intent(RuntimeEnvironment.getApplication(), AddLaundryCard.class);
		// A fresh instance reads the lock back from preferences, so it stays locked across page
		// instances.
		AddLaundryCard reopened = Robolectric.buildActivity(AddLaundryCard.class, again).setup().get();
		assertFalse(reopened.findViewById(R.id.add_laundry_card_content).isEnabled());

		// Backdating the stored "time" by 25 hours puts it past the day-long lock; it is written
		// as yyyy-MM-dd HH:mm:ss text.
		long dayAgo = System.currentTimeMillis() - 25 * 3600 * 1000L;
		SharedPreferencesUtil.setParameter("time",
				new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(dayAgo)));
		// A new instance then re-enables both controls and the counter reads 0 again.
		AddLaundryCard later = Robolectric.buildActivity(AddLaundryCard.class, again).setup().get();
		assertTrue(later.findViewById(R.id.add_laundry_card_content).isEnabled());
		assertTrue(later.findViewById(R.id.add_laundry_card_submit).isClickable());
		assertEquals(0, SharedPreferencesUtil.getIntData("count"));
	}

	@Test
	public void inviteCodeGivesCouponAndHidesTheRow() {
		FrameCenter main = login(startApp(), "13933334444");
		ExchangeCode page = openFromMine(main, R.id.mine_exchange_layout, ExchangeCode.class);
		View v = page.getWindow().getDecorView();
		// Empty and unknown codes are refused before the valid code PP1000 yields the invite
		// coupon dialog.
		click(v, R.id.exchange_code_submit);
		assertEquals("亲,兑换码不能为空", ShadowToast.getTextOfLatestToast());
		type(page, R.id.exchange_code_content, "NOSUCH");
		click(v, R.id.exchange_code_submit);
		waitForToast("邀请码无效");
		type(page, R.id.exchange_code_content, "PP1000");
		click(v, R.id.exchange_code_submit);
		Dialog coupon = waitForDialog(MyCouponDialog.class);
		assertEquals("邀请优惠券", text(coupon.getWindow().getDecorView(), R.id.dialog_coupon_name));
		// Confirming the coupon dialog finishes the page, and back on the main screen the exchange
		// row is gone.
		click(coupon.getWindow().getDecorView(), R.id.dialog_coupon_submit);
		assertTrue(page.isFinishing());
		main = backToMain();
		assertEquals(View.GONE, main.findViewById(R.id.mine_exchange_layout).getVisibility());
	}

	@Test
	public void feedbackChecksContentSendsAndThanks() {
		login(startApp(), "13800000000");
		FeedBack page = Robolectric.buildActivity(FeedBack.class).setup().get();
		// The contact field is prefilled with the logged-in mobile.
		assertEquals("13800000000", text(page, R.id.feedback_contact_mobile));
		View v = page.getWindow().getDecorView();
		click(v, R.id.feedback_submit);
		assertEquals("亲,反馈内容不能为空", ShadowToast.getTextOfLatestToast());
		type(page, R.id.feedback_content, "取衣很准时");
		click(v, R.id.feedback_submit);
		Dialog thanks = waitForDialog(MyPromptDialog.class);
		// The server's first feedback record carries both the typed content and the user's mobile.
		assertEquals("取衣很准时", server.getFeedback().get(0).getString("content"));
		assertEquals("13800000000", server.getFeedback().get(0).getString("mobile"));
		click(thanks.getWindow().getDecorView(), R.id.dialog_prompt_submit);
		assertTrue(page.isFinishing());
	}

	@Test
	public void aboutAndWebPages() {
		startApp();
		About about = Robolectric.buildActivity(About.class).setup().get();
		assertEquals("关于泡泡", text(about, R.id.style_title_txt));
		click(about.getWindow().getDecorView(), R.id.about_website_layout);
		Intent site = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());

		// The scope page is opened with its address passed in the "url" extra.
		Intent scope = new Intent(RuntimeEnvironment.getApplication(), PublicWebview.class).putExtra("url", FragmentMore.SCOPE);
		PublicWebview page = Robolectric.buildActivity(PublicWebview.class, scope).setup().get();
		WebView web = page.findViewById(R.id.public_webview);
		assertEquals(FragmentMore.SCOPE, shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getDomStorageEnabled());
		assertTrue(web.getSettings().supportZoom());
		// Error code -2 is WebViewClient.ERROR_HOST_LOOKUP; on it the page loads the bundled error
		// asset instead.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "failed", FragmentMore.SCOPE);
		assertEquals("file:///android_asset/showerror.html", shadowOf(web).getLastLoadedUrl());
	}
}
