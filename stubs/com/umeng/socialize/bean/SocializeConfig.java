/* Stand-in for Umeng share's SocializeConfig: which platforms stay offered. */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.SinaSsoHandler;

import java.util.EnumSet;
import java.util.Set;

public class SocializeConfig {
	private final Set<SHARE_MEDIA> removed = EnumSet.noneOf(SHARE_MEDIA.class);

	/**
	 * Drops the handler, which Umeng's config registers for Sina sign-on.
	 */
	public void setSsoHandler(SinaSsoHandler handler) {
	}

	public void removePlatform(SHARE_MEDIA... platforms) {
		for (SHARE_MEDIA p : platforms)
			removed.add(p);
	}

	public void closeToast() {
	}

	public boolean isRemoved(SHARE_MEDIA platform) {
		return removed.contains(platform);
	}
}
