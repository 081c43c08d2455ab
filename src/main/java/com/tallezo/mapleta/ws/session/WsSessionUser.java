/*
 * Provisions the user named in a web service connect request. getUser looks the profile up by
 * login; createOrUpdateUser fills a new or existing UserDTO from the request and saves it;
 * enrollUser then adds it to class cid with the request's role. A new profile is refused when its
 * e-mail is already taken, while an existing profile keeps its stored e-mail when the requested
 * one belongs to someone else. Failures of the lookup by login, the save and the enrollment
 * surface as WsException.
 */
package com.tallezo.mapleta.ws.session;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.session.Role;
import com.tallezo.mapleta.session.privilege.Privilege;
import com.tallezo.mapleta.ws.exception.WsException;
import com.tallezo.mapleta.ws.inbound.request.ConnectRequest;
import com.tallezo.mapleta.ws.util.WsUtils;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

/**
 * Handles the user part of a web service connect request: creating or updating
 * the user's profile and enrolling the user in the class.
 */
public class WsSessionUser {
	/**
	 * A failed lookup is reported with the same CannotUpdateUser message as a failed save. A null
	 * result means no profile has this login and sends createOrUpdateUser down the new-user path.
	 */
	protected static UserDTO getUser(HttpServletRequest request, ConnectRequest connectRequestObject, long cid) throws WsException {		
		UserDTO user = null;
		
		try {
			user = ServiceFactory.profileService().findProfileByUid(connectRequestObject.getUserLogin());
		}catch(Exception e) {
			throw new WsException(MessageUtils.getMessage("msg.WS.Exception.CannotUpdateUser", new Object[]{e.getMessage()}));
		}

		user = createOrUpdateUser(request, connectRequestObject, user);
		enrollUser(request, connectRequestObject, cid, user);

		return user;
	}

	/**
	 * For a new profile the e-mail check runs before any field is set, so a taken address rejects
	 * the request without saving anything. emailExists also treats a failed lookup as taken.
	 * Existing profiles skip this check, and their e-mail is handled in setUserData.
	 */
	protected static UserDTO createOrUpdateUser(HttpServletRequest request, ConnectRequest connectRequestObject, UserDTO user) throws WsException {
		if(user == null){
			user = new UserDTO();

			if(emailExists(request, connectRequestObject)) {
				throw new WsException(MessageUtils.getMessage("msg.WS.Exception.UserEmailExists"));
			} 
		}

		setUserData(request, connectRequestObject, user);
		setPrivileges(request, connectRequestObject, user);

		try{
			ServiceFactory.profileService().updateProfile(user);
		}catch(Exception e) {
			throw new WsException(MessageUtils.getMessage("msg.WS.Exception.CannotUpdateUser", new Object[]{e.getMessage()}));
		}

		return user;
	}

	private static void setUserData(HttpServletRequest request, ConnectRequest connectRequestObject, UserDTO user) {
		String first_name = connectRequestObject.getFirstName();
		String last_name = connectRequestObject.getLastName();
		// String concatenation turns a missing name into the text "null"; for example, a null
		// first name and the last name "Lee" give "null Lee".
		String common_name = first_name + " " + last_name;

		user.setGivenName(first_name);
		user.setMi(connectRequestObject.getMiddleName());
		user.setSn(last_name);
		user.setCn(common_name);
		user.setUid(connectRequestObject.getUserLogin());
		
		if (user.getUserPassword() == null) {
			// Initialize to be randomized if this is a new user. If it already exists, use existing password
			user.setUserPassword(WsUtils.makeRandomString(8));
		}

		// When another profile owns the requested address, or that lookup fails, setEmail is
		// skipped. An existing profile keeps its old address, and a new one gets none.
		if(emailExistsOnlyForUser(request, connectRequestObject)) {
			String email = connectRequestObject.getUserEmail();

			// A whitespace-only address is stored as null rather than as blanks.
			if(email != null && email.trim().equals("")) {
			   email = null;
			}

			user.setEmail(email);
		}

		// An empty student ID is stored as null. A null ID also takes this branch, because
		// !"".equals(null) is true, and null is passed through.
		if (!"".equals(connectRequestObject.getStudentId())) {
			user.setStudentID(connectRequestObject.getStudentId());
		} else {
			user.setStudentID(null);
		}
		// These flags and the challenge/response pair are overwritten on every connect, so a
		// profile marked disabled or deleted is enabled and validated again when it connects.
		user.setValidated((short)1);
		user.setLastLogin(new Date());
		user.setDisabled((short)0);
		user.setDeleted((short)0);
		user.setChallenge("");
		user.setResponse("");			
	}

