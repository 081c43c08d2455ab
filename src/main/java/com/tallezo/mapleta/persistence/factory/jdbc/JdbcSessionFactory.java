/*
 * Gives each calling thread one lazily created Session and frees it on request. currentSession
 * reads the thread's slot and, when it is empty, makes sure the shared connection settings are
 * loaded once, then builds a Session from them. closeSession rolls back, releases and clears that
 * slot. The settings are shared by all threads, but each Session stays with the thread that made
 * it, so closeSession must run on that same thread to free it.
 */
package com.tallezo.mapleta.persistence.factory.jdbc;

import com.tallezo.mapleta.gateway.GatewayService;
import com.tallezo.mapleta.persistence.session.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Hands each thread its own Session; the database settings come from system.properties of the config folder.
 */
public class JdbcSessionFactory {

	private static Log log = LogFactory.getLog(JdbcSessionFactory.class);

	/**
	 * One Session per thread; a pooled thread keeps its Session across tasks until closeSession
	 * removes it.
	 */
	private static final ThreadLocal<Session> sessions = new ThreadLocal<Session>();

	/**
	 * Written only inside loadSettings; url is assigned last and marks that loading has finished.
	 */
	private static String url, user, password;

	/**
	 * Synchronized so that two threads opening their first sessions at once read the file and set
	 * the fields only once.
	 */
	private static synchronized void loadSettings() {
		// Already loaded, so later calls skip reading the file.
		if (url != null) return;
		Properties p = new Properties();
		try {
			InputStream in = new FileInputStream(new File(GatewayService.getConfigDir(), "system.properties"));
			try {
				p.load(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// A missing or unreadable file does not stop startup; p stays empty or partly filled
			// and the defaults below fill the gaps.
			log.warn("system.properties could not be read, using the default database settings: " + e);
		}
		try {
			// Loading the PostgreSQL driver class registers it with DriverManager; if the class is
			// missing, that is only logged.
			Class.forName("org.postgresql.Driver");
		} catch (ClassNotFoundException e) {
			log.error(e);
		}
		// Values are trimmed, so trailing spaces in the file do not end up in the login or the
		// URL.
		user = p.getProperty("jdbc.user", "ta").trim();
		password = p.getProperty("jdbc.password", "ta").trim();
		url = p.getProperty("jdbc.url", "jdbc:postgresql://localhost:5432/ta").trim();
	}

	public static Session currentSession() {
		Session session = sessions.get();
		// This is the first call on this thread, or the first since closeSession, so a new Session
		// is built and stored for reuse.
		if (session == null) {
			loadSettings();
			session = new Session(url, user, password);
			sessions.set(session);
		}
		return session;
	}

	/**
	 * Rolls back a transaction left open, closes the connection and forgets the thread's session.
	 */
	public static void closeSession() {
		Session session = sessions.get();
		if (session != null) {
			try {
				// A failed rollback is logged rather than thrown, so release and removal below
				// still happen.
				session.rollback();
			} catch (RuntimeException e) {
				log.error(e);
			}
			session.release();
			// Clearing the slot makes the next currentSession on this thread build a fresh Session
			// instead of returning the released one.
			sessions.remove();
		}
	}
}
