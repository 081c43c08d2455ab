/*
 * Hands out the persistence services and drives the transaction of the calling thread. Each
 * service accessor builds a new JDBC DAO and wraps it in a new provider on every call, so callers
 * share no state through this class. The DAOs look up the thread's session each time they run a
 * statement. The transaction methods act on that same session, so DAO work on one thread between
 * begin and commit runs within the transaction.
 */
package com.tallezo.mapleta.persistence.factory;

import com.tallezo.mapleta.persistence.dao.jdbc.AnswerSheetItemDAOJdbc;
import com.tallezo.mapleta.persistence.dao.jdbc.AnswerSheetItemGradeDAOJdbc;
import com.tallezo.mapleta.persistence.dao.jdbc.AssignmentAdvancedPolicyDAOJdbc;
import com.tallezo.mapleta.persistence.dao.jdbc.AssignmentClassDAOJdbc;
import com.tallezo.mapleta.persistence.dao.jdbc.AssignmentDAOJdbc;
import com.tallezo.mapleta.persistence.dao.jdbc.AssignmentMasteryPenaltyDAOJdbc;
import com.tallezo.mapleta.persistence.dao.jdbc.AssignmentMasteryPolicyDAOJdbc;
import com.tallezo.mapleta.persistence.dao.jdbc.AssignmentPermissionDAOJdbc;
import com.tallezo.mapleta.persistence.dao.jdbc.AssignmentPolicyDAOJdbc;
import com.tallezo.mapleta.persistence.dao.jdbc.ClassDAOJdbc;
import com.tallezo.mapleta.persistence.dao.jdbc.ProfileDAOJdbc;
import com.tallezo.mapleta.persistence.dao.jdbc.QuestionDAOJdbc;
import com.tallezo.mapleta.persistence.dao.jdbc.QuestionGroupDAOJdbc;
import com.tallezo.mapleta.persistence.dao.jdbc.QuestionGroupMapDAOJdbc;
import com.tallezo.mapleta.persistence.dao.jdbc.RoleDAOJdbc;
import com.tallezo.mapleta.persistence.dao.jdbc.SnapshotGroupAssignmentMapDAOJdbc;
import com.tallezo.mapleta.persistence.dao.jdbc.SystemPropertyDAOJdbc;
import com.tallezo.mapleta.persistence.dao.jdbc.TestRecordDAOJdbc;
import com.tallezo.mapleta.persistence.dao.jdbc.UserRolesInClassesDAOJdbc;
import com.tallezo.mapleta.persistence.factory.jdbc.JdbcSessionFactory;
import com.tallezo.mapleta.persistence.service.answersheetitem.AnswerSheetItemServiceProvider;
import com.tallezo.mapleta.persistence.service.answersheetitem.IAnswerSheetItemServiceProvider;
import com.tallezo.mapleta.persistence.service.answersheetitemgrade.AnswerSheetItemGradeServiceProvider;
import com.tallezo.mapleta.persistence.service.answersheetitemgrade.IAnswerSheetItemGradeServiceProvider;
import com.tallezo.mapleta.persistence.service.assignment.AssignmentServiceProvider;
import com.tallezo.mapleta.persistence.service.assignment.IAssignmentServiceProvider;
import com.tallezo.mapleta.persistence.service.assignmentadvancedpolicy.AssignmentAdvancedPolicyServiceProvider;
import com.tallezo.mapleta.persistence.service.assignmentadvancedpolicy.IAssignmentAdvancedPolicyServiceProvider;
import com.tallezo.mapleta.persistence.service.assignmentclass.AssignmentClassServiceProvider;
import com.tallezo.mapleta.persistence.service.assignmentclass.IAssignmentClassServiceProvider;
import com.tallezo.mapleta.persistence.service.assignmentmasterypenalty.AssignmentMasteryPenaltyServiceProvider;
import com.tallezo.mapleta.persistence.service.assignmentmasterypenalty.IAssignmentMasteryPenaltyServiceProvider;
import com.tallezo.mapleta.persistence.service.assignmentmasterypolicy.AssignmentMasteryPolicyServiceProvider;
import com.tallezo.mapleta.persistence.service.assignmentmasterypolicy.IAssignmentMasteryPolicyServiceProvider;
import com.tallezo.mapleta.persistence.service.assignmentpermission.AssignmentPermissionServiceProvider;
import com.tallezo.mapleta.persistence.service.assignmentpermission.IAssignmentPermissionServiceProvider;
import com.tallezo.mapleta.persistence.service.assignmentpolicy.AssignmentPolicyServiceProvider;
import com.tallezo.mapleta.persistence.service.assignmentpolicy.IAssignmentPolicyServiceProvider;
import com.tallezo.mapleta.persistence.service.classes.ClassesServiceProvider;
import com.tallezo.mapleta.persistence.service.classes.IClassesServiceProvider;
import com.tallezo.mapleta.persistence.service.profiles.IProfileServiceProvider;
import com.tallezo.mapleta.persistence.service.profiles.ProfileServiceProvider;
import com.tallezo.mapleta.persistence.service.question.IQuestionServiceProvider;
import com.tallezo.mapleta.persistence.service.question.QuestionServiceProvider;
import com.tallezo.mapleta.persistence.service.questiongroup.IQuestionGroupServiceProvider;
import com.tallezo.mapleta.persistence.service.questiongroup.QuestionGroupServiceProvider;
import com.tallezo.mapleta.persistence.service.questiongroupmap.IQuestionGroupMapServiceProvider;
import com.tallezo.mapleta.persistence.service.questiongroupmap.QuestionGroupMapServiceProvider;
import com.tallezo.mapleta.persistence.service.role.IRoleServiceProvider;
import com.tallezo.mapleta.persistence.service.role.RoleServiceProvider;
import com.tallezo.mapleta.persistence.service.snapshotgroupassignmentmap.ISnapshotGroupAssignmentMapServiceProvider;
import com.tallezo.mapleta.persistence.service.snapshotgroupassignmentmap.SnapshotGroupAssignmentMapServiceProvider;
import com.tallezo.mapleta.persistence.service.systemproperty.ISystemPropertyServiceProvider;
import com.tallezo.mapleta.persistence.service.systemproperty.SystemPropertyServiceProvider;
import com.tallezo.mapleta.persistence.service.testrecord.ITestRecordServiceProvider;
import com.tallezo.mapleta.persistence.service.testrecord.TestRecordServiceProvider;
import com.tallezo.mapleta.persistence.service.userrolesinclasses.IUserRolesInClassesServiceProvider;
import com.tallezo.mapleta.persistence.service.userrolesinclasses.UserRolesInClassesServiceProvider;