	/**
	 * Replaces the profile's privileges with the defaults for the request's role on every connect,
	 * then stamps the role's ordinal as the role id.
	 */
	private static void setPrivileges(HttpServletRequest request, ConnectRequest connectRequestObject, UserDTO user) {
		Role role = Role.getRole(connectRequestObject.getUserRole());

		user.setPrivileges(Privilege.getDefaultPrivilegesForRole(role.toString()));
		user.getPrivileges().setRoleId((short)role.getRoleOrdinal());
	}

	private static void enrollUser(HttpServletRequest request, ConnectRequest connectRequestObject, long cid, UserDTO user) throws WsException {
		Role role = Role.getRole(connectRequestObject.getUserRole());
		String external_role = request.getParameter("external_role");

		// Enrollment is skipped when cid is -1, when the role is ADMINISTRATOR or UNSET, or when
		// the request has a proxyToolCallbackGUID parameter. In each of those cases the profile
		// has still been saved.
		boolean doEnroll = 
			cid != -1 && 
			role != Role.ADMINISTRATOR &&
			role != Role.UNSET &&
			request.getParameter("proxyToolCallbackGUID") == null;

		if(doEnroll) {
			// Enroll the User
			try {
				// Uses the id on the profile as it stands after createOrUpdateUser saved it.
				// external_role is null when the request lacks that parameter.
				Long[] userids = {user.getId()};
				ServiceFactory.userRolesInClassesService().addProfilesToClass(userids,cid,role,external_role,true);				
			}
			catch(Exception e) {
				throw new WsException(MessageUtils.getMessage("msg.WS.Exception.CannotEnrollUser", new Object[]{e.getMessage()}));
			}
		}
	}

	/*
	  Returns true if a profile already uses the e-mail supplied in the request,
	  or if the lookup fails.
	 */
	private static boolean emailExists(HttpServletRequest request, ConnectRequest connectRequestObject) {
		String email = connectRequestObject.getUserEmail();
		try {
			// Unlike emailExistsOnlyForUser, the address is looked up untrimmed, and a
			// whitespace-only value is searched for as is.
			if(email != null && !email.equals("")) {
				if(ServiceFactory.profileService().findProfileByEmailAddress(email) != null){
					return true;
				}
			}
		} catch(Exception e){
			e.printStackTrace();

			return true;
		}

		return false;
	}

	/*
	  Returns true if the e-mail supplied in the request may be used for this user:
	  it is empty, or no profile other than the requesting user's has it.
	  Returns false if the lookup fails.
	*/
	private static boolean emailExistsOnlyForUser(HttpServletRequest request, ConnectRequest connectRequestObject) {
		String email = connectRequestObject.getUserEmail();
		
		if(email == null || "".equals(email.trim())) {
			return true;
		} else {
			try {
				UserDTO userDTO = ServiceFactory.profileService().findProfileByEmailAddress(email.trim());
				// The owner is matched by comparing its uid with the request's login using
				// case-sensitive equals.
				if(userDTO == null || (userDTO != null && userDTO.getUid().equals(connectRequestObject.getUserLogin()))) {
					return true;
				} 
			} catch(Exception e) {
				e.printStackTrace();
				return false;
			}			
		}

		return false;
	}
}
