/*
 * Parses a server reply field by field. msg falls back to "" when absent or JSON null, and body is
 * mapped to cls only when it is a JSON object, so any other body leaves getBody() null. fromJson
 * never reads its receiver and returns a new ResultBean.
 */
package org.sd.core.kit;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * 服务器应答 {"msg": ..., "body": 一个对象}
 */
public class ResultBean<T> {

	private String msg;
	private T body;

	public static <T> ResultBean<T> getInstance() {
		return new ResultBean<T>();
	}

	public <E> ResultBean<E> fromJson(String json, Class<E> cls) {
		Gson gson = new Gson();
		JsonObject obj = gson.fromJson(json, JsonObject.class);
		ResultBean<E> result = new ResultBean<E>();
		result.msg = obj.has("msg") && !obj.get("msg").isJsonNull() ? obj.get("msg").getAsString() : "";
		if (obj.has("body") && obj.get("body").isJsonObject()) {
			result.body = gson.fromJson(obj.get("body"), cls);
		}
		return result;
	}

	public String getMsg() {
		return msg;
	}

	public T getBody() {
		return body;
	}
}
