/*
 * Share panel that sends a fixed promotional message to one of five social platforms through the
 * Umeng social service. init inflates the layout and injects the annotated views. It records
 * whether the QQ and Weixin apps are present and greys their icons if not, then routes every tap
 * to onClick. onClick checks those install flags and calls shareContent, which builds content for
 * the chosen platform on the shared controller and posts it with the caller's listener. The
 * install check has to run in init before any tap, because both flags start out false.
 */
package com.welvinia.paopao.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.welvinia.paopao.R;
import com.welvinia.paopao.util.ShareUtil;
import com.welvinia.paopao.util.Utils;

public class MyShareDialog extends Dialog implements View.OnClickListener {
	/**
	 * The views below stay null until ViewUtils.inject runs in init. Each platform has a row
	 * layout, an icon and a label, and all three share one click handler.
	 */
	@ViewInject(R.id.share_btn_close)
	private ImageView btnClose;

	@ViewInject(R.id.share_weixin_layout)
	private RelativeLayout weixinLayout;

	@ViewInject(R.id.share_wxcircle_layout)
	private RelativeLayout wxcircleLayout;

	@ViewInject(R.id.share_sina_layout)
	private RelativeLayout sinaLayout;

	@ViewInject(R.id.share_qq_layout)
	private RelativeLayout qqLayout;

	@ViewInject(R.id.share_qzone_layout)
	private RelativeLayout qzoneLayout;

	@ViewInject(R.id.share_weixin_icon)
	private ImageView weixinIcon;

	@ViewInject(R.id.share_wxcircle_icon)
	private ImageView wxcircleIcon;

	@ViewInject(R.id.share_sina_icon)
	private ImageView sinaIcon;

	@ViewInject(R.id.share_qq_icon)
	private ImageView qqIcon;

	@ViewInject(R.id.share_qzone_icon)
	private ImageView qzoneIcon;

	@ViewInject(R.id.share_weixin_text)
	private TextView weixinText;

	@ViewInject(R.id.share_wxcircle_text)
	private TextView wxcircleText;

	@ViewInject(R.id.share_sina_text)
	private TextView sinaText;

	@ViewInject(R.id.share_qq_text)
	private TextView qqText;

	@ViewInject(R.id.share_qzone_text)
	private TextView qzoneText;

	/**
	 * Header text is replaced by mTitle only when mTitle is non-null and non-empty; otherwise the
	 * layout's own text stays.
	 */
	@ViewInject(R.id.share_title)
	private TextView share_title;

	private Context context;

	private String mTitle;

	/**
	 * Message body used by every platform; for WEIXIN_CIRCLE it becomes the title instead.
	 */
	private String mContent;

	/**
	 * Target link attached to the WEIXIN, WEIXIN_CIRCLE, QQ and QZONE content; SINA gets its links
	 * inside the text instead.
	 */
	private final String WEBSITE = "http://wap.koudaitong.com/v2/showcase/mpnews?alias=ca734z45&spm=m1418377211321348629107780.click";

	private final String PUBLIC_TITLE = "要洗衣，用泡泡";

	private final String PUBLIC_CONTENT = "在线洗衣，让您有更多时间陪伴家人,专注事业,思考人生。";

	/**
	 * Controls both back-key cancel and outside-touch cancel; the close button dismisses either
	 * way.
	 */
	private boolean isCanCancel;

	private SocializeListeners.SnsPostListener mSnsListener;

	/**
	 * Controller looked up by a fixed descriptor; shareContent sets its media and config before
	 * each post.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	/**
	 * Filled once in init. These flags decide whether a tap shares or shows an install hint, and
	 * QZONE depends on the QQ flag.
	 */
	private boolean isQQInstall;

	private boolean isWeixinInstall;

	private CancelCallback cancelCallback;

