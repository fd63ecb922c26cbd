/* Stand-in server pages (outlet details, photos, potential, class and retailer 360); see StandInServer. */
package standin;

final class OutletPages {
	private OutletPages() {
	}

	static void register(StandInServer server) {
	}
}
