// The backend replacement's file routes: uploads (8090), the uploaded files served back, and the static pages (8070).
package backend;

import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;

class FileRoutes {
	/** Page name → its title, for GET /<name>.html; other areas add their pages. */
	static final Map<String, String> PAGES = new HashMap<>(Map.of("about", "关于我们",
			"howDoYouGetInvitation", "如何获取邀请码", "termOfService", "服务条款", "rule", "使用规则"));

	static void register(Backend b) {
		// Each file part's name is the file's name; the answer is its URL (a list of URLs for several parts).
		b.post("/FileUpload/upload/{type}", r -> {
			JSONArray urls = new JSONArray();
			for (Request.Part part : r.files) {
				String name = r.var("type") + "/" + part.name;
				b.store.files.put(name, part.bytes);
				urls.put("http://203.0.113.10:8090/upload/" + name);
			}
			return urls.length() == 1 ? urls.get(0) : urls;
		});
		b.get("/upload/{type}/{name}", r -> {
			byte[] bytes = b.store.files.get(r.var("type") + "/" + r.var("name"));
			String type = URLConnection.guessContentTypeFromName(r.var("name"));
			return bytes == null ? Backend.Raw.notFound()
					: new Backend.Raw(200, type == null ? "application/octet-stream" : type, bytes);
		});
		b.get("/{page}.html", r -> {
			String title = PAGES.get(r.var("page"));
			return title == null ? Backend.Raw.notFound() : new Backend.Raw(200, "text/html;charset=UTF-8",
					("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
							+ title + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
		});
	}
}
