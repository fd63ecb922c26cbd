/* Stand-in server pages (tour plan (MTP), DSR, expenses and leave); see StandInServer. */
package standin;

final class PlanPages {
	private PlanPages() {
	}

	static void register(StandInServer server) {
	}
}
