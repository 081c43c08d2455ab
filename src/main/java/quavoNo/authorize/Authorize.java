/*
 * Lets a proctor or instructor of the class grant a student a permission on the student's own
 * screen. Without an authorize action, or after a failed sign-in, it shows the authorize page.
 * That page names the requested permission, which defaults to ALLOW_NEW_TEST, and carries over the
 * values handed in by the calling login module. On a valid sign-in it records the permission for
 * the assignment and runs the login module for that assignment's mode on the same request.
 */
package quavoNo.authorize;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.pm.dto.UserRolesInClassesDTO;
import com.tallezo.mapleta.session.Role;

import gateway.Assignment;
import gateway.StudentGateway;

import java.io.File;

import quavoNo.QuavoNo;

import skin.StdFrame;

/**
 * A proctor signs in on the student's screen to grant the requested permission.
 */
public class Authorize extends StudentGateway {
	private static final File AUTHORIZE = new File(new File(SystemConf.MODULES, "quavoNo"), "authorize.html");

	public void run() {
		String mode = cgi.getProperty("modeRequested", "");
		if (mode.length() == 0) {
			mode = AUTHORIZATION_TYPE.ALLOW_NEW_TEST.name();
		}
		AUTHORIZATION_TYPE type = getAuthType(mode);
		if ("authorize".equals(cgi.getProperty("actionID", ""))) {
			UserDTO proctor = getProctor(cgi.getProperty("proctorLogin", ""), cgi.getProperty("proctorPassword", ""));
			// The credentials are removed right after the check, so the module run next on this
			// cgi does not receive them.
			cgi.remove("proctorLogin");
			cgi.remove("proctorPassword");
			if (proctor != null) {
				// Re-entry and grading take the assignment from getAssignment(student); the other
				// permissions use getAssignment().
				Assignment asgn = type == AUTHORIZATION_TYPE.ALLOW_RE_ENTRY || type == AUTHORIZATION_TYPE.ALLOW_GRADING
						? getAssignment(student) : getAssignment();
				student.setAllow(type, asgn, proctor);
				// Put back so the login module sees the mode even when it came from the default
				// rather than the request.
				cgi.put("modeRequested", mode);
				run(QuavoNo.getLoginModule(asgn.getMode()));
				return;
			}
			popup(MessageUtils.getMessage("Authorize.Error.InvalidProctor"));
		}
		StdFrame fr = new StdFrame(this);
		fr.setModuleTitle(getAssignment(student).getName());
		cgi.put("modeRequestedLabel", getLocalizedPermissionString(getHttpServletRequest(), type));
		hide("modeRequested", mode);
		// silent grading of an ended test, then the requested one (quavoNo.Login, gradeQuavoNo.Login)
		for (String key : new String[] {"show-results", "requestedTest", "requestedTestId"}) {
			// Only keys that have a value are carried in the page as hidden fields.
			if (cgi.getProperty(key) != null) {
				hide(key);
			}
		}
		fr.addButton("authorize", MessageUtils.getMessage("Authorize.Button.Authorize.Label"),
				"doAction('authorize')", MessageUtils.getMessage("Authorize.Button.Authorize.Comment"));
		fr.addButton("cancel", MessageUtils.getMessage("StudentGateway.Button.Cancel.Label"), "closeWindow();",
				MessageUtils.getMessage("StudentGateway.Button.Cancel.Comment"));
		fr.setContent(AUTHORIZE);
		fr.manage();
	}

	/**
	 * The user of that login and password who is a proctor or instructor of the class, else null.
	 */
	private UserDTO getProctor(String login, String password) {
		try {
			UserDTO user = ServiceFactory.profileService().findProfileByUid(login);
			if (user == null || user.getUserPassword() == null || !user.getUserPassword().equals(password)) {
				return null;
			}
			UserRolesInClassesDTO member = ServiceFactory.userRolesInClassesService()
					.findUserInClass(getClassConf().getClassId(), user.getId());
			// Only the proctor and instructor roles of this class pass; anyone outside the class,
			// or with another role, gives null.
			if (member != null && (member.getRoleId() == Role.PROCTOR.getRoleOrdinal()
					|| member.getRoleId() == Role.INSTRUCTOR.getRoleOrdinal())) {
				return user;
			}
		} catch (ServiceProviderException e) {
			// A service failure is logged and treated as no proctor, so run shows the
			// invalid-proctor popup.
			log.error("Cannot check the proctor " + login, e);
		}
		return null;
	}
}
