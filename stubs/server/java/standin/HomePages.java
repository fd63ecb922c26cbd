/* Stand-in server pages (home, session, settings and profile); see StandInServer. */
package standin;

final class HomePages {
	private HomePages() {
	}

	static void register(StandInServer server) {
	}
}
