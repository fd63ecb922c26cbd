/* Stand-in server pages (notifications, messages and product rating); see StandInServer. */
package standin;

final class NotificationPages {
	private NotificationPages() {
	}

	static void register(StandInServer server) {
	}
}
