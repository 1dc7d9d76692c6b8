// The backend replacement's friend routes: "friends" rows {id, userId (who asked), friendId, isFriendVerify (1 accepted)}.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

class FriendRoutes {
	static void register(Backend b) {
		b.get("/friendCenter/getFriendList/{userId}", r -> {
			String me = r.var("userId");
			JSONArray list = new JSONArray();
			for (JSONObject f : b.store.where("friends", f -> f.optInt("isFriendVerify") == 1)) {
				Object other = Store.same(f.opt("userId"), me) ? f.opt("friendId")
						: Store.same(f.opt("friendId"), me) ? f.opt("userId") : null;
				JSONObject u = b.store.find("users", other);
				if (u != null) {
					list.put(Store.pick(u, "id", "imid", "name", "avatar", "companyName", "positionName"));
				}
			}
			return list;
		});
	}
}
