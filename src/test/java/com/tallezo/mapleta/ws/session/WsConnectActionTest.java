/*
 * Sends signed requests to WsConnectAction through FakeWeb. It then checks the HTTP status, the
 * redirect, the session Context, the stored profile, the class role and the launcher data kept for
 * the assignment. A second connect with the same login updates the existing user instead of
 * creating one. A wrong secret, or an email already used by another login, gets 403 with the
 * matching message, and neither a session nor a profile is created.
 */
package com.tallezo.mapleta.ws.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.session.Context;
import com.tallezo.mapleta.session.FakeWeb;
import com.tallezo.mapleta.session.Role;
import com.tallezo.mapleta.ws.util.WsUtils;

import edu15.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Web-service connect (/ws/connect.do): signature, user create/update, enrolment, session and launcher data.
 */
public class WsConnectActionTest {
	/**
	 * One class is made for all tests of this class; each test uses fresh logins inside it.
	 */
	private static long cid;

	@BeforeClass
	public static void createClass() throws Exception {
		ClassDTO c = new ClassDTO();
		c.setName("Connect " + System.nanoTime());
		ServiceFactory.classesService().persistClassDTO(c);
		// The id is looked up by the class's nanoTime-unique name instead of being read from c.
		cid = ServiceFactory.classesService().findClassByName(c.getName()).getCid();
	}

	private static FakeWeb connect(String login, String first, String email, long ts, String secret) throws Exception {
		FakeWeb w = new FakeWeb().param("userLogin", login).param("firstName", first).param("lastName", "Do")
				.param("userEmail", email).param("userRole", "STUDENT").param("classId", String.valueOf(cid))
				.param("assignmentId", "12").param("externalData", "lms-row-7").param("target", "quavoNo.Login")
				.param("ts", String.valueOf(ts));
		// The signed text is login, class id, "12", role, timestamp and secret joined in that
		// order. The names and email are outside it, so changing the first name keeps the
		// signature valid.
		w.param("signature", FakeWeb.sign(login + cid + "12" + "STUDENT" + ts + secret));
		// The action gets no mapping or form; its whole outcome is read back from w.
		new WsConnectAction().execute(null, null, w.request, w.response);
		return w;
	}

	@Test
	public void connectCreatesThenUpdatesTheUserAndOpensTheTarget() throws Exception {
		String login = "wu" + System.nanoTime();
		long now = System.currentTimeMillis();
		FakeWeb w = connect(login, "Cy", login + "@example.org", now, Properties.WS_PASSWORD);
		assertEquals(w.out.toString(), 200, w.status);
		assertTrue(w.redirect, w.redirect.startsWith("/ta/modules/quavoNo.Login?testId=12&testName="));
		Context ctx = Context.getContext(w.session);
		UserDTO u = ServiceFactory.profileService().findProfileByUid(login);
		assertEquals(u.getId(), ctx.getUser().getId());
		assertEquals(cid, ctx.getCid());
		assertEquals(Role.STUDENT.getRoleOrdinal(),
				ServiceFactory.userRolesInClassesService().findUserInClass(cid, u.getId()).getRoleId());
		// The launcher bean gives up its externalData once: the second get returns a bean whose
		// externalData is null, because the first call dropped it.
		assertEquals("lms-row-7", WsUtils.getAndDropAssignmentLauncherBean(w.request, cid, 12).getExternalData());
		assertNull(WsUtils.getAndDropAssignmentLauncherBean(w.request, cid, 12).getExternalData());

		// The same timestamp and secret are sent again with a new first name. The session must
		// hold the same user id, and the stored given name must change to "Cyd".
		w = connect(login, "Cyd", login + "@example.org", now, Properties.WS_PASSWORD);
		assertEquals(u.getId(), Context.getContext(w.session).getUser().getId());
		assertEquals("Cyd", ServiceFactory.profileService().findProfileByUid(login).getGivenName());
	}

	@Test
	public void badSignatureAndDuplicateEmailAreRefused() throws Exception {
		String login = "wv" + System.nanoTime();
		long now = System.currentTimeMillis();
		// A wrong secret is refused with InvalidSignature before the missing email matters.
		FakeWeb w = connect(login, "Di", null, now, "wrong");
		assertEquals(403, w.status);
		assertEquals(MessageUtils.getMessage("msg.WS.Exception.InvalidSignature"), w.out.toString());

		connect(login, "Di", login + "@example.org", now, Properties.WS_PASSWORD);
		String other = "ww" + System.nanoTime();
		// The second login reuses the first one's email, so it is refused, with no session and no
		// profile saved.
		w = connect(other, "Ed", login + "@example.org", now, Properties.WS_PASSWORD);
		assertEquals(403, w.status);
		assertEquals(MessageUtils.getMessage("msg.WS.Exception.UserEmailExists"), w.out.toString());
		assertNull(w.session);
		assertNull(ServiceFactory.profileService().findProfileByUid(other));
	}
}
