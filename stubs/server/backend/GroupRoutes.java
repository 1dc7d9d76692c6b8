// The backend replacement's group and chat-setting routes: "groups" rows {id, groupId (its id in the chat service), num,
// name, avatar, desc, owner and managerId (user ids), maxusers}, "groupMembers" rows {id, group (a groups id), memberid,
// imid}, and each user's settings per chat, "chatSettings" rows {id, userId, chatId (a friend's imid or a groupId), up
// (pinned), interruption (do not disturb), shielded (blocked)}.
package backend;

import com.easemob.chat.EMGroupManager;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GroupRoutes {
	static void register(Backend b) {
		Store s = b.store;
		b.get("/group/getSetting/{userId}", r -> {
			JSONArray ids = new JSONArray();
			for (JSONObject row : s.where("chatSettings", x -> Store.same(x.opt("userId"), r.var("userId")) && x.optBoolean("up"))) {
				ids.put(row.get("chatId"));
			}
			return new JSONObject().put("ids", ids);
		});
		// Without id: a new group of the host and the members, made in the chat service too, its id the answer. With id:
		// changes name, desc or avatar (the name of the avatar uploaded next).
		b.post("//group", r -> {
			if (r.param("id") != null) {
				JSONObject g = group(s, "id", r.param("id"));
				for (String key : new String[] { "name", "desc", "avatar" }) {
					if (r.param(key) != null) {
						g.put(key, key.equals("avatar") ? "http://203.0.113.10:8090/upload/avatar/" + r.param(key) : r.param(key));
					}
				}
				return null;
			}
			JSONObject g = s.insert("groups", new JSONObject().put("name", r.param("name")).put("owner", r.param("host.memberid"))
					.put("maxusers", 300));
			g.put("groupId", String.valueOf(100000000 + g.getInt("id"))).put("num", String.valueOf(10000 + g.getInt("id")));
			s.insert("groupMembers", new JSONObject().put("group", g.get("id")).put("memberid", r.param("host.memberid"))
					.put("imid", r.param("host.IMId")));
			EMGroupManager.getInstance().createGroup(g.getString("groupId"), r.param("host.IMId"), addMembers(s, g, r));
			return Store.pick(g, "groupId");
		});
		b.get("/group/user/{userId}", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject m : s.where("groupMembers", m -> Store.same(m.opt("memberid"), r.var("userId")))) {
				list.put(Store.pick(s.find("groups", m.get("group")), "id", "groupId", "num", "name", "avatar"));
			}
			return list;
		});
		b.get("/group/groupInfo/{groupId}", r -> Store.pick(group(s, "groupId", r.var("groupId")), "id", "groupId", "num", "name",
				"avatar", "desc"));
		b.get("/group/getReadyMembers/{userId}/{groupId}", r -> {
			String me = r.var("userId");
			List<String> in = new ArrayList<>();
			for (JSONObject m : members(s, group(s, "groupId", r.var("groupId")))) {
				in.add(m.getString("memberid"));
			}
			JSONArray list = new JSONArray();
			for (JSONObject f : s.where("friends", f -> f.optInt("isFriendVerify") == 1)) {
				Object other = Store.same(f.opt("userId"), me) ? f.opt("friendId") : Store.same(f.opt("friendId"), me) ? f.opt("userId") : null;
				if (other != null && !in.contains(String.valueOf(other))) {
					list.put(Store.pick(s.find("users", other), "id", "imid", "name", "avatar", "companyName", "positionName"));
				}
			}
			return list;
		});
		// The group as its settings screen reads it: members with roleid 1 owner, 2 manager, 3 member; the user's settings.
		b.get("/group/{groupId}/{userId}", r -> {
			JSONObject g = group(s, "groupId", r.var("groupId"));
			JSONArray members = new JSONArray();
			for (JSONObject m : members(s, g)) {
				Object id = m.get("memberid");
				members.put(member(s, id).put("roleid", Store.same(id, g.get("owner")) ? 1 : Store.same(id, g.opt("managerId")) ? 2 : 3));
			}
			return Store.pick(g, "id", "name", "desc", "num", "avatar", "owner", "maxusers", "managerId").put("users", members.length())
					.put("members", members).put("groupSetting", Store.pick(setting(s, r.var("userId"), g.get("groupId")), "up",
							"interruption", "shielded"));
		});
		b.post("/group/setting", r -> set(s, r, r.param("userId"), group(s, "id", r.param("groupId")).get("groupId")));
		b.post("/group/addMember", r -> {
			addMembers(s, group(s, "groupId", r.param("groupId")), r);
			return null;
		});
		b.post("/group/removeMembers", r -> {
			JSONObject g = group(s, "id", r.param("id"));
			for (int i = 0; r.param("members[" + i + "].memberid") != null; i++) {
				String id = r.param("members[" + i + "].memberid");
				s.list("groupMembers").removeIf(m -> Store.same(m.opt("group"), g.opt("id")) && Store.same(m.opt("memberid"), id));
				if (Store.same(id, g.opt("managerId"))) {
					g.remove("managerId");
				}
			}
			return null;
		});
		b.post("/group/asManager", r -> {
			group(s, "id", r.param("groupid")).put("managerId", r.param("memberid"));
			return null;
		});
		b.post("/group/delete", r -> {
			JSONObject g = group(s, "groupId", r.param("groupId"));
			s.delete("groups", g.get("id"));
			s.list("groupMembers").removeIf(m -> Store.same(m.opt("group"), g.opt("id")));
			s.list("chatSettings").removeIf(x -> Store.same(x.opt("chatId"), g.opt("groupId")));
			return null;
		});
		// A friend, by imid, with the user's settings for the chat with them; the settings change by the friend's user id.
		b.get("/friendCenter/getFriend/{userId}/{imid}", r -> {
			JSONObject u = s.findBy("users", "imid", r.var("imid"));
			if (u == null) {
				throw new Backend.Refusal("FAIL");
			}
			return member(s, u.get("id")).put("friendSetting", Store.pick(setting(s, r.var("userId"), r.var("imid")), "up", "interruption"));
		});
		b.post("/friendCenter/setting", r -> set(s, r, r.param("userId"), s.find("users", r.param("friendId")).get("imid")));
	}

	/** The group whose field has that value; refused when there is none. */
	static JSONObject group(Store s, String field, String value) {
		JSONObject g = s.findBy("groups", field, value);
		if (g == null) {
			throw new Backend.Refusal("FAIL");
		}
		return g;
	}

	static List<JSONObject> members(Store s, JSONObject g) {
		return s.where("groupMembers", m -> Store.same(m.opt("group"), g.opt("id")));
	}

	/** Adds members[i].memberid / members[i].IMId not yet in the group; returns the imids sent. */
	static List<String> addMembers(Store s, JSONObject g, Request r) throws JSONException {
		List<String> imids = new ArrayList<>();
		for (int i = 0; r.param("members[" + i + "].memberid") != null; i++) {
			String id = r.param("members[" + i + "].memberid"), imid = r.param("members[" + i + "].IMId");
			if (members(s, g).stream().noneMatch(m -> Store.same(m.opt("memberid"), id))) {
				s.insert("groupMembers", new JSONObject().put("group", g.get("id")).put("memberid", id).put("imid", imid));
			}
			imids.add(imid);
		}
		return imids;
	}

	/** A user as the group and chat settings screens read them. */
	static JSONObject member(Store s, Object userId) throws JSONException {
		JSONObject u = s.find("users", userId);
		return new JSONObject().put("memberid", u.get("id")).put("imid", u.get("imid")).put("name", u.opt("name"))
				.put("avatar", u.opt("avatar")).put("shortName", u.opt("companyName")).put("position", u.opt("positionName"));
	}

	/** The user's settings for the chat, made (all off) on first use. */
	static JSONObject setting(Store s, Object userId, Object chatId) throws JSONException {
		List<JSONObject> rows = s.where("chatSettings", x -> Store.same(x.opt("userId"), userId) && Store.same(x.opt("chatId"), chatId));
		return rows.isEmpty() ? s.insert("chatSettings", new JSONObject().put("userId", userId).put("chatId", chatId).put("up", false)
				.put("interruption", false).put("shielded", false)) : rows.get(0);
	}

	/** Turns each setting the request sends ("1" on, "0" off); the reply has no body. */
	static Object set(Store s, Request r, Object userId, Object chatId) throws JSONException {
		JSONObject row = setting(s, userId, chatId);
		for (String key : new String[] { "up", "interruption", "shielded" }) {
			if (r.param(key) != null) {
				row.put(key, "1".equals(r.param(key)));
			}
		}
		return null;
	}
}
