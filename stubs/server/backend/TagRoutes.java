// The backend replacement's tag routes.
package backend;

class TagRoutes {
	static void register(Backend b) {
	}
}
