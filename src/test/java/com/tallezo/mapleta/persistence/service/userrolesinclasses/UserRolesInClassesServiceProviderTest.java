/*
 * Enrols users in a class with roles and finds them by keyword or by example, within a role and
 * within the class. setUp creates a class, three users, and a fourth user with the same surname
 * enrolled under a different class id; that user must never appear in the results. The test enrols
 * users repeatedly to show that a user is held once with the latest role, then runs searches in
 * each match mode, with and without case matching, and finally removes a user.
 */
package com.tallezo.mapleta.persistence.service.userrolesinclasses;

import static org.junit.Assert.*;

import com.tallezo.mapleta.dao.manager.DAOManagerConstants.QUERY_MODE;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.profiles.UserSearchFilter;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.pm.dto.UserRolesInClassesDTO;
import com.tallezo.mapleta.session.Role;
import com.tallezo.mapleta.useradmin.struts.actionform.UserActionForm;

import java.util.List;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;

/**
 * Users enrolled in a class and found by keyword and by example within a role, through
 * UserRolesInClassesDAOJdbc.
 */
public class UserRolesInClassesServiceProviderTest {

	private IUserRolesInClassesServiceProvider service = ServiceFactory.userRolesInClassesService();
	/**
	 * The base-36 nanoTime goes into the class name and every uid, so runs do not collide; uids()
	 * strips it again.
	 */
	private String nonce = Long.toString(System.nanoTime(), 36);
	private long cid;
	private UserDTO ann, bob, carl;

	@Before
	public void setUp() throws Exception {
		ClassDTO c = new ClassDTO();
		c.setName("Roles " + nonce);
		ServiceFactory.classesService().persistClassDTO(c);
		cid = c.getCid();
		ann = user("ann", "Ann", "Smith");
		bob = user("bob", "Bob", "Smithers");
		carl = user("carl", "Carl", "Smith");
		// a user of the same name outside the class
		service.addProfilesToClass(new Long[] { user("dan", "Dan", "Smith").getId() }, cid + 1000000, Role.STUDENT, null, true);
	}

	private UserDTO user(String uid, String givenName, String sn) throws Exception {
		UserDTO u = new UserDTO();
		u.setUid(uid + nonce);
		u.setGivenName(givenName);
		u.setSn(sn);
		return ServiceFactory.profileService().createProfile(u);
	}

	private UserSearchFilter filter(QUERY_MODE mode, boolean matchCase) {
		UserSearchFilter f = new UserSearchFilter();
		f.setMatchMode(mode);
		f.setMatchCase(matchCase);
		return f;
	}

	/**
	 * A sorted set makes the compared string independent of the order the query returns.
	 */
	private TreeSet<String> uids(List<UserRolesInClassesDTO> members) {
		TreeSet<String> uids = new TreeSet<String>();
		for (UserRolesInClassesDTO m : members) {
			uids.add(m.getUserDTO().getUid().replace(nonce, ""));
		}
		return uids;
	}

	@Test
	public void usersAreEnrolledOnceAndFoundWithinARole() throws Exception {
		// The null id adds no one; only Ann and Bob become students.
		service.addProfilesToClass(new Long[] { ann.getId(), bob.getId(), null }, cid, Role.STUDENT, "Student", true);
		service.addProfilesToClass(new Long[] { carl.getId() }, cid, Role.INSTRUCTOR, "Instructor", true);
		// a second launch enrols nobody twice; a changed role replaces the old one
		service.addProfilesToClass(new Long[] { ann.getId(), carl.getId() }, cid, Role.STUDENT, "Learner", true);
		service.addProfilesToClass(new Long[] { carl.getId() }, cid, Role.INSTRUCTOR, "Instructor", true);
		UserSearchFilter start = filter(QUERY_MODE.START, false);
		// Role.UNSET with an empty keyword lists everyone in the class: three users, without Dan.
		assertEquals("[ann, bob, carl]", uids(service.findProfilesInClassAndRole(cid, Role.UNSET, "", start)).toString());
		UserRolesInClassesDTO annInClass = service.findUserInClass(cid, ann.getId());
		assertEquals("Learner", annInClass.getExternalRole());
		assertEquals(Role.STUDENT.toString(), annInClass.getRoleDTO().getRole());

		// by keyword: any of the names, within the role
		assertEquals("[ann, bob]", uids(service.findProfilesInClassAndRole(cid, Role.STUDENT, "sMiTh", start)).toString());
		assertEquals("[carl]", uids(service.findProfilesInClassAndRole(cid, Role.INSTRUCTOR, "smith", start)).toString());
		// EXACT matches Smith but not Smithers.
		assertEquals("[ann]", uids(service.findProfilesInClassAndRole(cid, Role.STUDENT, "smith", filter(QUERY_MODE.EXACT, false))).toString());
		// With case matching, lowercase "smith" matches no stored surname.
		assertTrue(service.findProfilesInClassAndRole(cid, Role.STUDENT, "smith", filter(QUERY_MODE.START, true)).isEmpty());
		// ANYWHERE finds "mith" inside both surnames.
		assertEquals("[ann, bob]", uids(service.findProfilesInClassAndRole(cid, Role.STUDENT, "mith", filter(QUERY_MODE.ANYWHERE, false))).toString());
		// LIKE wildcards in the keyword are plain characters
		assertTrue(service.findProfilesInClassAndRole(cid, Role.STUDENT, "_mith", filter(QUERY_MODE.ANYWHERE, false)).isEmpty());

		// by example: every given field must match
		UserActionForm example = new UserActionForm();
		example.setSn("Smith");
		assertEquals("[ann, bob]", uids(service.findProfilesInClassAndRole(cid, Role.STUDENT, example, start)).toString());
		// START also applies to the example's fields: given name "b" plus surname "Smith" leaves
		// only Bob.
		example.setGivenName("b");
		assertEquals("[bob]", uids(service.findProfilesInClassAndRole(cid, Role.STUDENT, example, start)).toString());
		// The only instructor, Carl, does not match given name "b".
		assertTrue(service.findProfilesInClassAndRole(cid, Role.INSTRUCTOR, example, start).isEmpty());

		service.removeProfileFromClass(bob.getId(), cid);
		assertNull(service.findUserInClass(cid, bob.getId()));
	}
}
