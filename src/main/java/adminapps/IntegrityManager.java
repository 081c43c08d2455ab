package adminapps;

import gateway.Assignment;

import java.util.HashSet;
import java.util.Set;

/**
 * Edit lock of assignments within this server, keyed by assignment-class id. An unsaved
 * assignment (id 0) is never locked.
 */
public class IntegrityManager {
	private static final Set<Long> locked = new HashSet<Long>();

	public static synchronized boolean isAssignmentLocked(Assignment a) {
		return locked.contains(a.getAssignmentClassId());
	}

	public static synchronized boolean requestAssignmentLock(Assignment a) {
		long id = a.getAssignmentClassId();
		return id != 0 && locked.add(id);
	}

	public static synchronized boolean requestAssignmentUnlock(Assignment a) {
		return locked.remove(a.getAssignmentClassId());
	}
}
