package com.welvinia.paopao.util;

import com.alibaba.fastjson.JSONObject;

/**
 * 返回数据处理
 */
public class DataUtil {

	/**
	 * 判断请求是否成功
	 * @param data 返回的json串
	 * @return
	 */
	public static boolean checkIsSuccess(String data) {
		JSONObject parseObject = JSONObject.parseObject(data);
		JSONObject jsonObject = parseObject.getJSONObject("data");
		return "Y".equals(jsonObject.getString("flag"));
	}

	/**
	 * 获取data节点的数据
	 * @param data 返回的json串
	 * @param name 要获取的字段
	 * @return 字段对应的值
	 */
	public static String getData(String data, String name) {
		JSONObject parseObject = JSONObject.parseObject(data);
		JSONObject jsonObject = parseObject.getJSONObject("data");
		return jsonObject.getString(name);
	}

	/**
	 * 获取message节点的数据
	 * @param data 返回的json串
	 * @return 提示信息
	 */
	public static String getMessage(String data){
		JSONObject parseObject = JSONObject.parseObject(data);
		return parseObject.getString("message");
	}

}
