/*
 * A stub server site (see StubServer).
 */
package stubserver;

import java.io.IOException;

final class FilesSite implements StubServer.Site {
	@Override
	public void serve(Exchange exchange) throws IOException {
		exchange.notFound();
	}
}