	/**
	 * snsListener receives the post result from postShare; title only changes the dialog header,
	 * not the shared content.
	 */
	public MyShareDialog(Context context, String title, String content,
			boolean isCanCancel, SocializeListeners.SnsPostListener snsListener) {
		super(context, R.style.alertDialog);
		this.context = context;
		mTitle = title;
		mContent = content;
		this.isCanCancel = isCanCancel;
		mSnsListener = snsListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		this.setCanceledOnTouchOutside(isCanCancel);
		this.setCancelable(isCanCancel);
		View view = LayoutInflater.from(context).inflate(
				R.layout.platform_share, null);
		// Injection must come before any field access below, or the views would be null.
		ViewUtils.inject(this, view);
		if (mTitle != null && !mTitle.equals("")) {
			share_title.setText(mTitle);
		}
		// Runs before the listeners are set, so the install flags are ready for the first tap.
		checkQQAndWeixinIsInstall();
		weixinLayout.setOnClickListener(this);
		weixinIcon.setOnClickListener(this);
		weixinText.setOnClickListener(this);
		wxcircleLayout.setOnClickListener(this);
		wxcircleIcon.setOnClickListener(this);
		wxcircleText.setOnClickListener(this);
		sinaLayout.setOnClickListener(this);
		sinaIcon.setOnClickListener(this);
		sinaText.setOnClickListener(this);
		qqLayout.setOnClickListener(this);
		qqIcon.setOnClickListener(this);
		qqText.setOnClickListener(this);
		qzoneLayout.setOnClickListener(this);
		qzoneIcon.setOnClickListener(this);
		qzoneText.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		setContentView(view);
	}

	/**
	 * 设置分享的内容
	 */
	public void shareContent(SHARE_MEDIA share_media) {
		// Each branch builds content for one platform. Any other value skips content setup and
		// still reaches postShare.
		if (SHARE_MEDIA.WEIXIN == share_media) {
			WeiXinShareContent weixinContent = new WeiXinShareContent();
			weixinContent.setTitle(PUBLIC_TITLE);
			weixinContent.setShareContent(mContent);
			weixinContent.setShareMedia(new UMImage(context,
					R.drawable.ic_launcher));
			weixinContent.setTargetUrl(WEBSITE);
			mController.setShareMedia(weixinContent);
		} else if (SHARE_MEDIA.WEIXIN_CIRCLE == share_media) {
			// Unlike the other branches, the circle card uses mContent as its title and the fixed
			// slogan as its body.
			CircleShareContent circleMedia = new CircleShareContent();
			circleMedia.setTitle(mContent);
			circleMedia.setShareContent(PUBLIC_CONTENT);
			circleMedia.setShareMedia(new UMImage(context,
					R.drawable.ic_launcher));
			circleMedia.setTargetUrl(WEBSITE);
			mController.setShareMedia(circleMedia);
		} else if (SHARE_MEDIA.QQ == share_media) {
			QQShareContent qqShareContent = new QQShareContent();
			qqShareContent.setTitle(PUBLIC_TITLE);
			qqShareContent.setShareContent(mContent);
			qqShareContent.setShareMedia(new UMImage(context,
					R.drawable.ic_launcher));
			qqShareContent.setTargetUrl(WEBSITE);
			mController.setShareMedia(qqShareContent);
		} else if (SHARE_MEDIA.QZONE == share_media) {
			QZoneShareContent qZoneShareContent = new QZoneShareContent();
			qZoneShareContent.setTitle(PUBLIC_TITLE);
			qZoneShareContent.setShareContent(mContent);
			qZoneShareContent.setShareMedia(new UMImage(context,
					R.drawable.ic_launcher));
			qZoneShareContent.setTargetUrl(WEBSITE);
			mController.setShareMedia(qZoneShareContent);
		} else if (SHARE_MEDIA.SINA == share_media) {
			// SINA takes plain text with download links appended, plus the launcher icon, and a
			// SinaSsoHandler set on the controller config.
			mController
					.setShareContent(mContent
							+ "  android下载地址：http://www.download.example/app_download/app.apk，ios下载地址：https://itunes.apple.com/us/app/pao-pao-xi-yi/id919127631?l=zh&ls=1&mt=8");
			mController.setShareMedia(new UMImage(context,
					R.drawable.ic_launcher));
			mController.getConfig().setSsoHandler(new SinaSsoHandler());
		}
		// Both steps run after every branch: the SDK's own toasts are turned off and the outcome
		// is delivered to mSnsListener.
		mController.getConfig().closeToast();
		mController.postShare(context, share_media, mSnsListener);
	}

