package com.welvinia.paopao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.welvinia.paopao.ui.FrameCenter;
import com.welvinia.paopao.util.ShareUtil;
import com.welvinia.paopao.view.MyAppointmentDateDialog;
import com.welvinia.paopao.view.MyDownloadDialog;
import com.welvinia.paopao.view.MyShareDialog;
import com.welvinia.paopao.view.MyVersionUpdateDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class UpdateCrashDialogShareTest extends AppTest {

	@Test
	public void newerVersionDownloadsAndRefusesAForeignApk() {
		server.publishVersion("1.0.1", "N");
		startApp();
		Dialog update = waitForDialog(MyVersionUpdateDialog.class);
		View v = update.getWindow().getDecorView();
		assertEquals("修复已知问题", text(v, R.id.dialog_version_update_description));
		assertEquals(View.GONE, v.findViewById(R.id.dialog_version_update_submit).getVisibility());
		click(v, R.id.dialog_version_update_confirm);
		Dialog download = waitForDialog(MyDownloadDialog.class);
		assertEquals("取消下载", text(download.getWindow().getDecorView(), R.id.dialog_download_cancel));
		waitForToast("下载失败");
		assertEquals(100, ((ProgressBar) download.findViewById(R.id.dialog_download_progress)).getProgress());
		assertFalse(download.isShowing());
		assertFalse(new File(RuntimeEnvironment.getApplication().getString(R.string._sdcard_paopao_cache_),
				"paopao_1.0.1.apk").exists());
	}

	@Test
	public void versionsCompareByParts() {
		server.publishVersion("1.1", "N");
		startApp();
		waitForDialog(MyVersionUpdateDialog.class);
	}

	@Test
	public void forcedUpdateExitsWhenTheDownloadIsCancelled() {
		server.publishVersion("1.1.0", "Y");
		FrameCenter main = startApp();
		Dialog update = waitForDialog(MyVersionUpdateDialog.class);
		View v = update.getWindow().getDecorView();
		assertEquals(View.GONE, v.findViewById(R.id.dialog_version_update_layout).getVisibility());
		click(v, R.id.dialog_version_update_submit);
		Dialog download = waitForDialog(MyDownloadDialog.class);
		assertEquals("退出", text(download.getWindow().getDecorView(), R.id.dialog_download_cancel));
		click(download.getWindow().getDecorView(), R.id.dialog_download_cancel);
		assertTrue(main.isFinishing());
	}

	@Test
	public void crashLeavesReportAndReachesPreviousHandler() throws Exception {
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> reached = new ArrayList<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> reached.add(e));
		try {
			FrameCenter main = startApp();
			RuntimeException boom = new RuntimeException("boom");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
			assertEquals(1, reached.size());
			File[] reports = main.getFilesDir().listFiles((dir, name) -> name.startsWith("crash-"));
			assertEquals(1, reports.length);
			String report = new String(java.nio.file.Files.readAllBytes(reports[0].toPath()), "UTF-8");
			assertTrue(report.contains("java.lang.RuntimeException: boom"));
			assertTrue(report.contains("version: 1.0.0"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(original);
		}
	}

	@Test
	public void appointmentDialogsOfferDaysAndHours() {
		Activity host = startApp();
		List<MyAppointmentDateDialog.DateInfo> picked = new ArrayList<MyAppointmentDateDialog.DateInfo>();
		new MyAppointmentDateDialog(host, picked::add).show();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog days = ShadowDialog.getLatestDialog();
		ListView dayList = days.findViewById(R.id.dialog_appointment_listview);
		Calendar now = Calendar.getInstance();
		boolean today = now.get(Calendar.HOUR_OF_DAY) < 20;
		assertEquals(today ? 3 : 2, dayList.getAdapter().getCount());
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		String tomorrowStr = new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime());
		int tomorrowRow = today ? 1 : 0;
		View row = dayList.getAdapter().getView(tomorrowRow, null, dayList);
		assertEquals(tomorrowStr, text(row, R.id.appointment_item_text));

		if (today) {
			dayList.getAdapter().getView(0, null, dayList).findViewById(R.id.appointment_item_text).performClick();
			ListView hours = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_appointment_listview);
			assertEquals(20 - now.get(Calendar.HOUR_OF_DAY), hours.getAdapter().getCount());
			ShadowDialog.getLatestDialog().dismiss();
		}
		row.findViewById(R.id.appointment_item_text).performClick();
		assertFalse(days.isShowing());
		ListView hours = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_appointment_listview);
		assertEquals(12, hours.getAdapter().getCount());
		View first = hours.getAdapter().getView(0, null, hours);
		assertEquals("9:00-10:00", text(first, R.id.appointment_item_text));
		first.findViewById(R.id.appointment_item_text).performClick();
		assertEquals(1, picked.size());
		assertEquals(tomorrowStr, picked.get(0).getDateStr());
		assertEquals("9:00-10:00", picked.get(0).getTime());
	}

	@SuppressWarnings("unchecked")
	private static void freshShareSdk() throws Exception {
		Field services = UMServiceFactory.class.getDeclaredField("SERVICES");
		services.setAccessible(true);
		((Map<String, UMSocialService>) services.get(null)).clear();
		Field util = ShareUtil.class.getDeclaredField("shareUtil");
		util.setAccessible(true);
		util.set(null, null);
	}

	@Test
	public void shareConfigKeepsAnInstalledAppForTheDialog() throws Exception {
		freshShareSdk();
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
		FrameCenter main = login(startApp(), "13800000000");

		UMSocialService service = ShareUtil.getInstance().getController();
		click(main.getWindow().getDecorView(), R.id.mine_share_layout);
		Dialog share = waitForDialog(MyShareDialog.class);
		int before = service.posts.size();
		click(share.getWindow().getDecorView(), R.id.share_qq_layout);
		UMSocialService.Post post = service.posts.get(before);
		assertEquals(SHARE_MEDIA.QQ, post.platform);
		assertEquals("要洗衣，用泡泡", post.title);
		assertTrue(post.content.contains("PP1000"));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}
}
