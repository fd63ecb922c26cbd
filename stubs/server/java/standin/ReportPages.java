/* Stand-in server pages (dispatch, pending-order and other reports, SE 360); see StandInServer. */
package standin;

final class ReportPages {
	private ReportPages() {
	}

	static void register(StandInServer server) {
	}
}
