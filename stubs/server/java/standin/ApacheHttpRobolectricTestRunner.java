/*
 * The host's part for the app's Apache HttpClient calls (util.HttpPostTask, network.HttpRequestTask):
 * a Robolectric runner that loads org.apache.http.* from httpclient/httpcore 4.x instead of the
 * legacy copies inside android-all, whose SSLSocketFactory does not implement httpclient 4.5's
 * interfaces, so that their https requests work. The tests and the start run under it.
 */
package standin;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class ApacheHttpRobolectricTestRunner extends RobolectricTestRunner {
	/**
	 * The org.apache.http classes that android-all 15 also contains. The explicit list matters:
	 * Robolectric caches sandboxes by InstrumentationConfiguration.equals(), which ignores
	 * doNotAcquirePackage() but not doNotAcquireClass().
	 */
	private static final String[] OVERLAP = {
		"org.apache.http.conn.ConnectTimeoutException",
		"org.apache.http.conn.scheme.HostNameResolver",
		"org.apache.http.conn.scheme.LayeredSocketFactory",
		"org.apache.http.conn.scheme.SocketFactory",
		"org.apache.http.conn.ssl.AbstractVerifier",
		"org.apache.http.conn.ssl.AllowAllHostnameVerifier",
		"org.apache.http.conn.ssl.BrowserCompatHostnameVerifier",
		"org.apache.http.conn.ssl.SSLSocketFactory",
		"org.apache.http.conn.ssl.StrictHostnameVerifier",
		"org.apache.http.conn.ssl.X509HostnameVerifier",
		"org.apache.http.params.CoreConnectionPNames",
		"org.apache.http.params.HttpConnectionParams",
		"org.apache.http.params.HttpParams",
	};

	public ApacheHttpRobolectricTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		InstrumentationConfiguration.Builder builder = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.");
		for (String overlap : OVERLAP) {
			builder.doNotAcquireClass(overlap);
		}
		return builder.build();
	}
}
