/*
 * Wraps one class row and answers questions about its assignments by querying the class's
 * assignment-class rows afresh on every call, building an Assignment from a matching row. Database
 * errors are logged and turned into empty results: rows() then gives an empty list, and lookups
 * return null or false. The parent class, when one is set, is fetched and handed to SystemConf for
 * its ClassConf.
 */
package gateway;

import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.AssignmentClassDTO;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A class and its assignments. The assignments are read from the database on every lookup, so
 * that changes made through other Assignment objects are seen at once.
 */
public class ClassConf {
	private static Log log = LogFactory.getLog(ClassConf.class);
	private final ClassDTO classDTO;

	@SuppressWarnings("serial")
	public class AssignmentSaveException extends Exception {
		public AssignmentSaveException(String message) {
			super(message);
		}
	}

	public ClassConf(ClassDTO classDTO) {
		this.classDTO = classDTO;
	}

	public ClassDTO getClassDTO() {
		return classDTO;
	}

	public String getClassName() {
		return classDTO.getName();
	}

	public long getClassId() {
		return classDTO.getCid();
	}

	/**
	 * The student with that login, or null when no profile exists.
	 */
	public Student getStudent(String uid) {
		try {
			UserDTO user = ServiceFactory.profileService().findProfileByUid(uid);
			return user == null ? null : new Student(user, this);
		} catch (ServiceProviderException e) {
			log.error("Cannot load the profile of " + uid, e);
			return null;
		}
	}

	/**
	 * The class's assignment rows in order.
	 */
	private List<AssignmentClassDTO> rows() {
		try {
			return ServiceFactory.assignmentClassService().findByClassId(getClassId());
		} catch (ServiceProviderException e) {
			log.error("Cannot list the assignments of " + getClassName(), e);
			// An empty list makes the lookups below return null, false or an empty list rather
			// than fail.
			return new ArrayList<AssignmentClassDTO>();
		}
	}

	private Assignment load(AssignmentClassDTO row) {
		try {
			// The row's content is wrapped in AssignmentContent, which loads its groups, then
			// loadFromDb fills the class-specific part from the row; a failure gives null.
			return new Assignment(classDTO, new AssignmentContent(row.getAssignmentDTO())).loadFromDb(row);
		} catch (ServiceProviderException e) {
			log.error("Cannot load assignment " + row.getId(), e);
			return null;
		}
	}

	/**
	 * The assignment at that position of the class list, null out of range.
	 */
	public Assignment getAssignment(int index) {
		List<AssignmentClassDTO> rows = rows();
		// The index counts positions in the row list as read now, so the same index can name a
		// different assignment after the class's rows change.
		return index >= 0 && index < rows.size() ? load(rows.get(index)) : null;
	}

	public Assignment getAssignment(AssignmentDTO dto) {
		return dto == null ? null : getAssignmentByContentId(dto.getId());
	}

	public Assignment getAssignmentByContentId(long contentId) {
		for (AssignmentClassDTO row : rows()) {
			// The first row whose content id matches wins.
			if (row.getAssignmentId() == contentId) {
				return load(row);
			}
		}
		return null;
	}

	public Assignment getAssignmentByAssignmentClassId(long id) {
		for (AssignmentClassDTO row : rows()) {
			if (row.getId() == id) {
				return load(row);
			}
		}
		return null;
	}

	public boolean containsAssignment(Assignment a) {
		for (AssignmentClassDTO row : rows()) {
			// Matches on the assignment-class id, not on the content id.
			if (row.getId() == a.getAssignmentClassId()) {
				return true;
			}
		}
		return false;
	}

	public boolean isInheritedAssignment(long assignmentClassId) {
		Assignment a = getAssignmentByAssignmentClassId(assignmentClassId);
		// Unknown ids count as not inherited.
		return a != null && a.isInherited();
	}

	/**
	 * The class whose assignments this one inherits, null for a root class.
	 */
	public ClassConf getParent() {
		Long parentId = classDTO.getParentId();
		if (parentId == null) {
			return null;
		}
		try {
			return SystemConf.getClassConf(ServiceFactory.classesService().findByID(parentId.longValue()));
		} catch (ServiceProviderException e) {
			log.error("Cannot load the parent of " + getClassName(), e);
			return null;
		}
	}

	public List<Long> getAssignmentContentIdList() {
		List<Long> ids = new ArrayList<Long>();
		for (AssignmentClassDTO row : rows()) {
			ids.add(row.getAssignmentId());
		}
		return ids;
	}
}
