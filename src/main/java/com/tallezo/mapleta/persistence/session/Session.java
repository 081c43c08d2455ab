package com.tallezo.mapleta.persistence.session;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The database connection of one thread, with nesting transactions.
 */
public class Session {

	private final String url, user, password;

	private Connection connection;

	private int depth;

	public Session(String url, String user, String password) {
		this.url = url;
		this.user = user;
		this.password = password;
	}

	/**
	 * The thread's connection, opened on first use and kept until release (JdbcSessionFactory.closeSession).
	 */
	public Connection open() throws SQLException {
		if (connection == null || connection.isClosed()) {
			connection = DriverManager.getConnection(url, user, password);
		}
		return connection;
	}

	/**
	 * Closes the statement and result set; the connection stays open for the thread.
	 */
	public void close(Statement st, ResultSet rs) {
		try {
			if (rs != null) rs.close();
		} catch (SQLException e) {
			// ignored
		}
		try {
			if (st != null) st.close();
		} catch (SQLException e) {
			// ignored
		}
	}

	public void beginTransaction() {
		try {
			if (depth == 0) {
				open().setAutoCommit(false);
			}
			depth++;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Commits when the outermost transaction ends.
	 */
	public void commit() {
		if (depth == 0) return;
		if (--depth == 0) {
			try {
				connection.commit();
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			} finally {
				endTransaction();
			}
		}
	}

	/**
	 * Rolls back at once, whatever the depth.
	 */
	public void rollback() {
		if (depth == 0) return;
		depth = 0;
		try {
			connection.rollback();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		} finally {
			endTransaction();
		}
	}

	private void endTransaction() {
		try {
			connection.setAutoCommit(true);
		} catch (SQLException e) {
			release();
		}
	}

	/**
	 * Closes the connection.
	 */
	public void release() {
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				// ignored
			}
		}
		connection = null;
		depth = 0;
	}
}
