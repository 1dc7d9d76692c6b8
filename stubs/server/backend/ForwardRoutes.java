// The backend replacement's progress feed (forwardCenter) routes.
package backend;

class ForwardRoutes {
	static void register(Backend b) {
	}
}
