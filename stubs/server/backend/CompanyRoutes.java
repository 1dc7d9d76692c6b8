// The backend replacement's company routes, and the dictionaries (industries, positions) from data.json.
package backend;

import org.json.JSONArray;

class CompanyRoutes {
	static void register(Backend b) {
		b.get("/dict/getIndustry", r -> new JSONArray(b.store.list("industries")));
		b.get("/dict/getPosition", r -> new JSONArray(b.store.list("positions")));
	}
}
