/*
 * A Robolectric shadow replaces SchemeRegistryFactory.createDefault, so every default registry
 * maps http to the plain factory on port 80 and https to Tls on port 443. Tls creates sockets from
 * the JVM's default SSLSocketFactory. Each socket it returns passes through checked(), which turns
 * on HTTPS endpoint identification before the handshake. connectSocket either uses the socket it
 * is given or creates one, then applies the connection and read timeouts from HttpParams.
 */
package io.aldalio.live.testing;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeLayeredSocketFactory;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * https for the app's DefaultHttpClient: android-all carries a few classes of Android's old Apache
 * client (org.apache.http.conn.ssl.SSLSocketFactory among them) that Robolectric loads in place of
 * httpclient 4.5's, so its default https scheme fails (IncompatibleClassChangeError). The default
 * scheme registry gets an https socket factory on the JVM's TLS instead (its trust store, host name
 * checked). Registered for all tests in robolectric.properties.
 */
@Implements(className = "org.apache.http.impl.conn.SchemeRegistryFactory", isInAndroidSdk = false)
public class HttpsScheme {
	@Implementation
	protected static SchemeRegistry createDefault() {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
		registry.register(new Scheme("https", 443, new Tls()));
		return registry;
	}

	static class Tls implements SchemeLayeredSocketFactory {
		/**
		 * Comes from the JVM's default SSL context, with its trust store.
		 */
		private final SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();

		@Override
		public Socket createSocket(HttpParams params) throws IOException {
			// Returns an unconnected socket that connectSocket later binds and connects.
			return checked(factory.createSocket());
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String host, int port, HttpParams params) throws IOException {
			// Passing true as autoClose means closing the TLS socket also closes the socket under
			// it.
			return checked(factory.createSocket(socket, host, port, true));
		}

		@Override
		public Socket connectSocket(Socket socket, InetSocketAddress remote, InetSocketAddress local, HttpParams params)
				throws IOException {
			// Creates a socket only when the caller passes none.
			Socket s = socket != null ? socket : createSocket(params);
			if (local != null) {
				s.bind(local);
			}
			// Timeouts come from HttpParams; under java.net.Socket, 0 means no limit.
			s.connect(remote, HttpConnectionParams.getConnectionTimeout(params));
			s.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
			return s;
		}

		@Override
		public boolean isSecure(Socket socket) {
			return true;
		}

		private static Socket checked(Socket socket) {
			SSLParameters parameters = ((SSLSocket) socket).getSSLParameters();
			// The "HTTPS" algorithm makes the handshake check the server certificate against the
			// host name.
			parameters.setEndpointIdentificationAlgorithm("HTTPS");
			((SSLSocket) socket).setSSLParameters(parameters);
			return socket;
		}
	}
}
