/* Stand-in for Umeng share's media type: what UMSocialService.setShareMedia takes. */
package com.umeng.socialize.media;

public abstract class UMediaObject {
}
