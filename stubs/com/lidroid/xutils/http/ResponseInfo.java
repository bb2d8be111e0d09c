/* Stand-in for xUtils 2's ResponseInfo (xUtils is not served): what a finished request hands back. */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
