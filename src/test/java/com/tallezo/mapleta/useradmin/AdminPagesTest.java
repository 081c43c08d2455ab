/*
 * Drives the user-administration Struts actions through FakeStruts, in a session launched as the
 * instructor of a fresh class. The user search, class user list, proctor tools and system
 * properties actions each get the form, mapping and parameters that the servlet would build. Each
 * test then reads the request attributes the action left behind. All users carry a per-instance
 * prefix, so searches on it see only this test's users. Results are compared as sorted one-letter
 * login suffixes. System properties are snapshotted and put back after the test that changes them.
 */
package com.tallezo.mapleta.useradmin;

import static com.tallezo.mapleta.utilities.struts.FakeStruts.mapping;
import static org.junit.Assert.*;

import com.tallezo.mapleta.application.Constants;
import com.tallezo.mapleta.classmanager.struts.action.ListUsersAction;
import com.tallezo.mapleta.classmanager.tiles.RolesFilterController;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.systemproperty.ISystemPropertyServiceProvider;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.proctor.struts.action.ProctorToolsAction;
import com.tallezo.mapleta.proctor.struts.actionform.ProctorToolsActionForm;
import com.tallezo.mapleta.session.Role;
import com.tallezo.mapleta.systemadmin.struts.action.SystemPropertiesAction;
import com.tallezo.mapleta.systemadmin.struts.actionform.SystemPropertiesActionForm;
import com.tallezo.mapleta.useradmin.struts.action.UserManagerPageModel;
import com.tallezo.mapleta.useradmin.struts.action.UserSearchAction;
import com.tallezo.mapleta.useradmin.struts.actionform.UserActionForm;
import com.tallezo.mapleta.useradmin.struts.actionform.UserManagerActionForm;
import com.tallezo.mapleta.useradmin.struts.actionform.UserSearchActionForm;
import com.tallezo.mapleta.utilities.struts.FakeStruts;

import gateway.Assignment;
import gateway.StudentGateway;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.tiles.ComponentContext;
import org.apache.struts.util.LabelValueBean;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The administration pages of an instructor's launched session: user search, class users, proctor
 * tools and system settings, through their Struts mappings.
 */
public class AdminPagesTest {

	/**
	 * nanoTime in base 36 gives this instance its own prefix for logins and surnames, so data left
	 * by earlier runs never shows up in results.
	 */
	private final String n = Long.toString(System.nanoTime(), 36);
	private UserDTO prof, ann, bob, cy;
	private ClassDTO c;
	private FakeStruts web;
	private Map<String, String> savedSettings;

	@Before
	public void setUp() throws Exception {
		prof = FakeStruts.user(n + "p", "Pat", "Prof" + n);
		ann = FakeStruts.user(n + "a", "Ann", "Smith" + n);
		bob = FakeStruts.user(n + "b", "Bob", "Smithers" + n);
		cy = FakeStruts.user(n + "c", "Cy", "Jones" + n);
		// The user with suffix c is marked deleted before enrolment, so the deletedFilter cases
		// can tell it apart from the others.
		cy.setDeleted((short) 1);
		ServiceFactory.profileService().updateProfile(cy);
		c = FakeStruts.klass(prof);
		// The three users join as students; the instructor with suffix p is already in the class
		// through klass, which is why p appears in the class lists below.
		ServiceFactory.userRolesInClassesService().addProfilesToClass(new Long[] { ann.getId(), bob.getId(), cy.getId() },
				c.getCid(), Role.STUDENT, null, true);
		// Every web.run shares this one session map, which lets a page size chosen in one request
		// come back in a later one.
		web = new FakeStruts(prof, c.getCid());
	}

	@After
	public void restoreSettings() throws Exception {
		// Only the settings test fills savedSettings, so the other tests write nothing back.
		if (savedSettings != null) {
			ServiceFactory.systemPropertyService().updateProperties(savedSettings);
		}
	}

	/** The users' logins without the test's prefix, sorted. */
	private Collection<String> found(Collection<?> users) throws Exception {
		Collection<String> uids = new TreeSet<String>();
		for (Object u : users) {
			// Cutting n.length() characters turns a login such as n+"a" into "a"; the TreeSet
			// sorts the suffixes and drops duplicates.
			uids.add(BeanUtils.getProperty(u, "uid").substring(n.length()));
		}
		return uids;
	}

