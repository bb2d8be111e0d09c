/* Stand-in for Umeng share's Sina sign-on handler: nothing to sign in to here. */
package com.umeng.socialize.sso;

public class SinaSsoHandler {
}
