// The backend replacement's account routes: sign-in, registration (invitation, SMS code, sign-up, certification),
// and passwords.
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
		// An invitation code from data.json's "invitations" {id, code, used}; sign-up uses it up.
		b.get("/account/verifyInvitation/{code}", r -> invitation(b.store, r.var("code")));
		// Registration: a code is "sent" only to a number not registered yet.
		b.get("/account/getRandomCode/{phone}", r -> {
			if (b.store.findBy("users", "phonenum", r.var("phone")) != null) {
				throw new Backend.Refusal("FAIL");
			}
			b.store.smsCode(r.var("phone"));
			return null;
		});
		b.get("/account/verify/{phone}/{code}", r -> checkCode(b.store, r.var("phone"), r.var("code")));
		b.post("/account/verifyPhoneNum", r -> checkCode(b.store, r.param("phonenum"), r.param("randomCode")));
		// A new user, not validated until certified; its chat id and number follow its id.
		b.post("/account/signUp", r -> {
			JSONObject code = invitation(b.store, r.param("invitationCode"));
			if (b.store.findBy("users", "phonenum", r.param("phonenum")) != null) {
				throw new Backend.Refusal("FAIL");
			}
			code.put("used", true);
			JSONObject u = b.store.insert("users", new JSONObject().put("phonenum", r.param("phonenum"))
					.put("password", r.param("password")).put("validated", false).put("invitationCode", code.get("code")));
			u.put("imid", "ixv" + (10000 + u.getInt("id"))).put("appnum", String.valueOf(10000 + u.getInt("id")));
			for (String tag : new String[] { "朋友", "客户", "供应商" }) { // every user has the three fixed tags
				b.store.insert("tags", new JSONObject().put("userId", u.get("id")).put("tag", tag));
			}
			return Store.pick(u, "id", "imid");
		});
		// Finding a lost password names the user by phonenum; changing it (signed in) by id, with the chat id as phonenum.
		b.post("/account/resetPwd", r -> {
			JSONObject u = r.param("id") != null ? b.store.find("users", r.param("id"))
					: b.store.findBy("users", "phonenum", r.param("phonenum"));
			if (u == null) {
				throw new Backend.Refusal("FAIL");
			}
			u.put("password", r.param("password"));
			return null;
		});
		// Certification: each proof is 1 (under review) once its file was uploaded to /FileUpload/upload/company, else 0.
		b.post("/account/validate", r -> {
			JSONObject u = b.store.find("users", r.param("userid"));
			if (u == null) {
				throw new Backend.Refusal("FAIL");
			}
			u.put("name", r.param("username")).put("companyName", r.param("name"));
			JSONObject v = new JSONObject().put("userid", u.get("id")).put("username", r.param("username"))
					.put("name", r.param("name")).put("issame", Integer.parseInt(r.param("issame")))
					.put("idcard", uploaded(b.store, r.param("idcardpath")))
					.put("license", uploaded(b.store, r.param("businesslicense")))
					.put("position", uploaded(b.store, r.param("positionpath")));
			JSONObject old = b.store.findBy("validations", "userid", u.get("id"));
			return old == null ? b.store.insert("validations", v) : b.store.update("validations", old.get("id"), v);
		});
	}

	private static JSONObject invitation(Store s, String code) {
		JSONObject row = s.findBy("invitations", "code", code);
		if (row == null || row.optBoolean("used")) {
			throw new Backend.Refusal("FAIL");
		}
		return row;
	}

	/** Passes when the code is the last one "sent" to the phone. */
	static Object checkCode(Store s, String phone, String code) {
		if (!Store.same(s.smsCodes.get(phone), code)) {
			throw new Backend.Refusal("FAIL");
		}
		return null;
	}

	private static int uploaded(Store s, String name) {
		return name != null && s.files.containsKey("company/" + name) ? 1 : 0;
	}
}
