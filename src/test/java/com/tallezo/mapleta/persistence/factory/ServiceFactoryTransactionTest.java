/*
 * Checks ServiceFactory's nested transactions on stored system properties. After an inner commit
 * the work is visible in this session but still hidden from another connection until the outermost
 * commit. An inner rollback discards the whole transaction even though the outer one then commits,
 * and closing the session with a transaction open discards its work. Reads from another connection
 * come from a separate thread; cleanUp closes the session and deletes both keys.
 */
package com.tallezo.mapleta.persistence.factory;

import static org.junit.Assert.*;

import com.tallezo.mapleta.persistence.factory.jdbc.JdbcSessionFactory;
import com.tallezo.mapleta.persistence.service.systemproperty.ISystemPropertyServiceProvider;
import com.tallezo.mapleta.pm.dto.SystemPropertyDTO;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;

/**
 * Transactions nest: only the outermost commit commits, a rollback undoes all at once.
 */
public class ServiceFactoryTransactionTest {

	private ISystemPropertyServiceProvider service = ServiceFactory.systemPropertyService();
	/**
	 * A nanoTime suffix keeps these keys apart from stored properties and from other runs.
	 */
	private String key = "test." + System.nanoTime();

	@After
	public void cleanUp() throws Exception {
		// Closing the session first ends any transaction a failed test left open, which discards
		// its work before the deletes run.
		JdbcSessionFactory.closeSession();
		service.delete(property(key + ".a", null));
		service.delete(property(key + ".b", null));
	}

	private SystemPropertyDTO property(String k, String value) {
		SystemPropertyDTO p = new SystemPropertyDTO();
		p.setKey(k);
		p.setValue(value);
		return p;
	}

	/** The value as another thread, on its own connection, reads it. */
	private String readElsewhere(final String k) throws Exception {
		// A fresh single-thread executor runs the read on a new thread, which does not share this
		// thread's session; the thread closes its own session after the read.
		return Executors.newSingleThreadExecutor().submit(new Callable<String>() {
			public String call() throws Exception {
				SystemPropertyDTO p = ServiceFactory.systemPropertyService().findByKey(k);
				JdbcSessionFactory.closeSession();
				return p == null ? null : p.getValue();
			}
		}).get();
	}

	@Test
	public void onlyTheOutermostCommitCommits() throws Exception {
		ServiceFactory.beginTransaction();
		service.save(property(key + ".a", "1"));
		ServiceFactory.beginTransaction();
		service.save(property(key + ".b", "2"));
		ServiceFactory.commitTransaction();
		// The inner commit did not commit: another connection still sees nothing, while this
		// session sees its own write.
		assertNull(readElsewhere(key + ".b"));
		assertEquals("2", service.findByKey(key + ".b").getValue());
		// Only this outermost commit makes both values visible to other connections.
		ServiceFactory.commitTransaction();
		assertEquals("1", readElsewhere(key + ".a"));
		assertEquals("2", readElsewhere(key + ".b"));
	}

	@Test
	public void aRollbackUndoesTheInnerWorkAtOnce() throws Exception {
		ServiceFactory.beginTransaction();
		service.save(property(key + ".a", "1"));
		ServiceFactory.beginTransaction();
		service.save(property(key + ".b", "2"));
		// Rolling back the inner level discards key a as well, although a was written before the
		// inner transaction began.
		ServiceFactory.rollbackTransaction();
		ServiceFactory.commitTransaction();
		assertNull(service.findByKey(key + ".a"));
		assertNull(service.findByKey(key + ".b"));

		// a transaction left open at the end of a request is rolled back
		ServiceFactory.beginTransaction();
		service.save(property(key + ".a", "1"));
		// Closing the session with the transaction still open discards the save.
		JdbcSessionFactory.closeSession();
		assertNull(service.findByKey(key + ".a"));
	}
}
