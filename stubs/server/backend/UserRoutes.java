// The backend replacement's user (personal data) routes.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UserRoutes {
	static void register(Backend b) {
		b.get("/userCenter/getUserInfo/{id}", r -> userInfo(b.store, r.var("id")));
	}

	/**
	 * A user as the screens read it: the "users" row's public fields, companys (their "companies" rows) and tagList
	 * (their "tags" rows {id, userId, tag}, each with count = its members in "tagUsers" {tagId, userId}).
	 */
	static JSONObject userInfo(Store s, Object id) throws JSONException {
		JSONObject u = s.find("users", id);
		if (u == null) {
			throw new Backend.Refusal("FAIL");
		}
		JSONObject out = Store.pick(u, "id", "imid", "name", "avatar", "sex", "age", "city", "appnum", "score",
				"companyName", "positionName");
		out.put("companys", new JSONArray(s.where("companies", c -> Store.same(c.opt("userId"), id))));
		JSONArray tags = new JSONArray();
		for (JSONObject t : s.where("tags", t -> Store.same(t.opt("userId"), id))) {
			tags.put(Store.pick(t, "id", "tag").put("count", s.where("tagUsers", m -> Store.same(m.opt("tagId"), t.opt("id"))).size()));
		}
		return out.put("tagList", tags);
	}
}
