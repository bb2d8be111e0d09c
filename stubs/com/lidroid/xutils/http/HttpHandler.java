/* Stand-in for xUtils 2's HttpHandler (xUtils is not served): the handle of a running download. */
package com.lidroid.xutils.http;

public class HttpHandler<T> {
	private volatile boolean cancelled;

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
