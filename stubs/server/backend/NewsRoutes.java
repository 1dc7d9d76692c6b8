// The backend replacement's news routes.
package backend;

class NewsRoutes {
	static void register(Backend b) {
	}
}
