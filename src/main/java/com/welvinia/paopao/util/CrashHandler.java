/*
 * On a crash, the single installed instance writes version, device, thread and stack trace to a
 * timestamped file in the app's files directory, then passes the exception on to the previously
 * installed handler, if there is one.
 */
package com.welvinia.paopao.util;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 未捕获异常处理：把错误报告写入应用文件目录，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null)
			instance = new CrashHandler();
		return instance;
	}

	public void init(Context context) {
		// init must run before any crash, because uncaughtException reads mContext; the
		// application context is kept rather than the caller's context.
		mContext = context.getApplicationContext();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping when this handler is already installed keeps a second init from saving it as
		// its own predecessor and delegating to itself forever.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
		// Names resolve to the second, so two crashes in the same second share one file, and
		// FileWriter truncates the earlier report.
		File report = new File(mContext.getFilesDir(), "crash-" + time + ".log");
		try (PrintWriter out = new PrintWriter(new FileWriter(report))) {
			out.println("version: " + Utils.getVersion(mContext));
			out.println("device: " + Build.MODEL + " / Android " + Build.VERSION.RELEASE);
			out.println("thread: " + thread.getName());
			ex.printStackTrace(out);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// With no earlier handler the method just returns after logging.
		if (mDefaultHandler != null)
			mDefaultHandler.uncaughtException(thread, ex);
	}
}
