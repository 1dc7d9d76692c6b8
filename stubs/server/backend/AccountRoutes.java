// The backend replacement's account routes: sign-in (registration and passwords join here).
package backend;

import org.json.JSONObject;

class AccountRoutes {
	static void register(Backend b) {
		// Query string phonenum and password (the MD5 the app sends). A user not yet validated gets the certification
		// they sent ("validations" row {id, userid, username, name (company), issame, idcard, license, position}).
		b.post("/account/signIn", r -> {
			JSONObject u = b.store.findBy("users", "phonenum", r.param("phonenum"));
			if (u == null || !Store.same(u.opt("password"), r.param("password"))) {
				throw new Backend.Refusal("FAIL");
			}
			b.store.signedIn = u.get("id");
			if (u.optBoolean("validated")) {
				return Store.pick(u, "id", "imid", "phonenum", "name", "companyName", "positionName", "appnum")
						.put("validated", true).put("avatar", u.optString("avatar"));
			}
			JSONObject v = b.store.findBy("validations", "userid", u.get("id"));
			v = v == null ? new JSONObject() : v;
			return new JSONObject().put("validated", false).put("userid", u.get("id")).put("id", v.optInt("id"))
					.put("username", v.optString("username")).put("name", v.optString("name"))
					.put("issame", v.optInt("issame", 1)).put("idcard", v.optInt("idcard"))
					.put("license", v.optInt("license")).put("position", v.optInt("position"));
		});
	}
}
