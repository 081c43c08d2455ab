/*
 * Saves a class definition through ClassConf with an instructor set, then checks that the class
 * can be found by name and that the instructor is enrolled. Saving it again with a second
 * instructor must enrol the second one, remove the first from the class, and make the class report
 * the second as its instructor.
 */
package com.tallezo.mapleta.persistence.service.classes;

import static org.junit.Assert.*;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;

import gateway.ClassConf;

import org.junit.Test;

/**
 * A class definition saved with its instructor enrolled; a new instructor replaces the old one.
 */
public class ClassesServiceProviderTest {

	/**
	 * Stores a profile that has only a uid.
	 */
	private UserDTO instructor(String uid) throws Exception {
		UserDTO u = new UserDTO();
		u.setUid(uid);
		return ServiceFactory.profileService().createProfile(u);
	}

	@Test
	public void classDefinitionIsSavedWithItsInstructor() throws Exception {
		// The nanoTime suffix makes the class name, and the instructors' uids built from it,
		// unique per run.
		String name = "Definition " + System.nanoTime();
		UserDTO first = instructor("i1" + name), second = instructor("i2" + name);
		ClassDTO c = new ClassDTO();
		c.setName(name);
		c.setInstructorId(first.getId());
		IClassesServiceProvider service = ServiceFactory.classesService();
		service.persistClassDefinition(new ClassConf(c), true);
		// Persisting writes the new class id back into c.
		assertTrue(c.getCid() > 0);
		assertEquals(c.getCid(), service.findClassByName(name).getCid());
		assertEquals(first.getId(), ServiceFactory.userRolesInClassesService().findInstructor(c.getCid()).getUserId());

		c.setInstructorId(second.getId());
		service.persistClassDefinition(new ClassConf(c), true);
		assertEquals(second.getId(), ServiceFactory.userRolesInClassesService().findInstructor(c.getCid()).getUserId());
		// The replaced instructor is not kept with another role; the user is gone from the class.
		assertNull(ServiceFactory.userRolesInClassesService().findUserInClass(c.getCid(), first.getId()));
		assertEquals(second.getUid(), service.findByID(c.getCid()).getInstructor().getUid());
	}
}
