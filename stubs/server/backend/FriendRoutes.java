// The backend replacement's friend routes: "friends" rows {id, userId (who asked), friendId, isFriendVerify (1 accepted),
// "remark<uid>" (the remark user uid gave the other)}.
package backend;

import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

class FriendRoutes {
	static void register(Backend b) {
		Store s = b.store;
		// The accepted friends, each under the remark the user gave them when there is one.
		b.get("/friendCenter/getFriendList/{userId}", r -> {
			String me = r.var("userId");
			JSONArray list = new JSONArray();
			for (JSONObject f : s.where("friends", f -> f.optInt("isFriendVerify") == 1)) {
				JSONObject u = s.find("users", other(f, me));
				if (u != null) {
					JSONObject out = Store.pick(u, "id", "imid", "name", "avatar", "companyName", "positionName");
					list.put(f.optString("remark" + me).isEmpty() ? out : out.put("name", f.get("remark" + me)));
				}
			}
			return list;
		});
		// A request from userId to the user whose chat id or phone is friendIMId; the body is that user's chat id.
		b.post("/friendCenter/insertFriend", r -> {
			JSONObject u = s.findBy("users", "imid", r.param("friendIMId"));
			u = u != null ? u : s.findBy("users", "phonenum", r.param("friendIMId"));
			if (u == null || Store.same(u.opt("id"), r.param("userId"))) {
				throw new Backend.Refusal("FAIL");
			}
			if (between(s, r.param("userId"), u.opt("id")) == null) {
				s.insert("friends", new JSONObject().put("userId", Integer.parseInt(r.param("userId")))
						.put("friendId", u.get("id")).put("isFriendVerify", 0));
			}
			return u.get("imid");
		});
		// The requests the user sent and received, newest first, each with the other user.
		b.get("/friendCenter/getVerification/{userId}", r -> {
			String me = r.var("userId");
			JSONArray list = new JSONArray();
			List<JSONObject> rows = s.where("friends", f -> other(f, me) != null);
			for (int i = rows.size() - 1; i >= 0; i--) {
				JSONObject f = rows.get(i), u = s.find("users", other(f, me));
				if (u != null) {
					list.put(Store.pick(u, "imid", "name", "avatar", "companyName", "positionName")
							.put("userId", f.get("userId")).put("friendId", f.get("friendId"))
							.put("isFriendVerify", f.optInt("isFriendVerify")));
				}
			}
			return list;
		});
		// userId accepts the request friendId sent.
		b.post("/friendCenter/updateFriend", r -> {
			JSONObject f = between(s, r.param("friendId"), r.param("userId"));
			if (f == null || !Store.same(f.opt("userId"), r.param("friendId"))) {
				throw new Backend.Refusal("FAIL");
			}
			f.put("isFriendVerify", 1);
			return null;
		});
		b.post("/friendCenter/deleteFriend", r -> {
			JSONObject f = between(s, r.param("uId"), r.param("fId"));
			if (f == null || !s.delete("friends", f.get("id"))) {
				throw new Backend.Refusal("FAIL");
			}
			return null;
		});
		b.post("/friendCenter/remark", r -> {
			JSONObject f = between(s, r.param("uId"), r.param("fId"));
			if (f == null) {
				throw new Backend.Refusal("FAIL");
			}
			f.put("remark" + r.param("uId"), r.param("remark"));
			return null;
		});
		// A user as UserRoutes.userInfo gives it, with whether they are the asker's friend, the asker's remark for
		// them and the asker's tags they belong to.
		b.get("/friendCenter/getFriendInfo/{userId}/{friendId}", r -> {
			String me = r.var("userId"), fid = r.var("friendId");
			JSONObject f = between(s, me, fid);
			StringBuilder tags = new StringBuilder();
			for (JSONObject t : s.where("tags", t -> Store.same(t.opt("userId"), me))) {
				if (!s.where("tagUsers", m -> Store.same(m.opt("tagId"), t.opt("id")) && Store.same(m.opt("userId"), fid)).isEmpty()) {
					tags.append(tags.length() == 0 ? "" : " ").append(t.getString("tag"));
				}
			}
			return UserRoutes.userInfo(s, fid).put("isFriend", f != null && f.optInt("isFriendVerify") == 1)
					.put("remark", f == null ? "" : f.optString("remark" + me)).put("tag", tags.toString());
		});
	}

	/** The other user of the row, when me is one of its two; else null. */
	private static Object other(JSONObject f, Object me) {
		return Store.same(f.opt("userId"), me) ? f.opt("friendId") : Store.same(f.opt("friendId"), me) ? f.opt("userId") : null;
	}

	/** The "friends" row between the two users, whoever asked, or null. */
	static JSONObject between(Store s, Object a, Object b) {
		List<JSONObject> rows = s.where("friends", f -> Store.same(other(f, a), b));
		return rows.isEmpty() ? null : rows.get(0);
	}
}