	/**
	 * 判断QQ和微信是否安装，未安装的显示灰色logo
	 */
	private void checkQQAndWeixinIsInstall() {
		// Package names are checked through ShareUtil.checkAPP. QZONE shares the QQ result and
		// WEIXIN_CIRCLE the Weixin one, so each flag governs two entries.
		isQQInstall = ShareUtil.checkAPP(context, "com.tencent.mobileqq");
		isWeixinInstall = ShareUtil.checkAPP(context, "com.tencent.mm");

		if (!isQQInstall) {
			qqIcon.setImageResource(R.drawable.umeng_socialize_qq_off);
			qzoneIcon.setImageResource(R.drawable.umeng_socialize_qzone_off);
		}

		if (!isWeixinInstall) {
			weixinIcon.setImageResource(R.drawable.umeng_socialize_wechat_gray);
			wxcircleIcon
					.setImageResource(R.drawable.umeng_socialize_wxcircle_gray);
		}
	}

	@Override
	public void onClick(View v) {
		// The layout, icon and text ids of a platform fall through to one case, so a tap anywhere
		// on its row behaves the same.
		switch (v.getId()) {
			case R.id.share_weixin_layout:
			case R.id.share_weixin_icon:
			case R.id.share_weixin_text:
				if (isWeixinInstall) {
					shareContent(SHARE_MEDIA.WEIXIN);
				} else {
					// When the app is missing, no share is attempted; a short toast built from
					// three pieces names the app to install.
					Utils.showToast(context, "亲,安装了", "微信", "才能分享给微信好友哦。", Toast.LENGTH_SHORT);
				}
				break;
			case R.id.share_wxcircle_layout:
			case R.id.share_wxcircle_icon:
			case R.id.share_wxcircle_text:
				if (isWeixinInstall) {
					shareContent(SHARE_MEDIA.WEIXIN_CIRCLE);
				} else {
					Utils.showToast(context, "亲,安装了", "微信", "才能分享到朋友圈哦。", Toast.LENGTH_SHORT);
				}
				break;
			case R.id.share_sina_layout:
			case R.id.share_sina_icon:
			case R.id.share_sina_text:
				// SINA is not gated on an install check.
				shareContent(SHARE_MEDIA.SINA);
				break;
			case R.id.share_qq_layout:
			case R.id.share_qq_icon:
			case R.id.share_qq_text:
				if (isQQInstall) {
					shareContent(SHARE_MEDIA.QQ);
				} else {
					Utils.showToast(context, "亲,安装了", "QQ客户端", "才能分享给QQ好友哦。", Toast.LENGTH_SHORT);
				}
				break;
			case R.id.share_qzone_layout:
			case R.id.share_qzone_icon:
			case R.id.share_qzone_text:
				if (isQQInstall) {
					shareContent(SHARE_MEDIA.QZONE);
				} else {
					Utils.showToast(context, "亲,安装了", "QQ客户端", "才能分享到QQ空间哦。", Toast.LENGTH_SHORT);
				}
				break;
			case R.id.share_btn_close:
				// The callback runs before dismiss and only for the close button; back-key or
				// outside-touch cancels do not call it.
				if (cancelCallback != null) {
					cancelCallback.cancelClick();
				}
				MyShareDialog.this.dismiss();
				break;
		}
	}

	/**
	 * May be set at any time; null turns off the close notification.
	 */
	public void setCancelCallback(CancelCallback cancelCallback) {
		this.cancelCallback = cancelCallback;
	}

	public interface CancelCallback {
		public void cancelClick();
	}
}
