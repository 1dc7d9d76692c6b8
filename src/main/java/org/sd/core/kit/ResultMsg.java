/*
 * Parses a server reply whose body is an array, mapping each element to cls with Gson in order. A
 * missing or non-array body leaves the list empty rather than null, and msg falls back to "" when
 * absent or JSON null. fromJson never reads its receiver; it builds and returns a new ResultMsg.
 */
package org.sd.core.kit;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器应答 {"msg": ..., "body": 一个列表}
 */
public class ResultMsg<T> {

	private String msg;
	private List<T> body = new ArrayList<T>();

	public static <T> ResultMsg<T> getInstance() {
		return new ResultMsg<T>();
	}

	public <E> ResultMsg<E> fromJson(String json, Class<E> cls) {
		Gson gson = new Gson();
		JsonObject obj = gson.fromJson(json, JsonObject.class);
		ResultMsg<E> result = new ResultMsg<E>();
		result.msg = obj.has("msg") && !obj.get("msg").isJsonNull() ? obj.get("msg").getAsString() : "";
		if (obj.has("body") && obj.get("body").isJsonArray()) {
			for (JsonElement e : obj.getAsJsonArray("body")) {
				result.body.add(gson.fromJson(e, cls));
			}
		}
		return result;
	}

	public String getMsg() {
		return msg;
	}

	public List<T> getBody() {
		return body;
	}
}
