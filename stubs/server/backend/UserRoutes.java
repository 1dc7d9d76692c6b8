// The backend replacement's user routes: personal data, invitation codes, opinions, the app's version, changing the phone.
package backend;

import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UserRoutes {
	static void register(Backend b) {
		b.get("/userCenter/getUserInfo/{id}", r -> userInfo(b.store, r.var("id")));
		// Form id, age, sex, city, positionName and avatar: the name of a file uploaded to /FileUpload/upload/avatar, or empty.
		b.post("/userCenter/updateUserInfo", r -> {
			JSONObject u = user(b.store, r.param("id"));
			u.put("age", Integer.valueOf(r.param("age"))).put("sex", Integer.valueOf(r.param("sex")))
					.put("city", r.param("city")).put("positionName", r.param("positionName"));
			if (r.param("avatar") != null && !r.param("avatar").isEmpty()) {
				u.put("avatar", "http://203.0.113.10:8090/upload/avatar/" + r.param("avatar"));
			}
			return null;
		});
		// Hands the user the first code of "invitations" {id, code, used} that nobody holds yet.
		b.post("/userCenter/assignInvitationCode", r -> {
			user(b.store, r.param("id"));
			List<JSONObject> free = b.store.where("invitations", c -> !c.has("userId") && !c.optBoolean("used"));
			if (free.isEmpty()) {
				throw new Backend.Refusal("FAIL");
			}
			return free.get(0).put("userId", Integer.valueOf(r.param("id"))).get("code");
		});
		b.get("/userCenter/selectCodeByUserId/{id}", r -> {
			JSONArray codes = new JSONArray();
			for (JSONObject c : b.store.where("invitations", c -> Store.same(c.opt("userId"), r.var("id")))) {
				codes.put(new JSONObject().put("code", c.get("code")).put("isused", c.optBoolean("used")));
			}
			return codes;
		});
		b.post("/userCenter/insertUserOpinion", r -> b.store.insert("opinions",
				new JSONObject().put("userId", user(b.store, r.param("userId")).get("id")).put("content", r.param("content"))));
		// The latest version of the app for a platform ("versions" {id, version, url}); url names an uploaded file.
		b.get("/version/{id}", r -> {
			JSONObject v = b.store.find("versions", r.var("id"));
			if (v == null) {
				throw new Backend.Refusal("FAIL");
			}
			return Store.pick(v, "version", "url");
		});
		// Changing the phone: a code to the old number, then to the new one, which must be free.
		b.get("/account/verifyPhoneNum/{phone}", r -> {
			b.store.smsCode(r.var("phone"));
			return null;
		});
		b.post("/account/modifyPhoneNum", r -> {
			JSONObject u = user(b.store, r.param("id"));
			JSONObject owner = b.store.findBy("users", "phonenum", r.param("phonenum"));
			if (owner != null && owner != u) {
				throw new Backend.Refusal("FAIL");
			}
			AccountRoutes.checkCode(b.store, r.param("phonenum"), r.param("randomCode"));
			u.put("phonenum", r.param("phonenum"));
			return null;
		});
	}

	private static JSONObject user(Store s, Object id) {
		JSONObject u = s.find("users", id);
		if (u == null) {
			throw new Backend.Refusal("FAIL");
		}
		return u;
	}

	/**
	 * A user as the screens read it: the "users" row's public fields, companys (their "companies" rows) and tagList
	 * (their "tags" rows {id, userId, tag}, each with count = its members in "tagUsers" {tagId, userId}).
	 */
	static JSONObject userInfo(Store s, Object id) throws JSONException {
		JSONObject out = Store.pick(user(s, id), "id", "imid", "name", "avatar", "sex", "age", "city", "appnum", "score",
				"companyName", "positionName");
		out.put("companys", new JSONArray(s.where("companies", c -> Store.same(c.opt("userId"), id))));
		JSONArray tags = new JSONArray();
		for (JSONObject t : s.where("tags", t -> Store.same(t.opt("userId"), id))) {
			tags.put(Store.pick(t, "id", "tag").put("count", s.where("tagUsers", m -> Store.same(m.opt("tagId"), t.opt("id"))).size()));
		}
		return out.put("tagList", tags);
	}
}
