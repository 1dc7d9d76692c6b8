// The backend replacement's progress feed (forwardCenter) routes: "forwards" rows {id, userId, content, createTime}, and by
// forwardId their "forwardImgs" {imgUrl}, "reviewForwards" {reviewUserId, reviewUserName, reviewContent},
// "upVoteForwards" and "collects" {userId, userName}. Lists are newest first, PAGE posts a page.
package backend;

import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ForwardRoutes {
	static final int PAGE = 10;
	static final String[] PARTS = { "forwardImgs", "reviewForwards", "upVoteForwards", "collects" };

	static void register(Backend b) {
		Store s = b.store;
		// The user and their friends.
		b.get("/forwardCenter/getForwardInfoList/{uid}/{page}", r -> list(s, r, f -> Store.same(f.opt("userId"), r.var("uid"))
				|| !s.where("friends", x -> x.optInt("isFriendVerify") == 1 && friends(x, r.var("uid"), f.opt("userId"))).isEmpty()));
		// The users of the tag.
		b.get("/forwardCenter/getForwardListForTagId/{uid}/{tagId}/{page}", r -> list(s, r, f -> !s.where("tagUsers",
				m -> Store.same(m.opt("tagId"), r.var("tagId")) && Store.same(m.opt("userId"), f.opt("userId"))).isEmpty()));
		b.get("/forwardCenter/getForwardInfoListForSelf/{uid}/{page}", r -> list(s, r, f -> Store.same(f.opt("userId"), r.var("uid"))));
		b.get("/forwardCenter//getForwardInfo/{uid}/{fid}", r -> forward(s, post(s, r.var("fid")), r.var("uid")));
		b.get("/forwardCenter/deletePost/{id}", r -> {
			if (!s.delete("forwards", r.var("id"))) {
				throw new Backend.Refusal("FAIL");
			}
			for (String t : PARTS) {
				s.list(t).removeIf(x -> Store.same(x.opt("forwardId"), r.var("id")));
			}
			return null;
		});
		// Pictures come as the names they were uploaded under (or as URLs); the answers give full URLs.
		b.post("/forwardCenter/insertForward", r -> {
			JSONObject f = s.insert("forwards", new JSONObject().put("userId", user(s, r.param("userId")).get("id"))
					.put("content", r.param("content")).put("createTime", System.currentTimeMillis()));
			for (int i = 0; r.param("forwardImgList[" + i + "].imgUrl") != null; i++) {
				String url = r.param("forwardImgList[" + i + "].imgUrl");
				s.insert("forwardImgs", new JSONObject().put("forwardId", f.get("id"))
						.put("imgUrl", url.startsWith("http") ? url : "http://203.0.113.10:8090/upload/post/" + url));
			}
			return f.get("id");
		});
		b.post("/forwardCenter/insertReviewForward", r -> {
			JSONObject u = user(s, r.param("reviewUserId"));
			return s.insert("reviewForwards", new JSONObject().put("forwardId", post(s, r.param("forwardId")).get("id"))
					.put("reviewUserId", u.get("id")).put("reviewUserName", u.opt("name"))
					.put("reviewContent", r.param("reviewContent")).put("createTime", System.currentTimeMillis())).get("id");
		});
		b.post("/forwardCenter/insertUpVoteForward", r -> {
			if (mine(s, "upVoteForwards", r.param("forwardId"), r.param("userId")) != null) {
				throw new Backend.Refusal("REPEAT");
			}
			return mark(s, "upVoteForwards", r);
		});
		// A second collect is refused with the text the detail screen shows.
		b.post("/forwardCenter//insertCollect", r -> mine(s, "collects", r.param("forwardId"), r.param("userId")) == null
				? mark(s, "collects", r) : new Backend.Raw(200, "application/json;charset=UTF-8", new JSONObject()
						.put("msg", "REPEAT").put("body", "您已经收藏过啦").toString().getBytes(StandardCharsets.UTF_8)));
		b.get("/forwardCenter/deleteCollect/{id}", r -> {
			if (!s.delete("collects", r.var("id"))) {
				throw new Backend.Refusal("FAIL");
			}
			return null;
		});
		// Oldest collect first (the screen turns each page round); createTime is when it was collected.
		b.get("/forwardCenter/getCollectList/{uid}/{page}", r -> {
			List<JSONObject> mine = s.where("collects", c -> Store.same(c.opt("userId"), r.var("uid")));
			JSONArray page = new JSONArray();
			for (JSONObject c : page(mine, r)) {
				page.put(forward(s, s.find("forwards", c.get("forwardId")), r.var("uid")).put("collectId", c.get("id"))
						.put("createTime", c.get("createTime")));
			}
			return UserRoutes.userInfo(s, r.var("uid")).put("forwardList", page);
		});
	}

	/** The user {uid} (with tagList) and the page {page} of the posts that pass, newest first, as forwardList. */
	static JSONObject list(Store s, Request r, Predicate<JSONObject> which) throws JSONException {
		List<JSONObject> posts = s.where("forwards", which);
		posts.sort(Comparator.comparingLong((JSONObject f) -> f.optLong("createTime")).thenComparingInt(f -> f.optInt("id")).reversed());
		JSONArray page = new JSONArray();
		for (JSONObject f : page(posts, r)) {
			page.put(forward(s, f, r.var("uid")));
		}
		return UserRoutes.userInfo(s, r.var("uid")).put("forwardList", page);
	}

	static List<JSONObject> page(List<JSONObject> rows, Request r) {
		return rows.stream().skip((long) PAGE * Integer.parseInt(r.var("page"))).limit(PAGE).collect(Collectors.toList());
	}

	/** A post as the screens read it: its author, pictures, comments, likes and collects, and the viewer's marks. */
	static JSONObject forward(Store s, JSONObject f, Object viewer) throws JSONException {
		JSONObject u = s.find("users", f.get("userId")), out = Store.pick(f, "id", "userId", "content", "createTime")
				.put("userName", u.opt("name")).put("position", u.opt("positionName"))
				.put("companyName", u.opt("companyName")).put("avatar", u.opt("avatar"));
		String[] keys = { "forwardImgList", "reviewForwardList", "upVoteForwardList", "collectUserNameList" };
		for (int i = 0; i < PARTS.length; i++) {
			out.put(keys[i], new JSONArray(s.where(PARTS[i], x -> Store.same(x.opt("forwardId"), f.opt("id")))));
		}
		return out.put("reviewForwardCount", out.getJSONArray("reviewForwardList").length())
				.put("upVoteForwardCount", out.getJSONArray("upVoteForwardList").length())
				.put("checkCollect", mine(s, "collects", f.get("id"), viewer) == null ? 0 : 1)
				.put("checkUpVoteForward", mine(s, "upVoteForwards", f.get("id"), viewer) == null ? 0 : 1);
	}

	/** Whether the "friends" row joins the two users, either way round. */
	static boolean friends(JSONObject x, Object a, Object b) {
		return Store.same(x.opt("userId"), a) && Store.same(x.opt("friendId"), b)
				|| Store.same(x.opt("userId"), b) && Store.same(x.opt("friendId"), a);
	}

	/** The viewer's like or collect of the post, or null. */
	static JSONObject mine(Store s, String table, Object fid, Object uid) {
		List<JSONObject> rows = s.where(table, x -> Store.same(x.opt("forwardId"), fid) && Store.same(x.opt("userId"), uid));
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** Records the like or collect of forwardId by userId; answers its id. */
	static Object mark(Store s, String table, Request r) throws JSONException {
		JSONObject u = user(s, r.param("userId"));
		return s.insert(table, new JSONObject().put("forwardId", post(s, r.param("forwardId")).get("id"))
				.put("userId", u.get("id")).put("userName", u.opt("name")).put("createTime", System.currentTimeMillis())).get("id");
	}

	static JSONObject post(Store s, String id) {
		return found(s.find("forwards", id));
	}

	static JSONObject user(Store s, String id) {
		return found(s.find("users", id));
	}

	static JSONObject found(JSONObject row) {
		if (row == null) {
			throw new Backend.Refusal("FAIL");
		}
		return row;
	}
}
