/*
 * Checks the server for a newer app version and, if there is one, leads the user through download
 * and install. checkVersion fetches the version record and compares it segment by segment with the
 * installed version. When the server version is newer, it stores the record in mVersion and shows
 * the update dialog. updateListener then swaps in a progress dialog and calls download, whose
 * success callback calls installApk. For a forced update, cancelling the download exits the app.
 */
package com.welvinia.paopao.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.welvinia.paopao.R;
import com.welvinia.paopao.model.VersionInfo;
import com.welvinia.paopao.view.MyDownloadDialog;
import com.welvinia.paopao.view.MyVersionUpdateDialog;

import java.io.File;
import java.util.Arrays;

public class VersionUpdateUtil {
	private Activity mActivity;
	private String mFilePath;
	private String mFileName;
	private HttpHandler<File> mHandler;
	private VersionInfo mVersion;
	private MyVersionUpdateDialog updateDialog;
	private MyDownloadDialog downloadDialog;
	/**
	 * Controls the "already latest" and request-failure toasts in checkVersion; a download failure
	 * shows its toast regardless of this flag.
	 */
	private boolean isShowHint;//false不显示toast提示
	private View.OnClickListener updateListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String cancel = "";
			if("Y".equals(mVersion.getForceUpdate())){//是否强制更新
				cancel = "退出";
			}else{
				cancel = "取消下载";
			}
			updateDialog.dismiss();
			downloadDialog = new MyDownloadDialog(mActivity, cancel, cancelListener);
			downloadDialog.show();
			//执行下载apk
			download(mVersion.getDownloadUrl());
		}
	};
	/**
	 * mHandler is set only once download has started, so a cancel during the download stops the
	 * transfer and closes the progress dialog; with a forced update the app then exits either way.
	 */
	private View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(null != mHandler){
				mHandler.cancel();
				downloadDialog.dismiss();
			}
			
			if("Y".equals(mVersion.getForceUpdate())){//是否强制更新
				Utils.exit();
			}
		}
	};
	
	public VersionUpdateUtil(Activity activity, boolean isShowHint){
		mActivity = activity;
		this.isShowHint = isShowHint;
		// download joins this directory and the file name by plain concatenation, while installApk
		// uses new File(dir, name), so the resource must end with a path separator for both to
		// name the same file.
		mFilePath = activity.getString(R.string._sdcard_paopao_cache_);
	}
	
	/**
	 * 检测版本
	 */
	public void checkVersion(){
		HttpUtilsImpl http = new HttpUtilsImpl();
		http.sendGet(Constant.CHECK_VERSION, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i("PaoPao", "获取版本更新失败！！！");
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				String result = response.result;
				Log.i("PaoPao", "版本更新返回>>" + result);
				boolean isSuccess = DataUtil.checkIsSuccess(result);
				// An update needs data.flag equal to "Y" and a parsable appVersion object. Any
				// other outcome shows a failure toast only when isShowHint is set, and a network
				// failure only logs.
				if(isSuccess){
					String json = DataUtil.getData(result, "appVersion");
					VersionInfo version = JSONObject.parseObject(json, VersionInfo.class);
					if(null != version){
						//获取当前版本号
						String currentVersion = Utils.getVersion(mActivity);
						//区分升级版本 逐段比较
						if (compareVersion(version.getVersion(), currentVersion) > 0) {
							mVersion = version;
							// For server version "1.3.2" the file is paopao_1.3.2.apk, so each
							// version downloads to its own file.
							mFileName = "paopao_" + version.getVersion() + ".apk";
							showUpdateDialog();
						} else {
							if (isShowHint)
								Utils.showToast(mActivity, "已是", "最新", "版本", Toast.LENGTH_SHORT);
						}
					}else{
						if (isShowHint) 
							Utils.showToast(mActivity, "请求", "失败", "", Toast.LENGTH_SHORT);
					}
				}else{
					if (isShowHint) 
						Utils.showToast(mActivity, "请求", "失败", "", Toast.LENGTH_SHORT);
				}
			}
		});
	}
	
	
	/** 按点分隔的各段数字依次比较，缺少的段按0计，如1.10大于1.9.5 */
	private static int compareVersion(String one, String two) {
		String[] a = one.split("\\."), b = two.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			// Missing segments count as 0, so "2.0" against "2" gives 0 at both indexes and the
			// two are equal; only a positive result opens the update dialog.
			int diff = (i < a.length ? Integer.parseInt(a[i]) : 0) - (i < b.length ? Integer.parseInt(b[i]) : 0);
			if (diff != 0)
				return diff;
		}
		return 0;
	}

	private void download(String downloadUrl) {
		Log.i("PaoPao", "版本更新地址>> " + downloadUrl);
		
		String target = mFilePath + mFileName;
		HttpUtils http = new HttpUtils();
		mHandler = http.download(downloadUrl,
				target, 
				new RequestCallBack<File>() {

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
					// Percentage of bytes received: for example, current 512 of total 2048 gives
					// 25.
					int value = (int) (current * 1.0 / total * 100);
					if (downloadDialog.isShowing()) {
						downloadDialog.refreshProgress(value);
					}
				}
				
				@Override
				public void onSuccess(ResponseInfo<File> response) {
					//执行安装操作
					installApk();
					//隐藏进度条
					if (null != downloadDialog && downloadDialog.isShowing()) {
						downloadDialog.dismiss();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					if (null != downloadDialog && downloadDialog.isShowing()) {
						downloadDialog.dismiss();
					}
					Utils.showToast(mActivity, "下载", "失败", "", Toast.LENGTH_SHORT);
				}
		});
	}
	
	
	private void installApk() {
		File apkfile = new File(mFilePath, mFileName);
		if (apkfile.exists()) {
			// A package that fails the signer check is deleted and reported as a failed download
			// instead of being offered for install.
			if (!hasSameSigner(apkfile)) {
				apkfile.delete();
				Utils.showToast(mActivity, "下载", "失败", "", Toast.LENGTH_SHORT);
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Hands the file to the system package installer by its MIME type, started as a new
			// task.
			intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mActivity.startActivity(intent);
		}
	}
	
	private boolean hasSameSigner(File apkfile) {
		PackageManager pm = mActivity.getPackageManager();
		String packageName = mActivity.getPackageName();
		PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// Rejects an archive that cannot be parsed, that belongs to another package, or that
		// carries no signatures.
		if (archive == null || !packageName.equals(archive.packageName)
				|| archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			// Arrays.equals compares element by element in order, so both packages must list the
			// same certificates in the same sequence.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * 版本更新对话框
	 */
	public void showUpdateDialog(){
		// Skips the dialog when the activity is already finishing, so no dialog is attached to an
		// activity that is closing.
		if(!mActivity.isFinishing()){
			updateDialog = new MyVersionUpdateDialog(mActivity, mVersion.getForceUpdate(),
					mVersion.getUpdateContent(), updateListener);
			updateDialog.show();	
		}
	}
}
