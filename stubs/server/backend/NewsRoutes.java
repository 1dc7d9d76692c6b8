// The backend replacement's news routes (the news list by page and the 8070 pages its rows link to), and the member
// card a scanned QR code is looked up by.
package backend;

import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

class NewsRoutes {
	static final int PAGE_SIZE = 2;

	/** "news" rows (data.json) {id, publishTime, text, image, url, child: [{text, image, url}]}, in the order they are served (newest first). */
	static void register(Backend b) {
		Store data = new Store();
		data.load();
		for (JSONObject n : data.list("news")) {
			page(n);
			JSONArray child = n.optJSONArray("child");
			for (int i = 0; child != null && i < child.length(); i++) {
				page(child.optJSONObject(i));
			}
		}
		b.get("/news/{page}", r -> {
			List<JSONObject> news = b.store.list("news");
			int from = Math.min(news.size(), Integer.parseInt(r.var("page")) * PAGE_SIZE);
			return new JSONArray(news.subList(from, Math.min(news.size(), from + PAGE_SIZE)));
		});
		// The user with that chat id; friend tells whether they are a friend of the signed-in user.
		b.get("/member/{imid}", r -> {
			JSONObject u = b.store.findBy("users", "imid", r.var("imid"));
			if (u == null) {
				throw new Backend.Refusal("FAIL");
			}
			JSONObject f = FriendRoutes.between(b.store, b.store.signedIn, u.get("id"));
			return GroupRoutes.member(b.store, u.get("id")).put("friend", f != null && f.optInt("isFriendVerify") == 1);
		});
	}

	/** Serves the row's url (http://host:8070/<name>.html) as a page titled with its text. */
	private static void page(JSONObject news) {
		String url = news.optString("url");
		FileRoutes.PAGES.put(url.substring(url.lastIndexOf('/') + 1, url.length() - ".html".length()), news.optString("text"));
	}
}
