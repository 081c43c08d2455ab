/*
 * Carries the user fields of a connect request. WsConnectAction copies each field from the request
 * parameter of the same name, so a field is null when that parameter is absent. The action then
 * hands the bean to WsSessionUser.getUser.
 */
package com.tallezo.mapleta.ws.inbound.request;

/**
 * The user data of a web-service connect request.
 */
public class ConnectRequest {
	/**
	 * Login and role also enter the connect signature, where an absent value counts as empty text.
	 */
	private String userLogin;
	private String firstName;
	private String lastName;
	private String middleName;
	private String userEmail;
	private String studentId;
	private String userRole;

	public String getUserLogin() {
		return userLogin;
	}

	public void setUserLogin(String userLogin) {
		this.userLogin = userLogin;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public String getStudentId() {
		return studentId;
	}

	public void setStudentId(String studentId) {
		this.studentId = studentId;
	}

	public String getUserRole() {
		return userRole;
	}

	public void setUserRole(String userRole) {
		this.userRole = userRole;
	}
}