/**
 * The services, and the transactions of the current thread. Transactions nest: only the outermost
 * commit commits, and a rollback at any depth rolls everything back at once.
 */
public class ServiceFactory {

	/**
	 * Pair each call with one commitTransaction or rollbackTransaction on the same thread, since
	 * each of them looks up the thread's session afresh.
	 */
	public static void beginTransaction() {
		JdbcSessionFactory.currentSession().beginTransaction();
	}

	/**
	 * Must run on the thread that began the transaction, because the services keep no session of
	 * their own.
	 */
	public static void commitTransaction() {
		JdbcSessionFactory.currentSession().commit();
	}

	/**
	 * Covers the statements that any DAO ran through currentSession on this thread since the
	 * transaction began.
	 */
	public static void rollbackTransaction() {
		JdbcSessionFactory.currentSession().rollback();
	}

	/**
	 * Each call returns a new provider over a new DAO, and building the DAO runs its setQueries.
	 */
	public static IAnswerSheetItemServiceProvider answerSheetItemService() {
		return new AnswerSheetItemServiceProvider(new AnswerSheetItemDAOJdbc());
	}

	public static IAnswerSheetItemGradeServiceProvider answerSheetItemGradeService() {
		return new AnswerSheetItemGradeServiceProvider(new AnswerSheetItemGradeDAOJdbc());
	}

	public static IAssignmentServiceProvider assignmentService() {
		return new AssignmentServiceProvider(new AssignmentDAOJdbc());
	}

	public static IAssignmentAdvancedPolicyServiceProvider assignmentAdvancedPolicyService() {
		return new AssignmentAdvancedPolicyServiceProvider(new AssignmentAdvancedPolicyDAOJdbc());
	}

	public static IAssignmentClassServiceProvider assignmentClassService() {
		return new AssignmentClassServiceProvider(new AssignmentClassDAOJdbc());
	}

	public static IAssignmentMasteryPenaltyServiceProvider assignmentMasteryPenaltyService() {
		return new AssignmentMasteryPenaltyServiceProvider(new AssignmentMasteryPenaltyDAOJdbc());
	}

	public static IAssignmentMasteryPolicyServiceProvider assignmentMasteryPolicyService() {
		return new AssignmentMasteryPolicyServiceProvider(new AssignmentMasteryPolicyDAOJdbc());
	}

	public static IAssignmentPermissionServiceProvider assignmentPermissionService() {
		return new AssignmentPermissionServiceProvider(new AssignmentPermissionDAOJdbc());
	}

	public static IAssignmentPolicyServiceProvider assignmentPolicyService() {
		return new AssignmentPolicyServiceProvider(new AssignmentPolicyDAOJdbc());
	}

	public static IClassesServiceProvider classesService() {
		return new ClassesServiceProvider(new ClassDAOJdbc());
	}

	public static IProfileServiceProvider profileService() {
		return new ProfileServiceProvider(new ProfileDAOJdbc());
	}

	public static IQuestionServiceProvider questionService() {
		return new QuestionServiceProvider(new QuestionDAOJdbc());
	}

	public static IQuestionGroupServiceProvider questionGroupService() {
		return new QuestionGroupServiceProvider(new QuestionGroupDAOJdbc());
	}

	public static IQuestionGroupMapServiceProvider questionGroupMapService() {
		return new QuestionGroupMapServiceProvider(new QuestionGroupMapDAOJdbc());
	}

	public static IRoleServiceProvider roleService() {
		return new RoleServiceProvider(new RoleDAOJdbc());
	}

	/**
	 * The DAO it wraps raises DAOException from the generic save, delete and row mapping. Only its
	 * class-scoped removal and check do any work.
	 */
	public static ISnapshotGroupAssignmentMapServiceProvider snapshotGroupAssignmentMapService() {
		return new SnapshotGroupAssignmentMapServiceProvider(new SnapshotGroupAssignmentMapDAOJdbc());
	}

	/**
	 * The DAO it wraps answers null from isPersistent, so every save through it tries the update
	 * before any insert.
	 */
	public static ISystemPropertyServiceProvider systemPropertyService() {
		return new SystemPropertyServiceProvider(new SystemPropertyDAOJdbc());
	}

	/**
	 * The DAO it wraps reads the id back after an insert, so a new TestRecordDTO carries its id
	 * once save returns.
	 */
	public static ITestRecordServiceProvider testRecordService() {
		return new TestRecordServiceProvider(new TestRecordDAOJdbc());
	}

	public static IUserRolesInClassesServiceProvider userRolesInClassesService() {
		return new UserRolesInClassesServiceProvider(new UserRolesInClassesDAOJdbc());
	}
}