	private Collection<String> search(String... params) throws Exception {
		ActionMapping m = mapping("userManagerActionForm", true, "dispatch", "tools.useradmin", "tools.useradmin", "reset");
		// run clears the request attributes first, so pageModel always comes from this request's
		// search.
		assertEquals("tools.useradmin", web.run(new UserSearchAction(), m, new UserManagerActionForm(), params).getPath());
		return found(((UserManagerPageModel) web.attrs.get("pageModel")).getUsers());
	}

	@Test
	public void userSearchFiltersDeletedUsersAndMatchesByExample() throws Exception {
		UserManagerActionForm open = new UserManagerActionForm();
		// A first request without dispatch leaves no pageModel. The test expects the form's
		// deletedFilter to read 0 even though 2 was posted.
		web.run(new UserSearchAction(), mapping("userManagerActionForm", true, "dispatch", "tools.useradmin", "tools.useradmin"), open,
				"deletedFilter", "2");
		assertEquals(0, open.getDeletedFilter());
		assertNull(web.attrs.get("pageModel"));
		// The basic search on the prefix splits by deletedFilter: 0 finds the undeleted a, b and
		// p, 1 finds only the deleted c, and 2 finds all four.
		assertEquals("[a, b, p]", search("dispatch", "basic", "searchString", n, "deletedFilter", "0").toString());
		assertEquals("[c]", search("dispatch", "basic", "searchString", n, "deletedFilter", "1").toString());
		assertEquals("[a, b, c, p]", search("dispatch", "basic", "searchString", n, "deletedFilter", "2").toString());

		// The advancedEmpty dispatch lists no users and marks the search kind as advanced in
		// search_obj.
		assertEquals("[]", search("dispatch", "advancedEmpty").toString());
		assertEquals("advanced", web.attrs.get("search_obj"));
		// start (0), anywhere (1), exact (2); without and with case; blank fields are no condition
		assertEquals("[a, b]", search("dispatch", "advanced", "uid", n, "sn", "smith", "givenName", " ", "matchMode", "0").toString());
		// With matchCase on, the lowercase "smith" no longer starts "Smith…" or "Smithers…", so
		// the result is empty; the capitalised form matches both.
		assertEquals("[]", search("dispatch", "advanced", "uid", n, "sn", "smith", "matchMode", "0", "matchCase", "on").toString());
		assertEquals("[a, b]", search("dispatch", "advanced", "uid", n, "sn", "Smith", "matchMode", "0", "matchCase", "on").toString());
		// Anywhere mode ignores case, so "MITHERS"+n matches only "Smithers"+n.
		assertEquals("[b]", search("dispatch", "advanced", "sn", "MITHERS" + n, "matchMode", "1").toString());
		// Exact mode compares the whole surname, so "smith"+n matches "Smith"+n but not
		// "Smithers"+n.
		assertEquals("[a]", search("dispatch", "advanced", "sn", "smith" + n, "matchMode", "2").toString());
		// The deleted user with suffix c is found by exact surname only when deletedFilter 2 lets
		// deleted users in.
		assertEquals("[]", search("dispatch", "advanced", "sn", "Jones" + n, "matchMode", "2").toString());
		assertEquals("[c]", search("dispatch", "advanced", "sn", "Jones" + n, "matchMode", "2", "deletedFilter", "2").toString());

		// the page size is remembered in the session
		search("dispatch", "basic", "searchString", n, "pageLimit", "2");
		// This fresh form gets no pageLimit parameter, yet it reads 2, which was kept in the
		// session by the earlier search.
		UserManagerActionForm f = new UserManagerActionForm();
		web.run(new UserSearchAction(), mapping("userManagerActionForm", true, "dispatch", "tools.useradmin", "tools.useradmin"), f,
				"dispatch", "basic", "searchString", n);
		assertEquals(2, f.getPageLimit());

		f = new UserManagerActionForm();
		// The reset dispatch forwards to reset and leaves uid and sn null, even though both were
		// posted.
		assertEquals("reset", web.run(new UserSearchAction(), mapping("userManagerActionForm", true, "dispatch", "tools.useradmin", "reset"), f,
				"dispatch", "reset", "uid", "x", "sn", "y").getPath());
		assertNull(f.getUid());
		assertNull(f.getSn());
	}

	private Collection<String> classUsers(String path, String... params) throws Exception {
		// The list action's result depends on the request URI: the same parameters under
		// RemoveUser drop p. That is why the path is set before each run.
		web.uri = "/ta/classmanager/" + path + ".do";
		ActionMapping m = mapping("userSearchActionForm", true, "dispatch", "user.search", "user.search", "reset");
		UserSearchActionForm f = new UserSearchActionForm();
		assertEquals("user.search", web.run(new ListUsersAction(), m, f, params).getPath());
		// The method returns null when the action set no users attribute, as happens when no
		// dispatch is given.
		return web.attrs.get("users") == null ? null : found((TreeSet<?>) web.attrs.get("users"));
	}

