// The backend replacement's chat room routes.
package backend;

class ChatRoomRoutes {
	static void register(Backend b) {
	}
}
