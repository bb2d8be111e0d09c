/*
 * Collects request fields into a JSON object and turns them into the single string that
 * HttpUtilsImpl sends.
 */
package com.welvinia.paopao.util;

import android.util.Log;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * request传递的参数，格式为json
 */
public class ParameterUtil {
	private JSONObject parameters;
	
	public ParameterUtil(){
		parameters = new JSONObject();
	}
	
	public void addParams(String key, Object value){
		try {
			parameters.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getParamters(){
		Log.i("PaoPao", "接口参数:" + parameters.toString());
		// With no fields it returns null; otherwise the JSON text is first URL-encoded and then
		// encrypted, so the receiver must undo both steps in reverse order.
		if(parameters.length() > 0){
			return AES256Encryption.encrypt(URLEncoder.encode(parameters.toString()));
		}else{
			return null;
		}
	}
}
