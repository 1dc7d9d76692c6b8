// The backend replacement's group routes: pinned chats are "stickMsgs" rows {id, userId, chatId}.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

class GroupRoutes {
	static void register(Backend b) {
		b.get("/group/getSetting/{userId}", r -> {
			JSONArray ids = new JSONArray();
			for (JSONObject row : b.store.where("stickMsgs", row -> Store.same(row.opt("userId"), r.var("userId")))) {
				ids.put(row.get("chatId"));
			}
			return new JSONObject().put("ids", ids);
		});
	}
}
