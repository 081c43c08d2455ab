/*
 * Carries the two match settings of a user search, which UserRolesInClassesServiceProvider hands
 * to its DAO; the mode starts as START and case matching starts off.
 */
package com.tallezo.mapleta.persistence.service.profiles;

import com.tallezo.mapleta.dao.manager.DAOManagerConstants;

/**
 * How the fields of a user search are matched.
 */
public class UserSearchFilter {

	private DAOManagerConstants.QUERY_MODE matchMode = DAOManagerConstants.QUERY_MODE.START;

	private boolean matchCase;

	public DAOManagerConstants.QUERY_MODE getMatchMode() { return matchMode; }
	public void setMatchMode(DAOManagerConstants.QUERY_MODE matchMode) { this.matchMode = matchMode; }
	public boolean isMatchCase() { return matchCase; }
	public void setMatchCase(boolean matchCase) { this.matchCase = matchCase; }
}
