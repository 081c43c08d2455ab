/*
 * Holds one class row and keeps its instructor both as an id and as a cached profile.
 * getInstructor fetches the profile from the profile service whenever the cache is empty or no
 * longer matches instructorId, so a call to setInstructorId makes the next call reload.
 * setObjectKey and loadObject let BaseDTO build key-only stubs of a class and load them by cid.
 * Classes compare by cid alone.
 */
package com.tallezo.mapleta.pm.dto;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.pm.dto.base.BaseDTO;

import java.util.Date;

/**
 * A class (course) (table classes).
 */
@SuppressWarnings("serial")
public class ClassDTO extends BaseDTO implements Comparable<ClassDTO> {

	private long cid;
	private String name;
	private String dirName;
	private Long instructorId;
	private UserDTO instructor;
	private String courseId;
	private boolean deleted, featured, selfRegister;
	private Long parentId;
	private Date created;

	protected void setObjectKey(long id) {
		this.cid = id;
	}

	protected BaseDTO loadObject() throws Exception {
		return ServiceFactory.classesService().findByID(cid);
	}

	/**
	 * The instructor's profile, loaded by instructorId; null when there is none.
	 */
	public UserDTO getInstructor() {
		if (instructorId == null) {
			return null;
		}
		// Reloads when the cached profile's id differs from instructorId, for example after
		// setInstructorId(7) while a profile with id 5 is cached. A failed lookup returns null and
		// leaves the old cache in place.
		if (instructor == null || instructor.getId() != instructorId.longValue()) {
			try {
				instructor = ServiceFactory.profileService().findProfileByID(instructorId.longValue());
			} catch (Exception e) {
				return null;
			}
		}
		return instructor;
	}

	public int compareTo(ClassDTO o) {
		// A three-way comparison of the long keys; for example, cid 3 against cid 9 gives -1, and
		// equal cids give 0.
		return (cid < o.cid) ? -1 : ((cid == o.cid) ? 0 : 1);
	}

	public long getCid() { return cid; }
	public void setCid(long cid) { this.cid = cid; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDirName() { return dirName; }
	public void setDirName(String dirName) { this.dirName = dirName; }
	public Long getInstructorId() { return instructorId; }
	public void setInstructorId(Long instructorId) { this.instructorId = instructorId; }
	public String getCourseId() { return courseId; }
	public void setCourseId(String courseId) { this.courseId = courseId; }
	public boolean isDeleted() { return deleted; }
	public void setDeleted(boolean deleted) { this.deleted = deleted; }
	public boolean isFeatured() { return featured; }
	public void setFeatured(boolean featured) { this.featured = featured; }
	public boolean isSelfRegister() { return selfRegister; }
	public void setSelfRegister(boolean selfRegister) { this.selfRegister = selfRegister; }
	public Long getParentId() { return parentId; }
	public void setParentId(Long parentId) { this.parentId = parentId; }
	public Date getCreated() { return created; }
	public void setCreated(Date created) { this.created = created; }
}
