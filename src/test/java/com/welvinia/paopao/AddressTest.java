/*
 * Drives the address pages end to end. It logs in, opens the address list from the Mine tab and
 * walks the add form's checks in order. It then covers the list reloaded from the server, choosing
 * the address in use, editing, deleting and the cap on additions. Pages opened over the list are
 * built from the intent the previous page started, and the list page is paused and resumed on its
 * kept controller to act as a return to it.
 */
package com.welvinia.paopao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.welvinia.paopao.model.UserAddressInfo;
import com.welvinia.paopao.service.DbService;
import com.welvinia.paopao.ui.AddAddress;
import com.welvinia.paopao.ui.FrameCenter;
import com.welvinia.paopao.ui.MyAddress;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class AddressTest extends AppTest {

	/**
	 * Kept so backToAddresses can pause and resume the same list page rather than build a new one.
	 */
	private ActivityController<MyAddress> addresses;

	private MyAddress openAddresses(FrameCenter main) {
		click(main.getWindow().getDecorView(), R.id.main_tab_mine_layout);
		click(main.getWindow().getDecorView(), R.id.mine_address_layout);
		addresses = Robolectric.buildActivity(MyAddress.class, shadowOf(main).getNextStartedActivity()).setup();
		return addresses.get();
	}

	private MyAddress backToAddresses() {
		addresses.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		return addresses.get();
	}

	private static void choose(AddAddress form, int spinnerId, int position) {
		Spinner spinner = form.findViewById(spinnerId);
		// Spinner items arrive from the server on another thread, so the wait lets the adapter
		// grow beyond position before selecting; idling the looper then runs the selection
		// handler.
		waitUntil(() -> spinner.getAdapter().getCount() > position);
		spinner.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fills in the form and submits it: district 1, community 1. */
	private static void fill(AddAddress form, String name, String address) {
		type(form, R.id.add_address_recipient, name);
		type(form, R.id.add_address_phone, "13700000000");
		choose(form, R.id.add_address_prefectures, 1);
		choose(form, R.id.add_address_community, 1);
		type(form, R.id.add_address_specific, address);
		click(form.getWindow().getDecorView(), R.id.add_address_submit);
	}

	private static String row(ListView list, int position, int id) {
		// position is a child index among the laid-out rows, which matches the list position only
		// while the list is at its top.
		return text(list.getChildAt(position), id);
	}

	@Test
	public void formChecksEachFieldAndAddsTheAddressInUse() {
		MyAddress page = openAddresses(login(startApp(), "13800000000"));
		waitForToast("暂无地址信息");
		click(page.getWindow().getDecorView(), R.id.my_address_add_layout);
		AddAddress form = next(page, AddAddress.class);
		assertEquals("添加收货信息", text(form, R.id.style_title_txt));
		// The phone field starts filled with the logged-in number.
		assertEquals("13800000000", text(form, R.id.add_address_phone));
		View v = form.getWindow().getDecorView();
		click(v, R.id.add_address_submit);
		// Each failing submit reports one problem, so the fields are filled one at a time in the
		// order the form checks them.
		assertEquals("收件人不能为空", ShadowToast.getTextOfLatestToast());
		type(form, R.id.add_address_recipient, "张三");
		type(form, R.id.add_address_phone, "123");
		click(v, R.id.add_address_submit);
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		type(form, R.id.add_address_phone, "13700000000");
		click(v, R.id.add_address_submit);
		assertEquals("请选择区域", ShadowToast.getTextOfLatestToast());
		choose(form, R.id.add_address_prefectures, 2);
		Spinner communities = form.findViewById(R.id.add_address_community);
		waitUntil(() -> communities.getAdapter().getCount() == 2);
		assertEquals("月坛小区", communities.getAdapter().getItem(1));
		choose(form, R.id.add_address_community, 1);
		// the next district's communities fail to load: the community picked before goes too
		server.setDown(true);
		choose(form, R.id.add_address_prefectures, 1);
		waitForToast("很抱歉,加载失败");
		server.setDown(false);
		click(v, R.id.add_address_submit);
		assertEquals("地址不能为空", ShadowToast.getTextOfLatestToast());
		type(form, R.id.add_address_specific, "1号楼101");
		click(v, R.id.add_address_submit);
		waitForToast("添加成功");
		assertTrue(form.isFinishing());
		UserAddressInfo used = DbService.getUsedAddress(form);
		assertEquals("张三", used.getContactsName());
		// The failed load dropped the chosen community, so the saved community is empty while
		// district 1 is stored as 东城区.
		assertEquals("东城区", used.getDistrictName());
		assertEquals("", used.getCommunityName());

		page = backToAddresses();
		ListView list = page.findViewById(R.id.my_address_listview);
		assertEquals(1, list.getChildCount());
		// The row joins district, community and detail address; with the empty community that
		// gives 东城区1号楼101.
		assertEquals("东城区1号楼101", row(list, 0, R.id.address_item_adress));
	}

	@Test
	public void listComesFromServerSelectsOneEditsDeletesAndStopsAtFive() {
		FrameCenter main = login(startApp(), "13800000000");
		MyAddress page = openAddresses(main);
		for (String name : new String[] { "甲", "乙" }) {
			click(page.getWindow().getDecorView(), R.id.my_address_add_layout);
			AddAddress form = next(page, AddAddress.class);
			fill(form, name, name + "街1号");
			// Waiting for the form to finish makes each add complete before the next form opens.
			waitUntil(form::isFinishing);
		}
		// kept addresses gone: the list is loaded from the server and kept again
		for (UserAddressInfo a : DbService.getAllUserAddress(page))
			DbService.deleteUserAddressById(page, a.getPid());
		page = backToAddresses();
		ListView list = page.findViewById(R.id.my_address_listview);
		// Two rows after the local copies were removed show the list came from the server; the
		// next assertion shows it was stored locally again.
		waitUntil(() -> list.getChildCount() == 2);
		assertEquals(2, DbService.getAllUserAddress(page).size());

		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("甲", DbService.getUsedAddress(page).getContactsName());
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertEquals("乙", DbService.getUsedAddress(page).getContactsName());
		int inUse = 0;
		for (UserAddressInfo a : DbService.getAllUserAddress(page))
			inUse += a.getSelected();
		// Summing the selected flags checks that picking 乙 cleared 甲, leaving exactly one address
		// in use.
		assertEquals(1, inUse);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.address_item_selected).getVisibility());

		longPress(list, 0);
		// The long press opens the dialog without changing the address in use.
		assertEquals("乙", DbService.getUsedAddress(page).getContactsName());
		// In this dialog the cancel-id button is the one that leads to the edit form.
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_confirm_cancel);
		AddAddress form = next(page, AddAddress.class);
		assertEquals("修改收货信息", text(form, R.id.style_title_txt));
		assertEquals("甲", text(form, R.id.add_address_recipient));
		fill(form, "丙", "丙路2号");
		waitForToast("修改成功");
		page = backToAddresses();
		waitUntil(() -> list.getChildCount() == 2);
		// After the reload the edited row may be first or second, so either is accepted.
		assertTrue(row(list, 0, R.id.address_item_name).equals("丙") || row(list, 1, R.id.address_item_name).equals("丙"));

		longPress(list, 0);
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_confirm_submit);
		waitForToast("删除成功");
		assertEquals(1, DbService.getAllUserAddress(page).size());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getChildCount());

		List<UserAddressInfo> more = new ArrayList<UserAddressInfo>();
		for (int i = 0; i < 4; i++) {
			UserAddressInfo a = new UserAddressInfo();
			// Four local addresses, each with its own pid, bring the count to five with the one
			// left.
			a.setPid("90" + i);
			a.setContactsName("第" + i);
			more.add(a);
		}
		DbService.saveUserAddress(page, more);
		page = backToAddresses();
		click(page.getWindow().getDecorView(), R.id.my_address_add_layout);
		// At five, the add button shows the limit toast instead of opening the form.
		assertEquals("亲，最多只能添加5条地址哦", ShadowToast.getTextOfLatestToast());
	}
}
