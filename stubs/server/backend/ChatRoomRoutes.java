// The backend replacement's tea-house (chat room) routes: "chatRooms" rows {id, roomId (its id in the chat service), name,
// theme, desc, avatar, status, open, startTime, closedTime, owner (a user id)}; a room's black list, "blackLists" rows
// {id, roomId, imid}.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

class ChatRoomRoutes {
	static void register(Backend b) {
		Store s = b.store;
		// Every room, forbidden to the user (by imid) on its black list.
		b.get("/chatRoom/userId/{imid}", r -> {
			JSONArray rooms = new JSONArray();
			for (JSONObject c : s.list("chatRooms")) {
				rooms.put(Store.pick(c, "id", "roomId", "name", "theme", "desc", "avatar", "status", "open", "owner")
						.put("ownerName", s.find("users", c.get("owner")).opt("name"))
						.put("forbidden", !s.where("blackLists", x -> Store.same(x.opt("roomId"), c.opt("roomId"))
								&& Store.same(x.opt("imid"), r.var("imid"))).isEmpty()));
			}
			return rooms;
		});
		b.get("/chatRoom/{roomId}", r -> {
			JSONObject c = s.findBy("chatRooms", "roomId", r.var("roomId"));
			if (c == null) {
				throw new Backend.Refusal("FAIL");
			}
			JSONObject owner = s.find("users", c.get("owner"));
			return Store.pick(c, "name", "avatar", "desc", "status", "startTime", "closedTime").put("ownerName", owner.opt("name"))
					.put("ownerDetails", Store.pick(owner, "id", "imid", "companyName", "positionName", "score", "avatar"));
		});
		// The room's owner forbids it to a user.
		b.post("/blackList/pullIntoBlackList", r -> {
			s.insert("blackLists", new JSONObject().put("roomId", r.param("roomId")).put("imid", r.param("imid")));
			return null;
		});
	}
}
