package com.tallezo.server.router;

import edu15.Properties;

import java.io.IOException;
import java.util.LinkedList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Client of the pool of computer-algebra sessions (MapleServer). The first call starts
 * MAPLE_MIN_SERVERS sessions and the PoolMonitor; more are started up to MAPLE_MAX_SERVERS,
 * beyond that a call waits for an idle one.
 */
public class MapleCall {
	private static final Log logger = LogFactory.getLog(MapleCall.class);

	private static final LinkedList<MapleServer> idle = new LinkedList<MapleServer>();
	private static int servers = 0; // idle and busy

	public MapleCall() {
	}

	/**
	 * Runs the command in an idle session and returns its reply. A session whose command failed
	 * is restarted before it is used again.
	 */
	public String execute(String command) throws IOException, MapleSyntaxException {
		MapleServer server = take();
		boolean ok = false;
		try {
			server.initialize();
			String reply = server.execute(command);
			ok = true;
			return reply;
		} finally {
			giveBack(server, ok);
		}
	}

	/**
	 * Whether the program at path answers as the computer-algebra process does: it starts, takes
	 * the init command and computes 1+1 = 2.
	 */
	public boolean verifyMapleConnection(String path) {
		MapleServer server = null;
		try {
			server = new MapleServer(path);
			server.initialize();
			return "2".equals(server.execute("1+1").trim());
		} catch (Exception e) {
			logger.warn("No computer-algebra process at " + path + ": " + e.getMessage());
			return false;
		} finally {
			if (server != null) server.stop();
		}
	}

	private static MapleServer take() throws IOException {
		synchronized (idle) {
			if (!PoolMonitor.isRun()) {
				PoolMonitor.begin();
				fill();
			}
			while (idle.isEmpty() && servers >= Properties.MAPLE_MAX_SERVERS) {
				try {
					idle.wait();
				} catch (InterruptedException e) {
					throw new IOException(e.toString());
				}
			}
			if (!idle.isEmpty()) return idle.removeFirst();
			servers++;
		}
		try {
			return new MapleServer();
		} catch (IOException e) {
			drop();
			throw e;
		}
	}

	private static void giveBack(MapleServer server, boolean ok) {
		if (!ok) {
			try {
				server.restart();
			} catch (IOException e) {
				logger.error("Computer-algebra session dropped: " + e.getMessage());
				drop();
				return;
			}
		}
		synchronized (idle) {
			idle.addLast(server);
			idle.notify();
		}
	}

	private static void drop() {
		synchronized (idle) {
			servers--;
			idle.notify();
		}
	}

	/** Starts sessions up to the minimum, in place of those dropped (PoolMonitor). */
	static void fill() {
		synchronized (idle) {
			try {
				while (servers < Properties.MAPLE_MIN_SERVERS) {
					idle.addLast(new MapleServer());
					servers++;
					idle.notify();
				}
			} catch (IOException e) {
				logger.error("Cannot start a computer-algebra session: " + e.getMessage());
			}
		}
	}
}
