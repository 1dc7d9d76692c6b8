// The backend replacement's user (personal data) routes.
package backend;

class UserRoutes {
	static void register(Backend b) {
	}
}
