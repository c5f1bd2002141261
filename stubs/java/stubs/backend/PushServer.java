// Part of the backend stand-in: the push websocket server (ws://push.example:8080); a connection joins its user after the greeting {"author": user id, "message": session token}.
package stubs.backend;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PushServer extends WebSocketServer {

	private final CountDownLatch mStarted = new CountDownLatch(1);
	private volatile Exception mStartError;

	public PushServer(InetSocketAddress address) {
		super(address);
		setReuseAddr(true);
		setDaemon(true);
	}

	/** Starts listening and waits until the socket is bound. */
	public void startAndWait() throws Exception {
		start();
		if (!mStarted.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("push server did not start");
		if (mStartError != null) throw mStartError;
	}

	@Override
	public void onStart() {
		mStarted.countDown();
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
	}

	/** The greeting: a valid token of that user makes the connection his; anything else closes it. */
	@Override
	public void onMessage(WebSocket conn, String message) {
		if (conn.getAttachment() != null) return;
		String author = null, token = null;
		try {
			JSONObject greeting = new JSONObject(message);
			author = greeting.optString("author", null);
			token = greeting.optString("message", null);
		} catch (Exception e) {
			// not a greeting
		}
		Store.User u = Backend.userByToken(token);
		if (u == null || !u.id.equals(author)) {
			conn.close(CloseFrame.POLICY_VALIDATION, "not signed in");
			return;
		}
		conn.setAttachment(u.id);
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		if (conn == null) {
			mStartError = ex;
			mStarted.countDown();
		}
	}

	/** Sends {"message": text} to every connection of the user. */
	public void deliver(String userId, String text) {
		String json = Json.obj("message", text).toString();
		for (WebSocket conn : getConnections()) {
			if (userId.equals(conn.getAttachment()) && conn.isOpen()) conn.send(json);
		}
	}

	/** Whether a connection has joined the user with its greeting. */
	public boolean joined(String userId) {
		for (WebSocket conn : getConnections()) {
			if (userId.equals(conn.getAttachment()) && conn.isOpen()) return true;
		}
		return false;
	}

	public void closeAll() {
		for (WebSocket conn : getConnections()) conn.close(CloseFrame.GOING_AWAY, "reset");
	}
}
