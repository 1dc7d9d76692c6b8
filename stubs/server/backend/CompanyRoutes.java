// The backend replacement's company routes.
package backend;

class CompanyRoutes {
	static void register(Backend b) {
	}
}