	@Test
	public void classUsersByRoleKeywordAndExample() throws Exception {
		// A proctor with suffix q is added so the role filters have a second role to tell apart.
		UserDTO proctor = FakeStruts.user(n + "q", "Quinn", "Proctor" + n);
		ServiceFactory.userRolesInClassesService().addProfilesToClass(new Long[] { proctor.getId() }, c.getCid(), Role.PROCTOR, null, true);
		assertNull(classUsers("ListUsers"));
		// Role UNSET lists every member, including the deleted c and the instructor p.
		assertEquals("[a, b, c, p, q]", classUsers("ListUsers", "dispatch", "basic", "role", "UNSET").toString());
		assertEquals("[a, b]", classUsers("ListUsers", "dispatch", "basic", "role", Role.STUDENT.toString(), "searchString", "smith").toString());
		assertEquals("[q]", classUsers("ListUsers", "dispatch", "basic", "role", "PROCTOR").toString());
		// Under the RemoveUser path the same query loses p.
		assertEquals("[a, b, c, q]", classUsers("RemoveUser", "dispatch", "basic", "role", "UNSET").toString());
		assertEquals("[b]", classUsers("ListUsers", "dispatch", "advanced", "role", "STUDENT", "sn", "smithers" + n, "matchMode", "2").toString());

		ComponentContext tile = new ComponentContext();
		// The controller fills the tile's roles list with LabelValueBeans. Only their values are
		// compared, in the order given, along with the default role.
		new RolesFilterController().execute(tile, web.request, null, null);
		List<String> roles = new ArrayList<String>();
		for (Object r : (List<?>) tile.getAttribute("roles")) {
			roles.add(((LabelValueBean) r).getValue());
		}
		assertEquals("[INSTRUCTOR, PROCTOR, STUDENT, UNSET]", roles.toString());
		assertEquals("STUDENT", tile.getAttribute("default_role"));
	}

	@Test
	public void proctorToolsListStudentsByAssignmentPermission() throws Exception {
		long q = FakeStruts.question(c, false);
		// The assignment has one group that selects the single multiple-choice question saved just
		// above.
		Assignment test = FakeStruts.assignment(c, "name=T\nmode=0\ngroups=1\ngroup.0.select=1\ngroup.0.weighting=1\ngroup.0.questions=" + q);
		// Only the user with suffix a gets an ALLOW_NEW_TEST permission for this assignment, so a
		// is the only row expected to be flagged below.
		new gateway.ClassConf(c).getStudent(ann.getUid()).setAllow(StudentGateway.AUTHORIZATION_TYPE.ALLOW_NEW_TEST, test, prof);

		ActionMapping m = mapping("proctorToolsActionForm", true, "dispatch", "proctor.tools", "user.search");
		// Without a dispatch the action just returns the proctor.tools page.
		assertEquals("proctor.tools", web.run(new ProctorToolsAction(), m, new ProctorToolsActionForm()).getPath());
		// Even with role PROCTOR posted, the rows are the three enrolled students, the deleted c
		// included, each row being a ProctorToolsActionForm.
		web.run(new ProctorToolsAction(), m, new ProctorToolsActionForm(), "dispatch", "basic", "role", "PROCTOR");
		List<?> rows = (List<?>) web.attrs.get("users");
		assertEquals("[a, b, c]", found(rows).toString());
		for (Object row : rows) {
			ProctorToolsActionForm r = (ProctorToolsActionForm) row;
			// Only a's row carries the flag, and only a flagged row has the description text; the
			// others have null.
			assertEquals(r.getUid().equals(ann.getUid()), r.isPermissionFlag());
			assertEquals(r.isPermissionFlag() ? "Holds a permission for an assignment of this class" : null, r.getPermissionFlagDescription());
		}

		String id = "" + test.getContentId();
		// Filtering by this assignment's content id, permissionMode 2 keeps just a and
		// permissionMode 4 keeps no one.
		web.run(new ProctorToolsAction(), m, new ProctorToolsActionForm(), "dispatch", "basic", "asgn_id", id, "permissionMode", "2");
		assertEquals("[a]", found((Collection<?>) web.attrs.get("users")).toString());
		web.run(new ProctorToolsAction(), m, new ProctorToolsActionForm(), "dispatch", "basic", "asgn_id", id, "permissionMode", "4");
		assertEquals("[]", found((Collection<?>) web.attrs.get("users")).toString());
	}

