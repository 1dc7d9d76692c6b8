// The backend replacement's task routes.
package backend;

class TaskRoutes {
	static void register(Backend b) {
	}
}
