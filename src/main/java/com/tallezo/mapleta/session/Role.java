package com.tallezo.mapleta.session;

/**
 * Role of a user in a class. The ordinal is the id stored in user_classes.roleid and in the roles table.
 */
public enum Role {
	ADMINISTRATOR(1), INSTRUCTOR(2), PROCTOR(3), STUDENT(4), UNSET(0);

	private final int roleOrdinal;

	private Role(int roleOrdinal) {
		this.roleOrdinal = roleOrdinal;
	}

	public int getRoleOrdinal() {
		return roleOrdinal;
	}

	/**
	 * The role of that name in any case; UNSET for null, blank or unknown names.
	 */
	public static Role getRole(String name) {
		if (name != null) {
			for (Role r : values()) {
				if (r.name().equalsIgnoreCase(name.trim())) {
					return r;
				}
			}
		}
		return UNSET;
	}
}