	@Test
	public void settingsAreShownAndSavedUnlessRefused() throws Exception {
		ISystemPropertyServiceProvider service = ServiceFactory.systemPropertyService();
		// The snapshot is taken before anything is saved, so the @After method can restore it even
		// if an assertion fails midway.
		savedSettings = service.retrieveProperties();
		// This mapping does not validate; its input is the JSP path, which a refused save returns
		// to.
		ActionMapping m = mapping("systemPropertiesActionForm", false, "dispatch", "/systemProperties.jsp", "success");
		assertEquals("success", web.run(new SystemPropertiesAction(), m, new SystemPropertiesActionForm()).getPath());
		SystemPropertiesActionForm shown = (SystemPropertiesActionForm) web.attrs.get("systemPropertiesActionForm");
		assertEquals(Constants.getProperty("maxUsers"), shown.getMaxUsers());
		assertEquals("generic", shown.getMailHost());
		assertEquals(1, shown.getMailFormat());

		// the page posts every field back
		@SuppressWarnings("unchecked")
		Map<String, String> post = BeanUtils.describe(shown);
		// BeanUtils.describe also returns the class and Struts' own servlet and multipart
		// properties. These are not form fields, so they are dropped before the map is posted
		// back.
		post.keySet().removeAll(java.util.Arrays.asList("class", "servletWrapper", "multipartRequestHandler"));
		post.put("dispatch", "save");
		post.put("schoolName", "School " + n);
		// A missing program path and a blank mail server list must each raise an error. The test
		// expects errors on maplePath, useMaplenet and mailHostGeneric, and schoolName must stay
		// as it was, so a refused post saves nothing.
		post.put("maplePath", "/no/such/program");
		post.put("mailServers", " ");
		assertEquals("/systemProperties.jsp", web.run(new SystemPropertiesAction(), m, new SystemPropertiesActionForm(), post).getPath());
		ActionMessages errors = (ActionMessages) web.attrs.get(org.apache.struts.Globals.ERROR_KEY);
		assertEquals(1, errors.size("maplePath"));
		assertEquals(1, errors.size("useMaplenet"));
		assertEquals(1, errors.size("mailHostGeneric"));
		assertEquals(savedSettings.get("schoolName"), Constants.getProperty("schoolName"));

		// Pointing the path at the stubs/cas stub clears the path errors. Choosing mx_lookup with
		// an empty domain then leaves mailHostMX as the only error.
		post.put("maplePath", new File("stubs/cas").getAbsolutePath());
		post.put("mailHost", "mx_lookup");
		post.put("mailDomainName", "");
		web.run(new SystemPropertiesAction(), m, new SystemPropertiesActionForm(), post);
		errors = (ActionMessages) web.attrs.get(org.apache.struts.Globals.ERROR_KEY);
		assertEquals("[mailHostMX]", toList(errors.properties()).toString());

		post.put("mailDomainName", "example.org");
		post.put("mailFormat", "0");
		post.put("allowSelfRegistration", "true");
		// With a domain given, the save goes through. mailFormat 0 is stored as mailTextOnly true,
		// mx_lookup as MailHostBean MXMailHostImpl, and allowSelfRegistration as
		// ALLOW_SELF_REGISTRATION. The page then shows the saved values again.
		assertEquals("success", web.run(new SystemPropertiesAction(), m, new SystemPropertiesActionForm(), post).getPath());
		assertNull(web.attrs.get(org.apache.struts.Globals.ERROR_KEY));
		assertEquals("School " + n, Constants.getProperty("schoolName"));
		assertEquals("true", Constants.getProperty("mailTextOnly"));
		assertEquals("MXMailHostImpl", Constants.getProperty("MailHostBean"));
		assertEquals("true", Constants.getProperty("ALLOW_SELF_REGISTRATION"));
		shown = (SystemPropertiesActionForm) web.attrs.get("systemPropertiesActionForm");
		assertEquals("mx_lookup", shown.getMailHost());
		assertEquals(0, shown.getMailFormat());
	}

	/**
	 * This drains the iterator that ActionMessages.properties() returns, so the property names can
	 * be compared as one string.
	 */
	private static List<Object> toList(java.util.Iterator<?> it) {
		List<Object> l = new ArrayList<Object>();
		while (it.hasNext()) {
			l.add(it.next());
		}
		return l;
	}
}
