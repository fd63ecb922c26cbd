/* Stand-in server pages (MCC, complaints, suggestions and market study); see StandInServer. */
package standin;

final class FeedbackPages {
	private FeedbackPages() {
	}

	static void register(StandInServer server) {
	}
}
