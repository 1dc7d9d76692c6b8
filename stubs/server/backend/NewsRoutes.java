// The backend replacement's news routes (the news list by page and the 8070 pages its rows link to), and the member
// card a scanned QR code is looked up by.
package backend;

import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

class NewsRoutes {
	private static final int PAGE_SIZE = 2;

	/** "news" rows (data.json) {id, publishTime, text, image, url, child: [{text, image, url}]}, newest first. */
	static void register(Backend b) {
		Store data = new Store();
		data.load();
		pages(new JSONArray(data.list("news")));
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

	/** Serves each row's url (http://host:8070/<name>.html), and its children's, as a page titled with its text. */
	private static void pages(JSONArray news) {
		for (int i = 0; news != null && i < news.length(); i++) {
			JSONObject n = news.optJSONObject(i);
			String url = n.optString("url");
			FileRoutes.PAGES.put(url.substring(url.lastIndexOf('/') + 1, url.length() - ".html".length()), n.optString("text"));
			pages(n.optJSONArray("child"));
		}
	}
}
