/*
 * Runs the pool of computer-algebra sessions and single MapleServer instances against the stub
 * program at stubs/cas. It covers plain results, the connection check, the mapping of error
 * replies to exceptions, joining of continued replies, and restart after a stop.
 */
package com.tallezo.server.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tallezo.mapleta.application.MessageUtils;

import java.io.File;
import java.io.IOException;

import org.junit.Test;

/** The pool of computer-algebra sessions against stubs/cas (the MaplePath setting). */
public class MapleServerTest {

	@Test
	public void poolComputesAndTheConnectionCheckTellsTheProcessApart() throws Exception {
		assertEquals("2", new MapleCall().execute("1+1"));
		// The test expects the pool monitor to be running once the first MapleCall has computed.
		assertTrue(PoolMonitor.isRun());
		MapleCall call = new MapleCall();
		// verifyMapleConnection takes a program path: the stub passes and a path to nothing fails.
		assertTrue(call.verifyMapleConnection(new File("stubs/cas").getAbsolutePath()));
		assertFalse(call.verifyMapleConnection("/no/such/cas"));
	}

	@Test
	public void errorLinesGiveTheCodesExceptionsAndThePoolGoesOn() throws Exception {
		try {
			// A computation error comes back as an IOException with the MapleComputationError
			// message, and a syntax error as a MapleSyntaxException whose message contains ",
			// syntax error,".
			new MapleCall().execute("parse(\"1+\")");
			fail();
		} catch (IOException e) {
			assertEquals(MessageUtils.getMessage("MapleServer.Exception.MapleComputationError"), e.getMessage());
		}
		try {
			new MapleCall().execute("1+(2");
			fail();
		} catch (MapleSyntaxException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(", syntax error,"));
		}
		// After both failures, six more calls must still compute, for example "0+1" giving "1".
		// The errors must not have left the pool unusable.
		for (int i = 0; i < 6; i++) assertEquals("" + (i + 1), new MapleCall().execute(i + "+1"));
	}

	// a reply continued over several lines (ending in a backslash) comes back once
	@Test
	public void continuedReplyIsJoinedOnce() throws Exception {
		// A standalone server has to be initialized before execute and stopped afterwards.
		MapleServer server = new MapleServer();
		server.initialize();
		// A screen width of 10 spreads the 30-digit result over several lines ending in a
		// backslash, and the result must come back as one unbroken string.
		assertEquals("123456789012345678901234567890",
				server.execute("interface(screenwidth=10): 123456789012345678901234567890"));
		server.stop();
	}

	@Test
	public void aSessionWhoseProcessEndedIsRestarted() throws Exception {
		MapleServer server = new MapleServer();
		server.initialize();
		// Stopping before execute must make execute fail with a message starting with
		// MapleCrashed; calling initialize again brings the same server back to working.
		server.stop();
		try {
			server.execute("2+2");
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith(MessageUtils.getMessage("MapleServer.Exception.MapleCrashed")));
		}
		server.initialize();
		assertEquals("4", server.execute("2+2"));
		server.stop();
	}
}
