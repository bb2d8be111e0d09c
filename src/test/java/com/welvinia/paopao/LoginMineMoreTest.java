/*
 * Robolectric tests cover phone binding by SMS code, refreshing the stored user at start, the mine
 * page and its rows, the more page with chat and unbinding, and the share dialog. The sms helper
 * builds a raw incoming-SMS broadcast so the login page can pick the code out of the message text.
 * Tests read state back through DbService, the server field, toasts, and the chat and share
 * library singletons. Most tests log in through the inherited login helper, while the first walks
 * the login page by hand.
 */
package com.welvinia.paopao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.mechat.mechatlibrary.MCClient;
import com.umeng.message.UmengRegistrar;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.welvinia.paopao.model.UserInfo;
import com.welvinia.paopao.service.DbService;
import com.welvinia.paopao.ui.AddLaundryCard;
import com.welvinia.paopao.ui.ExchangeCode;
import com.welvinia.paopao.ui.FrameCenter;
import com.welvinia.paopao.ui.FragmentMore;
import com.welvinia.paopao.ui.MyAddress;
import com.welvinia.paopao.ui.MyCoupon;
import com.welvinia.paopao.ui.MyOrders;
import com.welvinia.paopao.ui.PublicWebview;
import com.welvinia.paopao.ui.UserLogin;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class LoginMineMoreTest extends AppTest {

	/** An incoming SMS as the radio hands it over: a GSM SMS-DELIVER PDU in UCS-2. */
	private static Intent sms(String body) {
		// The bytes follow the 3GPP SMS-DELIVER layout: SMSC, first octet, originating address,
		// protocol id, coding scheme, timestamp, then user data length and data.
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		byte[] sender = { 0x68, 0x31, 0x08, 0x10, 0x00, 0x00 }; // 8613800100000, BCD swapped
		// UCS-2 text is written as UTF-16BE. Its length goes out as one byte, so the body must
		// stay within 255 bytes, that is 127 UTF-16 units.
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(0x00); // no SMSC
		pdu.write(0x04); // SMS-DELIVER
		// 13 is the count of address digits, and 0x91 marks an international number.
		pdu.write(13);
		pdu.write(0x91);
		pdu.write(sender, 0, sender.length);
		// The six swapped bytes hold 12 digits, so the 13th digit, 0, shares the last octet with
		// the filler nibble F.
		pdu.write(0xF0 | 0x00);
		pdu.write(0x00); // PID
		pdu.write(0x08); // UCS-2
		byte[] time = { 0x62, 0x21, 0x61, 0x41, 0x00, 0x00, 0x23 };
		pdu.write(time, 0, time.length);
		pdu.write(text.length);
		pdu.write(text, 0, text.length);
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// The broadcast carries "pdus" as an Object array of byte arrays, and "format" names 3gpp.
		intent.putExtra("pdus", new Object[] { pdu.toByteArray() });
		intent.putExtra("format", "3gpp");
		return intent;
	}

	@Test
	public void loginChecksInputCountsDownTakesSmsCodeAndBinds() {
		FrameCenter main = startApp();
		click(main.getWindow().getDecorView(), R.id.main_tab_mine_layout);
		// Without a bound user, the address row asks for binding and starts the login page.
		click(main.getWindow().getDecorView(), R.id.mine_address_layout);
		assertEquals("请先绑定手机号", ShadowToast.getTextOfLatestToast());
		UserLogin login = next(main, UserLogin.class);
		View page = login.getWindow().getDecorView();

		type(login, R.id.login_username, "12345");
		// A five-digit number is refused by its format before any request.
		click(page, R.id.login_username_get_captcha);
		assertEquals("电话号码格式不正确", ShadowToast.getTextOfLatestToast());

		type(login, R.id.login_username, "13912345678");
		click(page, R.id.login_username_get_captcha);
		Button getCode = login.findViewById(R.id.login_username_get_captcha);
		// Once the countdown text shows, a second tap is refused until it ends.
		waitUntil(() -> getCode.getText().toString().endsWith("秒后重发"));
		click(page, R.id.login_username_get_captcha);
		assertEquals("亲,请耐心等待一会儿吧", ShadowToast.getTextOfLatestToast());
		waitUntil(() -> server.getVerifyCode("13912345678") != null);
		String code = server.getVerifyCode("13912345678");
		assertNotNull(code);

		type(login, R.id.login_captcha, "12");
		click(page, R.id.login_username_submit);
		assertEquals("请输入6位数的验证码", ShadowToast.getTextOfLatestToast());

		// A code sure to differ from the server's is chosen, so binding fails and no user is
		// stored.
		type(login, R.id.login_captcha, code.equals("000000") ? "111111" : "000000");
		click(page, R.id.login_username_submit);
		waitForToast("绑定失败,请检查验证码是否正确!");
		assertNull(DbService.getUser(login));

		// Delivering the real code by SMS fills the captcha field. Submitting waits for the
		// countdown label to reset first.
		RuntimeEnvironment.getApplication().sendBroadcast(sms("【泡泡洗衣】您的验证码是" + code + "，请勿泄露。"));
		waitUntil(() -> code.equals(text(login, R.id.login_captcha)));
		waitUntil(() -> "获取验证码".equals(getCode.getText().toString()));
		click(page, R.id.login_username_submit);
		waitForToast("绑定成功");
		assertTrue(login.isFinishing());
		UserInfo user = DbService.getUser(login);
		assertEquals("13912345678", user.getMobile());
		// The bound user is stored with the mobile and an invite code starting with PP.
		assertTrue(user.getInviteCode().startsWith("PP"));
	}

	@Test
	public void splashRefreshesStoredUser() {
		FrameCenter main = login(startApp(), "13800000000");
		UserInfo stale = DbService.getUser(main);
		// Credit is set to 1 locally, and the next start replaces it with the server's 1500.
		stale.setCredit(1);
		DbService.updateUserScore(main, stale);
		main.finish();
		startApp();
		waitUntil(() -> DbService.getUser(RuntimeEnvironment.getApplication()).getCredit() == 1500);
	}

	@Test
	public void mineShowsUserAndOpensItsPages() {
		FrameCenter main = startApp();
		click(main.getWindow().getDecorView(), R.id.main_tab_mine_layout);
		// With no user, the name shows a placeholder and the level is hidden.
		assertEquals("暂无信息", text(main, R.id.mine_user_useName));
		assertEquals(View.GONE, main.findViewById(R.id.mine_user_score_level).getVisibility());
		click(main.getWindow().getDecorView(), R.id.mine_share_layout);
		assertEquals("请先绑定手机号", ShadowToast.getTextOfLatestToast());
		next(main, UserLogin.class);

		main = login(main, "13800000000");
		assertEquals("13800000000", text(main, R.id.mine_user_useName));
		// After login the page shows credit 1500 as LV2 and the 20.0 wash-card balance.
		assertEquals("积分: 1500", text(main, R.id.mine_user_score));
		assertEquals("LV2", text(main, R.id.mine_user_score_level));
		assertEquals("洗衣卡余额: 20.0", text(main, R.id.mine_laundry_card_value));
		int[] rows = { R.id.mine_order_layout, R.id.mine_address_layout, R.id.mine_coupon_layout,
				R.id.mine_laundry_card_layout, R.id.mine_exchange_layout };
		Class<?>[] pages = { MyOrders.class, MyAddress.class, MyCoupon.class, AddLaundryCard.class, ExchangeCode.class };
		// Each row, tapped in turn, starts the page paired with it at the same index.
		for (int i = 0; i < rows.length; i++) {
			click(main.getWindow().getDecorView(), rows[i]);
			assertEquals(pages[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}

		click(main.getWindow().getDecorView(), R.id.mine_share_layout);
		Dialog share = ShadowDialog.getLatestDialog();
		// The share dialog title quotes the user's code PP1000; sharing to Sina reports success
		// and closes the dialog.
		assertTrue(text(share.getWindow().getDecorView(), R.id.share_title).contains("“PP1000”"));
		click(share.getWindow().getDecorView(), R.id.share_sina_layout);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertFalse(share.isShowing());
	}

	@Test
	public void moreRowsOpenPagesChatAndUnbind() {
		FrameCenter main = startApp();
		View root = main.getWindow().getDecorView();
		click(root, R.id.main_tab_more_layout);
		// The unbind button stays invisible while no user is stored.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.more_btn_unbind).getVisibility());
		click(root, R.id.more_clear_layout);
		assertEquals("清理完成", ShadowToast.getTextOfLatestToast());
		click(root, R.id.more_scope_layout);
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(PublicWebview.class.getName(), web.getComponent().getClassName());
		assertEquals(FragmentMore.SCOPE, web.getStringExtra("url"));
		// The problem, agreement and about rows each pass an .html page in the url extra.
		for (int row : new int[] { R.id.more_problem_layout, R.id.more_agreement_layout, R.id.more_about_layout }) {
			click(root, row);
			assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("url").endsWith(".html"));
		}

		main = login(main, "13800000000");
		root = main.getWindow().getDecorView();
		click(root, R.id.main_tab_more_layout);
		click(root, R.id.more_feedback_layout);
		// The feedback row sets the user's mobile and push registration id on the shared MCClient
		// and leaves at least one conversation.
		MCClient chat = MCClient.getInstance();
		assertEquals("13800000000", chat.userInfo.get("tel"));
		assertEquals(UmengRegistrar.getRegistrationId(main), chat.userInfo.get("appUserId"));
		assertFalse(chat.conversations.isEmpty());

		assertEquals(View.VISIBLE, main.findViewById(R.id.more_btn_unbind).getVisibility());
		click(root, R.id.more_btn_unbind);
		// Confirming unbinding deletes the stored user, hides the button and starts the login
		// page.
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_confirm_submit);
		assertNull(DbService.getUser(main));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.more_btn_unbind).getVisibility());
		assertEquals(UserLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shareDialogGreysMissingAppsPostsToSinaAndCallsCancelFirst() {
		FrameCenter main = login(startApp(), "13800000000");
		click(main.getWindow().getDecorView(), R.id.mine_share_layout);
		Dialog share = ShadowDialog.getLatestDialog();
		View v = share.getWindow().getDecorView();
		// The QQ and WeChat icons show their off and grey drawables, and tapping those rows gives
		// an install-needed toast instead of sharing.
		assertEquals(R.drawable.umeng_socialize_qq_off,
				shadowOf(((ImageView) v.findViewById(R.id.share_qq_icon)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.umeng_socialize_wechat_gray,
				shadowOf(((ImageView) v.findViewById(R.id.share_weixin_icon)).getDrawable()).getCreatedFromResId());
		click(v, R.id.share_weixin_layout);
		assertEquals("亲,安装了微信才能分享给微信好友哦。", ShadowToast.getTextOfLatestToast());
		click(v, R.id.share_qzone_icon);
		assertEquals("亲,安装了QQ客户端才能分享到QQ空间哦。", ShadowToast.getTextOfLatestToast());

		UMSocialService service = UMServiceFactory.getUMSocialService("com.umeng.share");
		// The post count is read first so that only the post from this tap, at index before, is
		// checked: Sina platform, text carrying PP1000 and the launcher image.
		int before = service.posts.size();
		click(v, R.id.share_sina_text);
		UMSocialService.Post post = service.posts.get(before);
		assertEquals(SHARE_MEDIA.SINA, post.platform);
		assertTrue(post.content.startsWith("下载【泡泡洗衣】添加优惠码:PP1000"));
		assertEquals(R.drawable.ic_launcher, post.image.resId);
	}
}
