/*
 * Thin wrapper over xUtils HttpUtils that creates a fresh HttpUtils for each request and can
 * attach the constructor's encoded parameter string; results arrive only through the caller's
 * RequestCallBack.
 */
package com.welvinia.paopao.util;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpUtilsImpl {
	/**
	 * Value sent under Constant.PARAMETERS_KEY; stays null when the no-argument constructor is
	 * used.
	 */
	private String params;
	
	public HttpUtilsImpl(){
		
	}
	
	public HttpUtilsImpl(String params){
		this.params = params;
	}
	
	/**
	 * post 方式
	 * @param webUrl
	 * @param callBack
	 */
	public void sendPost(String webUrl, RequestCallBack<?> callBack){
		RequestParams par = new RequestParams();
		// Even for POST, the data goes into the query string under a single key, not into a
		// request body.
		par.addQueryStringParameter(Constant.PARAMETERS_KEY, params);
		HttpUtils http = new HttpUtils();
		http.send(
				HttpRequest.HttpMethod.POST, 
				webUrl, 
				par,
				callBack);
	}
	
	/**
	 * get 方式
	 * @param webUrl
	 * @param callBack
	 */
	public void sendGet(String webUrl, RequestCallBack<?> callBack){
		HttpUtils http = new HttpUtils();
		// A cache expiry of 0 makes each GET reach the server instead of reusing an earlier cached
		// response.
		http.configCurrentHttpCacheExpiry(0);//不要缓存
		http.send(
				HttpRequest.HttpMethod.GET, 
				webUrl, 
				callBack);
	}
	
	/**
	 * get 方式
	 * @param webUrl
	 * @param callBack
	 */
	public void sendGet(String webUrl, boolean isAddParams ,RequestCallBack<?> callBack){
		RequestParams par = new RequestParams();
		par.addQueryStringParameter(Constant.PARAMETERS_KEY, params);
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(0);//不要缓存
		http.send(
				HttpRequest.HttpMethod.GET, 
				webUrl,
				par,
				callBack);
	}
}
