/*
 * Holds one user profile row with names, login data, status flags and an embedded PrivilegesDTO.
 * getFullName and getDisplayName build display strings from givenName, sn and cn. setObjectKey and
 * loadObject let BaseDTO create key-only stubs of a user and load them through the profile
 * service.
 */
package com.tallezo.mapleta.pm.dto;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.pm.dto.base.BaseDTO;

import java.util.Date;

/**
 * A user profile with its privileges (table user_profiles).
 */
@SuppressWarnings("serial")
public class UserDTO extends BaseDTO {

	private long id;
	private String uid, userPassword, givenName, mi, sn, cn, email, studentID;
	private short validated;
	private short disabled;
	/**
	 * validated and disabled are primitive shorts that default to 0, while deleted is a Short that
	 * can be null.
	 */
	private Short deleted;
	private Date lastLogin;
	private String challenge, response;
	/**
	 * Starts as an empty PrivilegesDTO, so getPrivileges returns non-null unless setPrivileges is
	 * given null.
	 */
	private PrivilegesDTO privileges = new PrivilegesDTO();

	public UserDTO() {
	}

	protected void setObjectKey(long id) {
		this.id = id;
	}

	protected BaseDTO loadObject() throws Exception {
		return ServiceFactory.profileService().findProfileByID(id);
	}

	/**
	 * style 0: "givenName sn"; else "sn, givenName".
	 */
	public String getFullName(int style) {
		// Any style other than 0, such as 1 or 2, gives the "sn, givenName" form; nulls are not
		// checked, so givenName "G" with a null sn gives "G null" for style 0.
		return (style == 0) ? givenName + " " + sn : sn + ", " + givenName;
	}

	/**
	 * cn when set, else the full name.
	 */
	public String getDisplayName() {
		// cn is used only if it has content after trimming, so a cn of "   " falls back to
		// getFullName(0); when cn is used, it is returned untrimmed.
		return (cn != null && cn.trim().length() > 0) ? cn : getFullName(0);
	}

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public String getUid() { return uid; }
	public void setUid(String uid) { this.uid = uid; }
	public String getUserPassword() { return userPassword; }
	public void setUserPassword(String userPassword) { this.userPassword = userPassword; }
	public String getGivenName() { return givenName; }
	public void setGivenName(String givenName) { this.givenName = givenName; }
	public String getMi() { return mi; }
	public void setMi(String mi) { this.mi = mi; }
	public String getSn() { return sn; }
	public void setSn(String sn) { this.sn = sn; }
	public String getCn() { return cn; }
	public void setCn(String cn) { this.cn = cn; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getStudentID() { return studentID; }
	public void setStudentID(String studentID) { this.studentID = studentID; }
	public short getValidated() { return validated; }
	public void setValidated(short validated) { this.validated = validated; }
	public short getDisabled() { return disabled; }
	public void setDisabled(short disabled) { this.disabled = disabled; }
	public Short getDeleted() { return deleted; }
	public void setDeleted(Short deleted) { this.deleted = deleted; }
	public Date getLastLogin() { return lastLogin; }
	public void setLastLogin(Date lastLogin) { this.lastLogin = lastLogin; }
	public String getChallenge() { return challenge; }
	public void setChallenge(String challenge) { this.challenge = challenge; }
	public String getResponse() { return response; }
	public void setResponse(String response) { this.response = response; }
	public PrivilegesDTO getPrivileges() { return privileges; }
	public void setPrivileges(PrivilegesDTO privileges) { this.privileges = privileges; }
}
