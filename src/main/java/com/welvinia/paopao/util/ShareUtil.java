/*
 * Configures the Umeng social-share controller used for the app's share panel. getInstance keeps
 * one ShareUtil, whose controller is created in the constructor. init must run before the
 * controller from getController is used. It fills the same text, launcher icon and target link
 * into the generic content and into the QQ, QZone, WeChat and WeChat-moments content. It then
 * removes from the panel any platform whose client app checkAPP reports as not installed.
 */
package com.welvinia.paopao.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.welvinia.paopao.R;

public class ShareUtil {
	private static ShareUtil shareUtil;
	private final String WEBSITE = "http://www.laundry.example";// 分享目标网址（点击分享内容会跳转到目标网址）
	/**
	 * One controller per instance, obtained with a fixed descriptor key; repeated init calls
	 * reconfigure this same controller.
	 */
	final UMSocialService mController;
	
	public static ShareUtil getInstance(){
		if(null == shareUtil){
			shareUtil = new ShareUtil(); 
		}
		return shareUtil;
	}
	
	public ShareUtil(){
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	}
	
	public void init(Context context, String content){
		// 分享配置
		
		// QQ 设置
		QQShareContent qq = new QQShareContent();
		qq.setShareContent(content);
		qq.setShareMedia(new UMImage(context,R.drawable.ic_launcher));
		qq.setTargetUrl(WEBSITE);
		
		// 空间设置
		QZoneShareContent qZone = new QZoneShareContent();
		qZone.setShareContent(content);
		qZone.setShareMedia(new UMImage(context,R.drawable.ic_launcher));
		qZone.setTargetUrl(WEBSITE);
		
		// 微信 设置
		WeiXinShareContent weixin = new WeiXinShareContent();
		weixin.setShareContent(content);
		weixin.setShareMedia(new UMImage(context,R.drawable.ic_launcher));
		weixin.setTargetUrl(WEBSITE);
		
		// 微信朋友圈
		CircleShareContent circle = new CircleShareContent();
		circle.setShareContent(content);
		circle.setShareMedia(new UMImage(context,R.drawable.ic_launcher));
		circle.setTargetUrl(WEBSITE);
		
		mController.setShareContent(content);
		mController.setShareMedia(new UMImage(context,R.drawable.ic_launcher));
		mController.setShareMedia(qq);
		mController.setShareMedia(qZone);
		mController.setShareMedia(weixin);
		mController.setShareMedia(circle);
		
		//设置新浪SSO handler
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		// The TENCENT platform is removed on every call, whatever is installed.
		mController.getConfig().removePlatform( SHARE_MEDIA.TENCENT);
		
		boolean qqIsInstalled = checkAPP(context, "com.tencent.mobileqq");
		Log.i("PaoPao", "检测是否安装了QQ:" + qqIsInstalled);
		// QQ and QZone both depend on the QQ client package, so both leave the panel when it is
		// missing; the WeChat check below does the same for chat and moments.
		if(!qqIsInstalled){
			mController.getConfig().removePlatform( SHARE_MEDIA.QQ);
			mController.getConfig().removePlatform( SHARE_MEDIA.QZONE);
		}
		
		boolean wxIsInstalled = checkAPP(context, "com.tencent.mm");
		Log.i("PaoPao", "检测是否安装了微信:" + wxIsInstalled);
		if(!wxIsInstalled){
			mController.getConfig().removePlatform( SHARE_MEDIA.WEIXIN);
			mController.getConfig().removePlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
		}
		//关闭授权时toast的显示
		mController.getConfig().closeToast();
	}

	/**
	 * 检测应用是否已安装
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static boolean checkAPP(Context context, String packageName){ 
		// A null or empty package name counts as not installed, without consulting the
		// PackageManager.
		if (packageName == null || "".equals(packageName)){
			return false; 
		}
		
		try { 
			// getApplicationInfo throws NameNotFoundException for a package that is not installed,
			// and this is mapped to false; flags 0 requests no extra metadata.
			context.getPackageManager().getApplicationInfo(packageName, 0); 
		} catch (PackageManager.NameNotFoundException e1) { 
			return false; 
		} 
		return true; 
	} 
	
	public UMSocialService getController(){
		return mController;
	}
}
