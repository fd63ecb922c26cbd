/* Stand-in server pages (routes, outlets, visits and locations); see StandInServer. */
package standin;

final class RoutePages {
	private RoutePages() {
	}

	static void register(StandInServer server) {
	}
}
