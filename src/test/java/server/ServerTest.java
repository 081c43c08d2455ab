/*
 * Runs small Gateway modules through Server.service on a FakeHttp request whose path info names
 * the module class, and checks the HTML each run writes. A Context for a test user is stored in
 * the fake session before every test. One test removes it to check the refusal page, and another
 * gives it a class id so the missing-assignment message can name that class.
 */
package server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.session.Context;

import gateway.Gateway;
import gateway.InvalidTestNameException;

import org.junit.Before;
import org.junit.Test;

/**
 * The module servlet running modules: the error page, die, and the class name in gateway messages.
 */
public class ServerTest {

	/**
	 * Throws with the request's note parameter appended, so the error page shows whether that
	 * value is escaped.
	 */
	public static class Boom extends Gateway {
		public void run() {
			throw new IllegalStateException("boom-42" + cgi.getProperty("note", ""));
		}
	}

	public static class Dies extends Gateway {
		/**
		 * Set only if die returns, so it stays false when die ends the module.
		 */
		static boolean after;

		public void run() {
			die("stop-here");
			after = true;
		}
	}

	public static class NoTest extends Gateway {
		public void run() {
			// Loads the class settings, then reports an unknown assignment named T9.
			getClassConf();
			throw new InvalidTestNameException("T9");
		}
	}

	/**
	 * JUnit creates a new instance for each test method, so every test gets a fresh fake.
	 */
	private FakeHttp http = new FakeHttp();
	private Context context;

	@Before
	public void signIn() {
		UserDTO user = new UserDTO();
		user.setUid("module-tester");
		context = new Context(user, http.request);
		Context.setContext(http.session, context);
	}

	private String call(Class<?> module) throws Exception {
		// The servlet finds the module through the path info: a slash and the class's binary name,
		// such as server.ServerTest$Boom.
		http.pathInfo = "/" + module.getName();
		new Server().service(http.request, http.response);
		return http.out.toString();
	}

	@Test
	public void showsTheErrorPageForAnException() throws Exception {
		http.param("note", " <b>");
		String page = call(Boom.class);
		assertTrue(page, page.contains("<title>System Error</title>"));
		// The " <b>" appended to the message appears escaped as &lt;b&gt;.
		assertTrue(page, page.contains("java.lang.IllegalStateException: boom-42 &lt;b&gt;"));
		assertTrue(page, page.contains("<input type=\"hidden\" name=\"Exception Message\""));
	}

	@Test
	public void dieShowsItsMessageAndEndsTheModule() throws Exception {
		String page = call(Dies.class);
		assertTrue(page, page.contains("<div class=\"message\">stop-here</div>"));
		assertFalse(Dies.after);
		assertFalse(page, page.contains("System Error"));
	}

	@Test
	public void refusesARequestWithoutContext() throws Exception {
		// Clearing the session removes the Context, so the module must not run at all.
		http.sessionAttrs.clear();
		String page = call(Boom.class);
		assertTrue(page, page.contains(MessageUtils.getMessage("SessionManager.Msg.UnauthorizedAccess")));
		assertFalse(page, page.contains("boom-42"));
	}

	@Test
	public void namesTheClassWhenAnAssignmentIsMissing() throws Exception {
		ClassDTO dto = new ClassDTO();
		dto.setName("Module class " + System.nanoTime());
		// A real stored class with a fresh name from nanoTime; its id goes into the context.
		ServiceFactory.classesService().persistClassDTO(dto);
		context.setCid(dto.getCid());
		String page = call(NoTest.class);
		assertTrue(page, page.contains(MessageUtils.getMessage("Gateway.Error.NoSuchTest", "T9", dto.getName())));
	}
}
