/* Stand-in server pages (catalogue, schemes, orders and distributors); see StandInServer. */
package standin;

final class OrderPages {
	private OrderPages() {
	}

	static void register(StandInServer server) {
	}
}
