// The backend replacement's tag routes: a user's "tags" rows {id, userId, tag} and their members, "tagUsers" rows
// {id, tagId, userId}.
package backend;

import java.nio.charset.StandardCharsets;
import org.json.JSONArray;
import org.json.JSONObject;

class TagRoutes {
	static void register(Backend b) {
		Store s = b.store;
		b.get("/userTagCenter/getUserTagList/{userId}", r -> UserRoutes.userInfo(s, r.var("userId")).get("tagList"));
		// A new tag with its members userTagRelationList[i].friendid.
		b.post("/userTagCenter/insertUserTagForOnceStep", r -> {
			JSONObject t = s.insert("tags", new JSONObject().put("userId", Integer.parseInt(r.param("userId"))).put("tag", r.param("tag")));
			for (int i = 0; r.param("userTagRelationList[" + i + "].friendid") != null; i++) {
				addMember(s, t.get("id"), r.param("userTagRelationList[" + i + "].friendid"));
			}
			return t.get("id");
		});
		// Members userTagRelationList[i].{tagid, friendid}; the reply carries "status" beside msg: 201 when every one
		// was a member already, else 200.
		b.post("/userTagCenter/insertUserTagRelationList", r -> {
			int added = 0;
			for (int i = 0; r.param("userTagRelationList[" + i + "].tagid") != null; i++) {
				added += addMember(s, r.param("userTagRelationList[" + i + "].tagid"), r.param("userTagRelationList[" + i + "].friendid"));
			}
			String reply = new JSONObject().put("status", added == 0 ? 201 : 200).put("msg", "SUCCESS").put("body", added).toString();
			return new Backend.Raw(200, "application/json;charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
		});
		// The members of the user's tag, every field present ("" for none).
		b.get("/userTagCenter/getTagUserList/{userId}/{tagId}", r -> {
			JSONObject t = s.find("tags", r.var("tagId"));
			if (t == null || !Store.same(t.opt("userId"), r.var("userId"))) {
				throw new Backend.Refusal("FAIL");
			}
			JSONArray list = new JSONArray();
			for (JSONObject m : s.where("tagUsers", m -> Store.same(m.opt("tagId"), t.opt("id")))) {
				JSONObject u = s.find("users", m.opt("userId")), out = new JSONObject().put("tag", t.get("tag")).put("id", u.getInt("id"));
				for (String key : new String[] { "avatar", "companyName", "positionName", "name", "imid" }) {
					out.put(key, u.optString(key));
				}
				list.put(out);
			}
			return list;
		});
		b.get("/userTagCenter/deleteTagUser/{tagId}/{userId}", r -> {
			if (!s.list("tagUsers").removeIf(m -> Store.same(m.opt("tagId"), r.var("tagId")) && Store.same(m.opt("userId"), r.var("userId")))) {
				throw new Backend.Refusal("FAIL");
			}
			return null;
		});
		b.get("/userTagCenter/deleteUserTag/{tagId}", r -> {
			if (!s.delete("tags", r.var("tagId"))) {
				throw new Backend.Refusal("FAIL");
			}
			s.list("tagUsers").removeIf(m -> Store.same(m.opt("tagId"), r.var("tagId")));
			return null;
		});
	}

	/** Adds the user to the tag unless they are in it already; 1 when added. */
	private static int addMember(Store s, Object tagId, String userId) throws Exception {
		if (s.find("tags", tagId) == null || s.find("users", userId) == null) {
			throw new Backend.Refusal("FAIL");
		}
		if (!s.where("tagUsers", m -> Store.same(m.opt("tagId"), tagId) && Store.same(m.opt("userId"), userId)).isEmpty()) {
			return 0;
		}
		s.insert("tagUsers", new JSONObject().put("tagId", Integer.parseInt(tagId.toString())).put("userId", Integer.parseInt(userId)));
		return 1;
	}
}
