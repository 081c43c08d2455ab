/*
 * Stores user-to-class role memberships in user_classes through GenericJdbcDAO, mapping each row
 * to UserRolesInClassesDTO by column position. Rows have a generated id: the insert SQL also
 * selects the sequence's current value, setEntityKey copies that value into the DTO, and
 * isPersistent treats a positive id as already stored. The finders add WHERE or join fragments to
 * a select that aliases the table as r, so fragments can name r columns and join classes or
 * user_profiles. The grant methods build or reuse a DTO and hand it to save, while the remove
 * methods issue their own DELETE statements.
 */
package com.tallezo.mapleta.persistence.dao.jdbc;

import com.tallezo.mapleta.dao.manager.DAOManagerConstants;
import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.UserRolesInClassesDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.pm.dto.UserRolesInClassesDTO;
import com.tallezo.mapleta.session.Role;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UserRolesInClassesDAOJdbc extends GenericJdbcDAO implements UserRolesInClassesDAO {
    /**
     * Aliasing user_classes as r lets appended fragments write r.classid and add joins such as
     * classes c; column order id, classid, roleid, userid, external_role is what
     * getObjectFromResultSet reads.
     */
    private static final String SELECT_QUERY = "SELECT r.id, r.classid, r.roleid, r.userid, r.external_role FROM user_classes r ";
    /**
     * Two statements are sent together. In PostgreSQL, currval returns the value nextval last gave
     * the sequence in this session, so the result's first column is the id of the row just
     * inserted.
     */
    private static final String INSERT_QUERY = "INSERT INTO user_classes(classid, roleid, userid, external_role) VALUES (?, ?, ?, ?);SELECT currval('userclasses_id_seq')";
    /**
     * Four SET values and then the id, matching the five values from assignUpdateFields.
     */
    private static final String UPDATE_QUERY = "UPDATE user_classes SET classid=?, roleid=?, userid=?, external_role=? WHERE id=?";
    private static final String DELETE_QUERY = "DELETE FROM user_classes WHERE id=?";

    /**
     * Implementation of GenericJdbcDAO.setQueries.
     */
    protected void setQueries() {
        // Registers the four constants with the base class for its generic operations.
        setSelectQuery(SELECT_QUERY);
        setInsertQuery(INSERT_QUERY);
        setUpdateQuery(UPDATE_QUERY);
        setDeleteQuery(DELETE_QUERY);
    }

    /**
     * Implementation of GenericJdbcDAO.setEntityKey.
     */
    protected void setEntityKey(Object entity, ResultSet rset) throws DAOException {
        try {
            UserRolesInClassesDTO dto = (UserRolesInClassesDTO) checkEntity(entity, UserRolesInClassesDTO.class);
            // The single column returned by the currval select is the new id. For example, if the
            // sequence just produced 42, the DTO's id becomes 42, so a later save is treated as an
            // update.
            dto.setId(rset.getLong(1)); // Assumes that the the first field returned from the insert query will be the newly generated key.
        }
        catch (SQLException e) {
            throw new DAOException(e);
        }
    }

    /**
     * Implementation of GenericJdbcDAO.isPersistent.
     */
    protected Boolean isPersistent(Object entity) throws DAOException {
        UserRolesInClassesDTO dto = (UserRolesInClassesDTO) checkEntity(entity, UserRolesInClassesDTO.class);
        // A stored row has a positive id. An id of 0 or less gives FALSE, so the DTO is inserted;
        // an id of 42 gives TRUE.
        return (dto.getId() > 0) ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * Implementation of GenericJdbcDAO.assignKeyFields.
     */
    protected int assignKeyFields(PreparedStatement stmt, Object entity, int parameterIndex) throws DAOException {
        UserRolesInClassesDTO dto = (UserRolesInClassesDTO) checkEntity(entity, UserRolesInClassesDTO.class);
        try {
            // Binds the generated id as a Long at the index given by the caller.
            return setParams(stmt, parameterIndex,
                new Object[] { new Long(dto.getId()) });
        }
        catch (Exception e) {
            throw new DAOException(e);
        }
    }

    /**
     * Implementation of GenericJdbcDAO.assignInsertFields.
     */
    protected int assignInsertFields(PreparedStatement stmt, Object entity) throws DAOException {
        UserRolesInClassesDTO dto = (UserRolesInClassesDTO) checkEntity(entity, UserRolesInClassesDTO.class);
        try {
            // The id is left out because the database assigns it. roleId is bound as Short to
            // match the getShort read.
            return setParams(stmt, 1, new Object[] {
                new Long(dto.getClassId()),
                new Short(dto.getRoleId()),
                new Long(dto.getUserId()),
                dto.getExternalRole()
            });
        }
        catch (Exception e) {
            throw new DAOException(e);
        }
    }

    /**
     * Implementation of GenericJdbcDAO.assignUpdateFields.
     */
    protected int assignUpdateFields(PreparedStatement stmt, Object entity) throws DAOException {
        UserRolesInClassesDTO dto = (UserRolesInClassesDTO) checkEntity(entity, UserRolesInClassesDTO.class);
        try {
            // The same four values as the insert, then the id for the WHERE clause.
            return setParams(stmt, 1, new Object[] {
                new Long(dto.getClassId()),
                new Short(dto.getRoleId()),
                new Long(dto.getUserId()),
                dto.getExternalRole(),
                new Long(dto.getId())
            });
        }
        catch (Exception e) {
            throw new DAOException(e);
        }
    }

    /**
     * Implementation of GenericJdbcDAO.getObjectFromResultSet.
     */
    protected Object getObjectFromResultSet(ResultSet rset) throws DAOException {
        UserRolesInClassesDTO dto = new UserRolesInClassesDTO();
        try {
            int columnIndex = 1;
            // Columns are read in SELECT_QUERY order, from id through external_role.
            dto.setId(rset.getLong(columnIndex++));
            dto.setClassId(rset.getLong(columnIndex++));
            dto.setRoleId(rset.getShort(columnIndex++));
            dto.setUserId(rset.getLong(columnIndex++));
            dto.setExternalRole(rset.getString(columnIndex++));
        }
        catch (Exception e) {
            throw new DAOException(e);
        }
        return dto;
    }

    /**
     * Convenience method to find an instructor for a course.
     * @param classId the id of the class/course
     * @return an instructor for the class
     * @throws DAOException
     */
    public UserRolesInClassesDTO findInstructor(long classId) throws DAOException{
        // The inner join keeps only the membership whose user is the class's instructorid in
        // classes, so the result is that instructor's row for the class.
        return (UserRolesInClassesDTO) findOneWhere(" INNER JOIN classes c ON r.classid=c.cid AND r.userid=c.instructorid WHERE classid=? ",
            new Object[] { Long.valueOf(classId) });
    }

    /**
     * This call will return the {@link UserRolesInClassesDTO} object corresponding to the user's membership in the class.
     * @param classId the id of the class/course
     * @param userId the id of the user
     * @return the membership, or null if there is none
     * @throws DAOException
     */
    public UserRolesInClassesDTO findUserInClass(long classId, long userId) throws DAOException{
        // Looks up by class and user together, returning null when the user has no membership, as
        // the doc comment says.
        return (UserRolesInClassesDTO) findOneWhere(" WHERE classid=? AND userid=? ",
            new Object[] { Long.valueOf(classId), Long.valueOf(userId) });
    }

    /**
     * This method adds instructor role for a user for a class.
     * @param userId the id of the instructor
     * @param classId  the id of the class/course
     * @throws DAOException
     */
    public void grantInstructorRole(long userId, long classId) throws DAOException {
        // Reuses the current instructor's membership row when one exists; otherwise it builds a
        // fresh row with the INSTRUCTOR role ordinal for this class.
        UserRolesInClassesDTO dto = findInstructor(classId);
        if (dto == null) {
            dto = new UserRolesInClassesDTO();
            dto.setClassId(classId);
            dto.setRoleId((short) Role.INSTRUCTOR.getRoleOrdinal());
        }
        // An existing row keeps its id and role, so save rewrites that row to point at the new
        // user instead of adding a second instructor. The instructorid column in classes is not
        // touched here.
        dto.setUserId(userId);
        save(dto);
    }

    /**
     * This method adds the given role for a user for a class.
     * @param roleId the id of the role
     * @param userId the id of the user
     * @param classId  the id of the class/course
     * @throws DAOException
     */
    public void grantRole(short roleId, long userId, long classId) throws DAOException {
        // Always builds a new DTO with no id and does not check for an existing membership, so
        // each call leads to an insert.
        UserRolesInClassesDTO dto = new UserRolesInClassesDTO();
        dto.setClassId(classId);
        dto.setRoleId(roleId);
        dto.setUserId(userId);
        save(dto);
    }

    public List<UserRolesInClassesDTO> findClassesForUser(long userId) throws DAOException {
        // Lists every membership of the user, ordered by roleid from low to high.
        return findListWhere(" WHERE userid=? ORDER BY roleid ASC ",
            new Object[] { new Long(userId) });
    }

    public List<UserRolesInClassesDTO> findUsersInClass(long classId) throws DAOException {
        return findListWhere(" WHERE classid=? ", new Object[] { new Long(classId) });
    }

    public List<UserRolesInClassesDTO> findByRoleInClass(long classId, short roleId) throws DAOException {
        // The role is boxed as Short, matching how roleid is bound elsewhere.
        return findListWhere(" WHERE classid=? AND roleid=? ", new Object[] { new Long(classId),
            new Short(roleId) });
    }

    public List<UserRolesInClassesDTO> findClassesForUserByRole(long userId, short roleId) throws DAOException {
        // The comma join with classes c drops memberships in classes marked deleted.
        return findListWhere(" , classes c WHERE r.classid=c.cid AND c.deleted = FALSE AND userid=? AND roleid=? ", new Object[] { Long.valueOf(userId), Short.valueOf(roleId) });
    }

    public UserRolesInClassesDTO findByID(long classId, long userId) throws DAOException {
        // Delegates to findUserInClass with the same argument order, classId first and then
        // userId.
        return findUserInClass(classId, userId);
    }

    public List<UserRolesInClassesDTO> findProfilesInClass(Long[] userIds, long classId) throws DAOException {
        // Only classId is bound as a parameter; the IN list comes entirely from the text
        // createInCondition builds from userIds.
        return findListWhere(new StringBuilder(" WHERE classid=? AND userid IN ").append(createInCondition(userIds)).toString(),
            new Object[] { Long.valueOf(classId) });
    }

    public void removeProfilesFromClass(Long[] userIds, Long classId) throws DAOException {
        // Deletes the listed users' memberships in one class. As in findProfilesInClass, only
        // classId is a bound parameter.
        delete(new StringBuilder("DELETE FROM user_classes WHERE classid=? AND userid IN ").append(createInCondition(userIds)).toString(),
            new Object[] { classId });
    }
    public void removeProfileFromClass(Long userId, Long classId) throws DAOException{
    	// Parameters are in SQL order, userId then classId, which is the reverse of how the method
    	// takes them.
    	delete("DELETE FROM user_classes WHERE userid=? AND classid=?", new Object[] { userId, classId } );
    }
    public void removeProfileFromClasses(Long id) throws DAOException{
    	// Removes every class membership of the given user.
    	delete("DELETE FROM user_classes WHERE userid=?", new Object[] { id } );
    }

    public List<UserRolesInClassesDTO> findProfilesInClassAndRole(Long classId, Short roleId, UserDTO example, boolean matchCase, DAOManagerConstants.QUERY_MODE queryMode) throws DAOException{
    	// Collects the values to bind. It is passed to each addAndEq call so that the values line
    	// up with the order in which their clauses are appended.
    	ArrayList<Object> conditions = new ArrayList<Object>();
    	// Joins user_profiles p so that the user conditions can test profile columns of each
    	// member.
    	StringBuffer where = new StringBuffer(", user_profiles p WHERE r.userid=p.id ");
		ArrayList<String> exampleConditions = new ArrayList<String>();
		getExampleConditionsForUser(example, matchCase, queryMode, exampleConditions);
		where.append(addAndEq("r.roleid", roleId, conditions)).append(addAndEq("r.classid", classId, conditions)).append(addAndExampleConditions(exampleConditions));
		// The collected values are passed as an array in the same order as their placeholders in
		// the built text.
		return findListWhere(where.toString(), conditions.toArray());
	}
    /**
     * Takes a single keyword in place of an example user; otherwise it builds the query the same
     * way as the method above.
     */
    public List<UserRolesInClassesDTO> findProfilesInClassAndRole(Long classId, Short roleId, String keyword, boolean matchCase, DAOManagerConstants.QUERY_MODE queryMode) throws DAOException{
    	ArrayList<Object> conditions = new ArrayList<Object>();
    	StringBuffer where = new StringBuffer(", user_profiles p WHERE r.userid=p.id ");
		ArrayList<String> exampleConditions = new ArrayList<String>();
		// Fills exampleConditions with condition text built from the keyword; the keyword itself
		// is not added to the conditions list here.
		getKeywordConditionsForUser(keyword, matchCase, queryMode, exampleConditions);
		where.append(addAndEq("r.roleid", roleId, conditions)).append(addAndEq("r.classid", classId, conditions)).append(addOrExampleConditions(exampleConditions));
		return findListWhere(where.toString(), conditions.toArray());
	}
}
