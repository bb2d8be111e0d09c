/* Stand-in for Umeng share's QZoneShareContent: the content for QZONE. */
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;


public class QZoneShareContent extends BaseShareContent {
	public QZoneShareContent() {
		super(SHARE_MEDIA.QZONE);
	}
}
