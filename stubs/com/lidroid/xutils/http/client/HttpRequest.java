/* Stand-in for xUtils 2's HttpRequest (xUtils is not served): only its method names are used. */
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		GET, POST
	}
}
