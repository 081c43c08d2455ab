/*
 * Sends signed launches from a learning system through SessionManager.getSession, using FakeWeb
 * requests and a class created once with a fixed course id. A first launch creates the user and
 * enrols them with the launched role; a later launch updates the name and role; another login with
 * the same e-mail is refused. A wrong secret or an old timestamp is refused. A second request
 * sharing the session and the launch cookie gets the same context, while unsigned launch fields
 * sign in nobody and expire the cookie. A Vista launch sets a session flag but refuses a demo
 * student. Each test uses a nanoTime login, so no profile is left over from another run.
 */
package com.tallezo.mapleta.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;

import edu15.Properties;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpSession;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Signed launches from a learning system through SessionManager.getSession, as the module servlet calls it.
 */
public class LaunchTest {
	/**
	 * The class carries this course id, and each launch sends it as the id parameter and signs it.
	 */
	private static final String COURSE = "C-1";
	private static String className;
	private static long cid;

	@BeforeClass
	public static void createClass() throws Exception {
		className = "Launch " + System.nanoTime();
		ClassDTO c = new ClassDTO();
		c.setName(className);
		c.setCourseId(COURSE);
		ServiceFactory.classesService().persistClassDTO(c);
		// The class id is read back by name for the role and context checks.
		cid = ServiceFactory.classesService().findClassByName(className).getCid();
	}

	private static FakeWeb launch(boolean vista, String login, String first, String last, String email, String role,
			long ts, String secret) throws Exception {
		// vista_request or bb_session_id marks which kind of launch this is.
		FakeWeb w = new FakeWeb().param(vista ? "vista_request" : "bb_session_id", "1").param("lg", login)
				.param("cn", className).param("id", COURSE).param("em", email).param("fn", first).param("ln", last)
				.param("bb_role", role).param("ts", String.valueOf(ts));
		// The signed text joins login, class name, course, e-mail, first and last name, role,
		// timestamp and secret in this order; with a null e-mail, Java's string concatenation
		// signs the text "null" while param() leaves the em field out.
		return w.param("md5", FakeWeb.sign(login + className + COURSE + email + first + last + role + ts + secret));
	}

	private static Context enter(FakeWeb w) throws Exception {
		return Context.getContext(SessionManager.getSession(w.request, w.response, false));
	}

	@Test
	public void launchCreatesThenUpdatesTheUserAndEnrolsWithTheRole() throws Exception {
		String login = "lu" + System.nanoTime();
		long now = System.currentTimeMillis();
		// The timestamp is the current time in milliseconds.
		FakeWeb w = launch(false, login, "Ann", "Lee", login + "@example.org", "STUDENT", now, Properties.BB_TO_EDU_PASSWORD);
		Context ctx = enter(w);
		// If the launch failed, the assertion message shows the error the request stored.
		assertNotNull(String.valueOf(w.attrs.get("error.msg")), ctx);
		assertEquals(cid, ctx.getCid());
		assertEquals(className, ctx.getClassName());
		assertEquals(Role.STUDENT, ctx.getRole());
		UserDTO u = ServiceFactory.profileService().findProfileByUid(login);
		assertEquals(u.getId(), ctx.getUser().getId());
		assertEquals("Ann", u.getGivenName());
		assertEquals(Role.STUDENT.getRoleOrdinal(),
				ServiceFactory.userRolesInClassesService().findUserInClass(cid, u.getId()).getRoleId());

		// The same login again, with a new first name and role: the profile is updated, not
		// duplicated, and the enrolment takes the new role.
		ctx = enter(launch(false, login, "Anne", "Lee", login + "@example.org", "INSTRUCTOR", now,
				Properties.BB_TO_EDU_PASSWORD));
		assertEquals(u.getId(), ctx.getUser().getId());
		assertEquals("Anne", ServiceFactory.profileService().findProfileByUid(login).getGivenName());
		assertEquals(Role.INSTRUCTOR.getRoleOrdinal(),
				ServiceFactory.userRolesInClassesService().findUserInClass(cid, u.getId()).getRoleId());

		// another login with the same e-mail would be a duplicate profile
		String other = "lv" + System.nanoTime();
		// A different login with the first user's e-mail is refused, and no profile is created for
		// it.
		w = launch(false, other, "Al", "Ma", login + "@example.org", "STUDENT", now, Properties.BB_TO_EDU_PASSWORD);
		assertNull(enter(w));
		assertEquals(MessageUtils.getMessage("SessionManager.Msg.BbDupeProfileError"), w.attrs.get("error.msg"));
		assertNull(ServiceFactory.profileService().findProfileByUid(other));
	}

