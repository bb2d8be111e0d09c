/* Stand-in for Umeng share's UMImage: an image resource to post. */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage extends UMediaObject {
	public final int resId;

	public UMImage(Context context, int resId) {
		this.resId = resId;
	}
}
