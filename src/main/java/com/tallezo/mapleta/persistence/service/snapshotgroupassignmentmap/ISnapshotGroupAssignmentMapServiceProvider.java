/*
 * Declares two operations on the snapshot-group links of an assignment within a class: removing
 * them and testing whether any exist. Both take the class id first and report failure as
 * ServiceProviderException.
 */
package com.tallezo.mapleta.persistence.service.snapshotgroupassignmentmap;

import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;

/**
 * Assignments of the snapshot groups of classes (tables snapshotgroup, snapshotgroupassignmentmap).
 */
public interface ISnapshotGroupAssignmentMapServiceProvider extends IBaseServiceProvider {

	public void removeAssignmentFromSnapshotGroupsInClass(long classId, long assignmentId) throws ServiceProviderException;

	public boolean isAssignmentInSnapshotGroupsInClass(long classId, long assignmentId) throws ServiceProviderException;
}
