package com.tallezo.mapleta.pm.dto;

import java.io.Serializable;

/**
 * A row of the roles table; role is the name of a Role constant.
 */
@SuppressWarnings("serial")
public class RoleDTO implements Serializable {

	private short id;
	private String role;

	public short getId() { return id; }
	public void setId(short id) { this.id = id; }
	public String getRole() { return role; }
	public void setRole(String role) { this.role = role; }
}
