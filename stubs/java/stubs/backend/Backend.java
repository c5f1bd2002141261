// Part of the backend stand-in: the server (HTTP on 127.0.0.1:18080, reached as the JVM's http proxy; websocket on 127.0.0.1:8080) and the dispatch by host and path.
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's http:// requests arrive here through -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=18080
 * with the absolute URL in the request line; the host names resolve to this machine through
 * -Djdk.net.hosts.file (stubs/hosts), which the websocket client uses for push.example.
 * The seed is stubs/data/seed.json next to that hosts file (or -Dbackend.seed=<file>).
 */
public class Backend {

	public static final int HTTP_PORT = 18080;
	public static final int PUSH_PORT = 8080;
	private static final String API_PREFIX = "/backend/01/httpdocs/";

	private static final Object LOCK = new Object();
	private static Store sStore;
	private static HttpServer sServer;
	private static PushServer sPush;

	public static synchronized void start() {
		if (sServer != null) return;
		try {
			synchronized (LOCK) {
				sStore = new Store(seedFile());
			}
			final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 50);
			ExecutorService executor = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "backend-http");
				t.setDaemon(true);
				return t;
			});
			server.setExecutor(executor);
			server.createContext("/", Backend::serve);
			// started from a daemon thread, so the server's own thread is a daemon too
			Thread starter = new Thread(server::start, "backend-start");
			starter.setDaemon(true);
			starter.start();
			starter.join();
			PushServer push = new PushServer(new InetSocketAddress("127.0.0.1", PUSH_PORT));
			push.startAndWait();
			sServer = server;
			sPush = push;
		} catch (Exception e) {
			throw new IllegalStateException("backend stand-in did not start", e);
		}
	}

	/** A fresh store loaded from the seed; open push connections are closed. */
	public static synchronized void reset() {
		try {
			synchronized (LOCK) {
				sStore = new Store(seedFile());
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		if (sPush != null) sPush.closeAll();
	}

	/** The current store (users, songs, comments, logs, mails, pushes... as the server keeps them). */
	public static Store store() {
		synchronized (LOCK) {
			return sStore;
		}
	}

	static Store.User userByToken(String token) {
		synchronized (LOCK) {
			return sStore == null ? null : sStore.userByToken(token);
		}
	}

	/** Keeps the message and sends {"message": text} to the user's push connections. */
	static void push(String userId, String text) {
		Store.Push p = new Store.Push();
		p.user = userId;
		p.text = text;
		p.time = System.currentTimeMillis();
		sStore.pushes.add(p);
		if (sPush != null) sPush.deliver(userId, text);
	}

	/** Whether the user's app has an open, greeted push connection. */
	public static boolean pushJoined(String userId) {
		return sPush != null && sPush.joined(userId);
	}

	private static Path seedFile() {
		String explicit = System.getProperty("backend.seed");
		if (explicit != null) return Paths.get(explicit);
		String hosts = System.getProperty("jdk.net.hosts.file");
		if (hosts != null) {
			File seed = new File(new File(hosts).getAbsoluteFile().getParentFile(), "data/seed.json");
			if (seed.exists()) return seed.toPath();
		}
		for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
			File seed = new File(dir, "stubs/data/seed.json");
			if (seed.exists()) return seed.toPath();
		}
		throw new IllegalStateException("stubs/data/seed.json not found");
	}

	private static void serve(HttpExchange ex) {
		Reply reply;
		try {
			reply = dispatch(new Request(ex));
		} catch (Exception e) {
			reply = new Reply(500, "text/plain; charset=utf-8", ("" + e).getBytes());
		}
		try {
			ex.getResponseHeaders().set("Content-Type", reply.contentType);
			ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(reply.body);
			}
		} catch (Exception e) {
			// the client went away
		} finally {
			ex.close();
		}
	}

	private static Reply dispatch(Request r) throws Exception {
		FileHost.Job job;
		synchronized (LOCK) {
			Store store = sStore;
			r.user = store.userByToken(r.sessid);
			if (FileHost.isFileHost(r.host)) {
				job = new FileHost(store).handle(r);
			} else if (r.host.equals("demo.service-one.example") && r.path.startsWith(API_PREFIX)) {
				return api(store, r.path.substring(API_PREFIX.length()), r);
			} else {
				Reply reply = new ServiceHosts(store).handle(r);
				return reply != null ? reply : Reply.notFound();
			}
		}
		return job.run();
	}

	private static Reply api(Store store, String file, Request r) {
		switch (file) {
			case "backend.php": return new BackendFunctions(store).handle(r.text("function"), r);
			case "user.php": return new UserApi(store).handle(r.text("action"), r);
			case "song.php": return new SongApi(store).handle(r.text("action"), r);
			case "karaoke.php": return new KaraokeApi(store).handle(r.text("action"), r);
			case "competition.php": return new CompetitionApi(store).handle(r.text("action"), r);
			case "tvshow.php": return new TvShowApi(store).handle(r.text("action"), r);
			case "payment.php": return new PaymentApi(store).handle(r.text("action"), r);
		}
		return Reply.notFound();
	}
}
