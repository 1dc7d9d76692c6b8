// The backend replacement's company routes, and the dictionaries (industries, positions) from data.json.
// A "companies" row holds what the app posts (name, shortname, member, registeredcapital, businessVolume,
// scopeofbusiness, location, industryid, positionId, logo and businesslicense as image URLs) with userId, isdefault,
// the review flags issame, idcard, license, position (0 none, 1 under review, 2 refused, 3 approved), the industry and
// positionName named by the ids, and buyList/saleList [{text}] from the posted businesses[i].type (1 buy, 2 sale)/.text.
package backend;

import java.math.BigDecimal;
import org.json.JSONArray;
import org.json.JSONObject;

class CompanyRoutes {
	static void register(Backend b) {
		Store s = b.store;
		b.get("/dict/getIndustry", r -> new JSONArray(s.list("industries")));
		b.get("/dict/getPosition", r -> new JSONArray(s.list("positions")));
		b.get("/company/user/{userId}", r -> new JSONArray(s.where("companies", c -> Store.same(c.opt("userId"), r.var("userId")))));
		b.get("/company/{id}", r -> found(s.find("companies", r.var("id"))));
		b.post("/company", r -> save(s, r));
		// The user's default company becomes this one (and their company name with it).
		b.get("/company/setDefault/{userId}/{id}", r -> {
			JSONObject c = found(s.find("companies", r.var("id")));
			if (!Store.same(c.opt("userId"), r.var("userId"))) {
				throw new Backend.Refusal("FAIL");
			}
			for (JSONObject o : s.where("companies", o -> Store.same(o.opt("userId"), r.var("userId")))) {
				o.put("isdefault", o == c);
			}
			found(s.find("users", r.var("userId"))).put("companyName", c.get("name"));
			return c;
		});
		b.get("/company/delete/{id}", r -> {
			if (!s.delete("companies", r.var("id"))) {
				throw new Backend.Refusal("FAIL");
			}
			return null;
		});
	}

	private static JSONObject found(JSONObject row) {
		if (row == null) {
			throw new Backend.Refusal("FAIL");
		}
		return row;
	}

	/** Adds a company (no "id"; not default, not yet reviewed) or updates the one with that id. */
	private static JSONObject save(Store s, Request r) throws Exception {
		JSONObject c = new JSONObject();
		for (String f : new String[] { "name", "shortname", "scopeofbusiness", "location" }) {
			c.put(f, r.param(f));
		}
		String[] numbers = { "member", "industryid", "positionId", "registeredcapital", "businessVolume" };
		for (int i = 0; i < numbers.length; i++) {
			c.put(numbers[i], number(r.param(numbers[i]), i < 3));
		}
		c.put("positionName", found(s.find("positions", c.get("positionId"))).get("position"));
		for (JSONObject top : s.list("industries")) {
			JSONArray children = top.getJSONArray("children");
			for (int i = 0; i < children.length(); i++) {
				if (Store.same(children.getJSONObject(i).opt("id"), c.get("industryid"))) {
					c.put("industry", children.getJSONObject(i).get("industry"));
				}
			}
		}
		if (!c.has("industry")) {
			throw new Backend.Refusal("FAIL");
		}
		String logo = r.param("logo"), license = r.param("businesslicense");
		if (logo != null && !logo.isEmpty()) {
			c.put("logo", "http://203.0.113.10:8090/upload/company/" + logo);
		}
		if (license != null && !license.isEmpty()) {
			c.put("businesslicense", "http://203.0.113.10:8090/upload/company/" + license).put("license", 1);
		}
		JSONArray buy = new JSONArray(), sale = new JSONArray();
		for (int i = 0; r.param("businesses[" + i + "].type") != null; i++) {
			("1".equals(r.param("businesses[" + i + "].type")) ? buy : sale)
					.put(new JSONObject().put("text", r.param("businesses[" + i + "].text")));
		}
		c.put("buyList", buy).put("saleList", sale);
		return r.param("id") != null ? found(s.update("companies", r.param("id"), c))
				: s.insert("companies", c.put("userId", number(r.param("userid"), true)).put("isdefault", false)
						.put("issame", 1).put("idcard", 0).put("position", 0).put("license", c.optInt("license")));
	}

	/** The posted number (a whole one for counts and ids); text that is no number is refused. */
	private static Object number(String v, boolean whole) {
		try {
			return whole ? (Object) Integer.valueOf(v) : new BigDecimal(v);
		} catch (NumberFormatException | NullPointerException e) {
			throw new Backend.Refusal("FAIL");
		}
	}
}
