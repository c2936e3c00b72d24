/*
 * The stub servers: small working replacements for the servers the app calls (config and plugin
 * server, video API, files, user API, CRM, drive records, the app's own service). HTTP listens on
 * port 80 and HTTPS on port 443 of stubs.ip (127.0.0.1 unless set); the hosts file beside this
 * folder maps every host name to that address, and each request goes to the site of its Host
 * header. Each site computes its reply from the request and the data files in stubs.data.
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
	/** A site answers the requests for its host names. */
	public interface Site {
		void serve(Exchange exchange) throws IOException;
	}

	private static final Map<String, Site> SITES = new HashMap<>();

	static {
		Site plugin = new PluginSite();
		SITES.put("config.mediaservice.example", plugin);
		SITES.put("plugin-server.example", plugin);
		SITES.put("api.letvcloud.com", new LetvSite());
		SITES.put("files.example", new FilesSite());
		Site user = new UserSite();
		SITES.put("api.example", user);
		SITES.put("api.service.example", user);
		SITES.put("live-service.example", new LiveServiceSite());
		Site crm = new CrmSite();
		SITES.put("crm.example", crm);
		SITES.put("records.example", crm);
		SITES.put("crm.cableservice.example", crm);
	}

	private StubServer() {
	}

	/** A file of the stub servers' data folder. */
	public static Path data(String name) {
		return Paths.get(System.getProperty("stubs.data", "stubs/data"), name);
	}

	/** The tab-separated rows of a data file (UTF-8), without blank and # lines. */
	public static List<String[]> rows(String name) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(data(name))) {
			if (!line.isBlank() && !line.startsWith("#")) {
				rows.add(line.split("\t", -1));
			}
		}
		return rows;
	}

	/**
	 * Starts both servers once per process (the flag is a system property, so class loaders that
	 * load this class again see it).
	 */
	public static synchronized void start() throws Exception {
		if (System.getProperty("stubs.started") != null) {
			return;
		}
		String ip = System.getProperty("stubs.ip", "127.0.0.1");
		HttpServer http = HttpServer.create(new InetSocketAddress(ip, 80), 0);
		http.createContext("/", StubServer::dispatch);
		http.setExecutor(Executors.newCachedThreadPool(StubServer::daemon));
		http.start();
		HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		https.createContext("/", StubServer::dispatch);
		https.setExecutor(Executors.newCachedThreadPool(StubServer::daemon));
		https.start();
		System.setProperty("stubs.started", ip);
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stub servers on " + System.getProperty("stubs.ip", "127.0.0.1") + ":80 and :443");
		Thread.currentThread().join();
	}

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "stub-server");
		t.setDaemon(true);
		return t;
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = System.getProperty("stubs.keystorePassword", "stubpass").toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore", "stubs/keystore.p12"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		// Sets up the JDK's TLS classes now, before a test host (Robolectric) puts its own security
		// provider first, which can't set them up.
		context.createSSLEngine();
		return context;
	}

	private static void dispatch(com.sun.net.httpserver.HttpExchange http) throws IOException {
		Exchange exchange = new Exchange(http);
		try {
			Site site = SITES.get(exchange.host());
			if (site == null) {
				exchange.reply(404, "text/plain", "no site " + exchange.host());
			} else {
				site.serve(exchange);
			}
		} catch (Exception e) {
			e.printStackTrace();
			exchange.reply(500, "text/plain", String.valueOf(e));
		} finally {
			http.close();
		}
	}

	static String lower(String s) {
		return s == null ? null : s.toLowerCase(Locale.ROOT);
	}
}
