// The backend replacement's task routes: the task list with each task's progress read from what the user did, rewards
// and ignored tasks.
package backend;

import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TaskRoutes {
	/**
	 * "tasks" rows (data.json) {id 0..5, title, content, bonus, taskImg, total}; "taskClosed" rows {userId, taskId, how
	 * ("ignore" or "reward")} leave the list.
	 */
	static void register(Backend b) {
		Store s = b.store;
		b.get("/taskCenter/getTaskList/{userId}", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject t : s.list("tasks")) {
				if (closed(s, r.var("userId"), t.get("id")) == null) {
					list.put(Store.pick(t, "id", "title", "content", "bonus", "taskImg", "total")
							.put("finished", finished(s, r.var("userId"), t)));
				}
			}
			return list;
		});
		b.post("/taskCenter/receiveScore", r -> {
			String user = r.param("userId");
			JSONObject t = s.find("tasks", r.param("taskId")), u = s.find("users", user);
			if (t == null || u == null || closed(s, user, t.get("id")) != null || finished(s, user, t) != t.getInt("total")) {
				throw new Backend.Refusal("FAIL");
			}
			u.put("score", u.optInt("score") + t.getInt("bonus"));
			return close(s, user, t, "reward");
		});
		b.post("/taskCenter/insertTaskIgnore", r -> {
			JSONObject t = s.find("tasks", r.param("taskId"));
			if (t == null || closed(s, r.param("userId"), t.get("id")) != null) {
				throw new Backend.Refusal("FAIL");
			}
			return close(s, r.param("userId"), t, "ignore");
		});
	}

	private static JSONObject closed(Store s, Object user, Object task) {
		List<JSONObject> rows = s.where("taskClosed", c -> Store.same(c.opt("userId"), user) && Store.same(c.opt("taskId"), task));
		return rows.isEmpty() ? null : rows.get(0);
	}

	private static Object close(Store s, String user, JSONObject task, String how) throws JSONException {
		s.insert("taskClosed", new JSONObject().put("userId", Integer.valueOf(user)).put("taskId", task.get("id")).put("how", how));
		return null;
	}

	/**
	 * How far the user is with the task, at most its total: 0 invitation codes claimed ("invitations" rows given the
	 * user's id), 1 profile fields filled (avatar, sex, age, city), 2 companies added, 3 friends invited (the user's codes
	 * used at sign-up), 4 posts published, 5 friends added.
	 */
	private static int finished(Store s, Object user, JSONObject task) throws JSONException {
		JSONObject u = s.find("users", user);
		int done = 0;
		switch (task.getInt("id")) {
		case 0:
			done = s.where("invitations", c -> Store.same(c.opt("userId"), user)).size();
			break;
		case 1:
			for (String field : new String[] { "avatar", "sex", "age", "city" }) {
				done += u == null || u.isNull(field) || u.get(field).toString().isEmpty() ? 0 : 1;
			}
			break;
		case 2:
			done = s.where("companies", c -> Store.same(c.opt("userId"), user)).size();
			break;
		case 3:
			done = s.where("invitations", c -> Store.same(c.opt("userId"), user) && c.optBoolean("used")).size();
			break;
		case 4:
			done = s.where("forwards", f -> Store.same(f.opt("userId"), user)).size();
			break;
		case 5:
			done = s.where("friends", f -> f.optInt("isFriendVerify") == 1
					&& (Store.same(f.opt("userId"), user) || Store.same(f.opt("friendId"), user))).size();
			break;
		}
		return Math.min(done, task.getInt("total"));
	}
}
