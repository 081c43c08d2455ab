/*
 * Sends a mail through MailSenderFactory.sender() to a one-connection SMTP server that the test
 * runs on a loopback port picked by the system. It points the mailServers setting at that port,
 * and it checks that the recorded dialogue holds both recipients, the subject and the body. The
 * server runs in a FutureTask on its own thread, so the timed get bounds the wait. The finally
 * block closes the socket and puts the earlier setting back.
 */
package com.tallezo.mapleta.mail.mailsender;

import static org.junit.Assert.assertTrue;

import com.tallezo.mapleta.application.Constants;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * A mail from MailSenderFactory.sender() reaches the SMTP server named by the mailServers setting.
 */
public class MailSenderFactoryTest {

	@Test
	public void mailReachesTheConfiguredServer() throws Exception {
		// Port 0 lets the system choose a free port; a backlog of 1 is enough for the single
		// connection, and binding to loopback keeps the server local.
		ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		String old = Constants.getProperty("mailServers");
		ServiceFactory.systemPropertyService()
				.updateProperties(Collections.singletonMap("mailServers", "localhost:" + ss.getLocalPort()));
		// The server has to run apart from this thread, because send() waits for the server's
		// replies.
		FutureTask<String> received = new FutureTask<String>(() -> receive(ss));
		new Thread(received).start();
		try {
			IMailSender m = MailSenderFactory.sender();
			// The two comma-separated addresses must each reach the server as a RCPT TO command.
			m.setToAddress("teacher@example.org, head@example.org");
			m.setSubject("Task switch");
			m.setTextMessage("Ann left the test window.");
			m.send();
			// Waiting at most 20 seconds makes a failed send fail the test instead of hanging it.
			String data = received.get(20, TimeUnit.SECONDS);
			assertTrue(data, data.contains("RCPT TO:<teacher@example.org>") && data.contains("RCPT TO:<head@example.org>")
					&& data.contains("Subject: Task switch") && data.contains("Ann left the test window."));
		} finally {
			// Closing the server socket also ends a pending accept() with an exception if the
			// client never connected.
			ss.close();
			if (old != null) {
				ServiceFactory.systemPropertyService().updateProperties(Collections.singletonMap("mailServers", old));
			}
		}
	}

	/** A minimal SMTP server for one connection; returns what the client sent. */
	private static String receive(ServerSocket ss) throws Exception {
		try (Socket s = ss.accept()) {
			// ISO-8859-1 maps each byte to one character, so whatever bytes the client sends are
			// read back without decoding errors.
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
			Writer out = new OutputStreamWriter(s.getOutputStream(), "ISO-8859-1");
			StringBuilder all = new StringBuilder();
			// The client waits for the 220 greeting before its first command, so it is flushed at
			// once.
			out.write("220 test\r\n");
			out.flush();
			boolean data = false;
			for (String line; (line = in.readLine()) != null;) {
				all.append(line).append('\n');
				String cmd = line.toUpperCase();
				// Outside DATA every command gets 250, except DATA (354) and QUIT (221); inside
				// DATA the lines get no reply until the lone "." that ends the message with 250.
				String reply = data ? (line.equals(".") ? "250 OK" : null)
						: cmd.startsWith("DATA") ? "354 go" : cmd.startsWith("QUIT") ? "221 bye" : "250 OK";
				// After "DATA" the flag turns true, body lines keep it true, and "." turns it
				// false again.
				data = data ? !line.equals(".") : cmd.startsWith("DATA");
				if (reply != null) {
					out.write(reply + "\r\n");
					out.flush();
				}
				// Returning after 221 completes the future; the loop also ends if the client
				// closes the stream.
				if (reply != null && reply.startsWith("221")) {
					break;
				}
			}
			return all.toString();
		}
	}
}
