/*
 * Plain stand-in for Umeng share's UMSocialService: the social platforms can't be reached, so
 * postShare keeps what would be posted (in posts) and answers 200, or an error code for a platform
 * that the config removed.
 */
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class UMSocialService {
	public static final int ERROR_PLATFORM_REMOVED = 40000;

	/** What one post would have sent. */
	public static class Post {
		public final SHARE_MEDIA platform;
		public final String title;
		public final String content;
		public final UMImage image;
		public final String targetUrl;

		Post(SHARE_MEDIA platform, String title, String content, UMImage image, String targetUrl) {
			this.platform = platform;
			this.title = title;
			this.content = content;
			this.image = image;
			this.targetUrl = targetUrl;
		}
	}

	public final List<Post> posts = new ArrayList<Post>();
	private final SocializeEntity entity;
	private final SocializeConfig config = new SocializeConfig();
	private final Map<SHARE_MEDIA, BaseShareContent> platformContent = new EnumMap<SHARE_MEDIA, BaseShareContent>(
			SHARE_MEDIA.class);
	private String content;
	private UMImage image;

	UMSocialService() {
		entity = new SocializeEntity();
	}

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setShareMedia(UMediaObject media) {
		if (media instanceof BaseShareContent) {
			BaseShareContent c = (BaseShareContent) media;
			platformContent.put(c.getPlatform(), c);
		} else {
			// Media other than images, such as Umeng's video or music objects, fail this cast
			// here; Umeng accepts them.
			image = (UMImage) media;
		}
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		// Both callbacks run before this returns, on the caller's thread; Umeng's posts in the
		// background and calls onComplete once the post finishes.
		listener.onStart();
		if (config.isRemoved(platform)) {
			listener.onComplete(platform, ERROR_PLATFORM_REMOVED, entity);
			return;
		}
		BaseShareContent c = platformContent.get(platform);
		if (c != null)
			posts.add(new Post(platform, c.getTitle(), c.getShareContent(), c.getShareMedia(), c.getTargetUrl()));
		else
			posts.add(new Post(platform, null, content, image, null));
		listener.onComplete(platform, 200, entity);
	}
}