	@Test
	public void badSignatureOrOldLaunchIsRefused() throws Exception {
		String login = "lw" + System.nanoTime();
		long now = System.currentTimeMillis();
		FakeWeb[] refused = {launch(false, login, "Bo", "Ng", null, "STUDENT", now, "wrong secret"),
				launch(false, login, "Bo", "Ng", null, "STUDENT", now - 21 * 60 * 1000L, Properties.BB_TO_EDU_PASSWORD)};
		for (FakeWeb w : refused) {
			assertNull(enter(w));
			assertEquals(MessageUtils.getMessage("AbstractLogin.BbProfileIncompatibleWithTA"), w.attrs.get("error.msg"));
		}
		// Neither refused launch left a profile behind.
		assertNull(ServiceFactory.profileService().findProfileByUid(login));
	}

	@Test
	public void cookieCarriesTheLaunchedSessionButSignsInNobodyUnsigned() throws Exception {
		String login = "ly" + System.nanoTime();
		FakeWeb w = launch(false, login, "Ed", "Fu", null, "STUDENT", System.currentTimeMillis(), Properties.BB_TO_EDU_PASSWORD);
		Context ctx = enter(w);
		FakeWeb next = new FakeWeb();
		// The next request shares the session and carries only the launch cookie, and it must get
		// the very same context object.
		next.session = w.session;
		next.cookies = new Cookie[] {new Cookie("bb_session_id", "1")};
		assertSame(ctx, enter(next));

		// the launch fields without their signature: no one is signed in and the cookie is dropped
		FakeWeb unsigned = new FakeWeb().param("lg", login).param("cn", className).param("id", COURSE).param("bb_role", "STUDENT");
		// The launch fields are sent with the cookie but without ts and md5.
		unsigned.cookies = next.cookies;
		assertNull(enter(unsigned));
		Cookie dropped = unsigned.cookiesSet.get(0);
		// The cookie is expired rather than dropped from memory: its name, the "/ta" context path
		// and max age 0 give "bb_session_id/ta0".
		assertEquals("bb_session_id/ta0", dropped.getName() + dropped.getPath() + dropped.getMaxAge());
	}

	@Test
	public void vistaLaunchSignsInButRefusesADemoStudent() throws Exception {
		String login = "lx" + System.nanoTime();
		long now = System.currentTimeMillis();
		FakeWeb w = launch(true, login, "Cy", "Do", null, "STUDENT", now, Properties.BB_TO_EDU_PASSWORD);
		Context ctx = enter(w);
		assertNotNull(String.valueOf(w.attrs.get("error.msg")), ctx);
		assertEquals(login, ctx.getUser().getUid());
		// A Vista launch marks its session with vista_session = true.
		assertEquals(Boolean.TRUE, w.session.getAttribute("vista_session"));

		String demo = "webct_demo_" + System.nanoTime();
		// A login starting with webct_demo_ is refused as unauthorized: no session is returned and
		// no profile is created.
		w = launch(true, demo, "Demo", "Student", null, "STUDENT", now, Properties.BB_TO_EDU_PASSWORD);
		HttpSession s = SessionManager.getSession(w.request, w.response, false);
		assertNull(s);
		assertEquals(MessageUtils.getMessage("SessionManager.Msg.UnauthorizedAccess"), w.attrs.get("error.msg"));
		assertNull(ServiceFactory.profileService().findProfileByUid(demo));
	}
}
