/*
 * Wraps one user record together with the class configuration it is being viewed in. It exposes
 * identity accessors and uses the persistence service factory to read and write assignment
 * permissions and test records. The inner TestRecord wraps a TestRecordDTO and can be built three
 * ways: freshly from an assignment, which allocates answer sheet items; as a reset copy of an
 * earlier record; or reloaded by id. ActiveTestRecord adds the active flag, last-action time and
 * expiry on top of it. Every TestRecord constructor stores itself in the Student's tr field, and
 * getActive, getTestRecord and save all work on that shared field. Saving runs inside a
 * transaction and then pushes the grade outward.
 */
package gateway;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.assignmentpermission.IAssignmentPermissionServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.persistence.service.testrecord.ITestRecordServiceProvider;
import com.tallezo.mapleta.pm.dto.AnswerSheetItemDTO;
import com.tallezo.mapleta.pm.dto.AnswerSheetItemGradeDTO;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.StudentAssignmentPermissionsDTO;
import com.tallezo.mapleta.pm.dto.TestRecordDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.pm.usertype.GradeProperties;
import com.tallezo.mapleta.pm.usertype.GradePropertiesConverter;
import com.tallezo.mapleta.ws.util.WsUtils;

import gateway.question.Question;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Student {
	/**
	 * Shared with the inner classes; used for permission debug output and for grade-property
	 * errors.
	 */
	protected static Log logger = LogFactory.getLog(Student.class);
	private UserDTO userDTO;
	/**
	 * Medium date and time style; parseDateIfNotNull uses it only after parsing the value as a
	 * millisecond count has failed.
	 */
	private final static DateFormat df = DateFormat
			.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);

	/**
	 * Returns null when the key is absent or neither parse succeeds. For example, "0" parses as a
	 * millisecond count and gives the epoch instant; any other text must match the medium
	 * date-time format.
	 */
	private static Date parseDateIfNotNull(Properties p, String key) {
		String dateString = p.getProperty(key);
		if (dateString != null) {
			try {
				return new Date(Long.parseLong(dateString));
			} catch (NumberFormatException e) {
				try {
					return df.parse(dateString);
				} catch (ParseException e1) {
					return null;
				}
			}
		} else {
			return null;
		}
	}

	/**
	 * Properties is a Hashtable, which throws NullPointerException on a null key or value, so both
	 * are checked before the put.
	 */
	private static void putIfNotNull(Properties p, String key, String value) {
		if (value != null && key != null) {
			p.put(key, value);
		}
	}

	/**
	 * Stores the date as a millisecond string, which is the form parseDateIfNotNull tries first,
	 * so a round trip gives back the same instant.
	 */
	private static void putDateIfNotNull(Properties p, String key, Date value) {
		if (value != null && key != null) {
			p.put(key, Long.toString(value.getTime()));
		}
	}

	/**
	 * Class the student is active in; its class id scopes getTests and getActive, and toString
	 * dereferences it.
	 */
	private ClassConf cc;

	public Student(UserDTO user, ClassConf cc) {
		this.cc = cc;
		this.userDTO = user;
	}

	public ClassConf getActiveClass() {
		return cc;
	}

	public String toString() {

		return getLogin() + ": " + cc.getClassName();
	}

	public String getLogin() {
		return userDTO.getUid();
	}

	public String getPassword() {
		return userDTO.getUserPassword();
	}

	public String getFirstName() {
		return userDTO.getGivenName();
	}

	public String getMI() {
		return userDTO.getMi();
	}

	public String getLastName() {
		return userDTO.getSn();
	}

	/**
	 * Delegates with style 0; what each style means is decided by UserDTO.getFullName.
	 */
	public String getFullName() {
		return retrieveFullName(0);
	}

	public String retrieveFullName(int style) {
		return userDTO.getFullName(style);
	}

	public String getSID() {
		return userDTO.getStudentID();
	}

	public String getEmail() {
		String email = userDTO.getEmail();
		// A missing email becomes the empty string, so callers can concatenate or compare without
		// a null check.
		return (email == null ? "" : email);
	}

	/**
	 * tr holds the test record most recently constructed for this student, because every
	 * TestRecord constructor assigns itself here, or the one getActive loaded. current is only
	 * read and written through getCurrent and setCurrent.
	 */
	private TestRecord tr;
	private AnswerSheet current;

	/**
	 * This one is not cached; the permission is read from the database on
	 * every call.
	 */
	public boolean isAllowed(StudentGateway.AUTHORIZATION_TYPE requiredPermission, Assignment asgn) {
		// A service failure is printed and leaves permDTO null, so it is treated the same as a
		// missing row and the method returns false.
		StudentAssignmentPermissionsDTO permDTO = null;
		try {
			permDTO = ServiceFactory.assignmentPermissionService().
		           findByStudentAndAssignment(this.userDTO.getId(), asgn.getContentId());
		} catch (ServiceProviderException e) {
			e.printStackTrace();
		}
		if (permDTO == null) {
			// This should correspond to ALLOW_NOTHING, but there is no record
			// in the database.
			return false;
		}

		// The stored ordinal is mapped back to the enum and compared by identity. Only an exact
		// match grants access; no ordering between permission kinds is applied.
		StudentGateway.AUTHORIZATION_TYPE perm = StudentGateway.AUTHORIZATION_TYPE
				.getAuthorizationType(permDTO.getActionAllowed());
		if(logger.isDebugEnabled()){
			logger.debug("Permission on " + asgn.getName() + " : " + perm.toString());
		}

		if (perm == requiredPermission){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Retrieve permission on current active assignment (if any), to do the
	 * action.
	 * 
	 */
	public boolean isAllowed(StudentGateway.AUTHORIZATION_TYPE action) {
		// getActive may go to the database when no active record is held in memory.
		ActiveTestRecord active = getActive();
		if (active == null){
			return false;
		}
		// The permission is checked against the assignment behind the active record's answer
		// sheet.
		return isAllowed(action, active.getAnswerSheet().getAssignment());
	}

	/**
	 * An ALLOW_NOTHING request with no authorizing user deletes the row, because isAllowed already
	 * reads a missing row as a denial. Every other request, including ALLOW_NOTHING with an
	 * authorizing user, inserts or updates the row.
	 */
	public void setAllow(StudentGateway.AUTHORIZATION_TYPE authorization, Assignment asgn, UserDTO authorizingUser) {
		IAssignmentPermissionServiceProvider permissionsService = ServiceFactory.assignmentPermissionService();
		StudentAssignmentPermissionsDTO permDTO = null;
		try {
			// If the lookup fails, permDTO stays null, so the update branch below builds a fresh
			// DTO.
			permDTO = permissionsService.findByStudentAndAssignment(this.userDTO.getId(), asgn.getContentId());
		} catch (ServiceProviderException e) {
			e.printStackTrace();;
		}
		if (authorization == StudentGateway.AUTHORIZATION_TYPE.ALLOW_NOTHING && authorizingUser == null) {
			// unset entry
			if (permDTO != null) {
				try {
					permissionsService.delete(permDTO);
				} catch (ServiceProviderException e) {
					e.printStackTrace();
				}
			}
		} else {
			//Update permission info for the student
			if (permDTO == null) {
				permDTO = new StudentAssignmentPermissionsDTO();
			}
			permDTO.setActionAllowed(authorization.getOrdinal());
			permDTO.setAssignmentDTO(asgn.getAssignmentDTO());
			permDTO.setUserDTO(this.userDTO);
			permDTO.setAuthorizingUserDTO(authorizingUser);
			// The permission date is the time of this call, not the time of the original grant.
			permDTO.setPermissionDate(new Date());
			try {
				permissionsService.save(permDTO);
			} catch (ServiceProviderException e) {
				e.printStackTrace();
			}
		}
	}

        /**
         * Grant or revoke a permission on the current active assignment.
         */
	public void setAllow(StudentGateway.AUTHORIZATION_TYPE action, UserDTO authorizingUser) {
		// Without an active record nothing is changed and no error is raised.
		ActiveTestRecord active = getActive();
		if (active == null){
			return;
		}
		setAllow(action, active.getAnswerSheet().getAssignment(), authorizingUser);
	}

	/**
	 * Get a list of inactive Exams (Only) This goes back to the database and is 
	 * therefore slow. Minimize usage.
	 * 
	 */
	public TestRecord[] getTests() {
		// On a service failure the empty list is kept, so the caller gets an empty array rather
		// than an exception.
		ITestRecordServiceProvider trService = ServiceFactory.testRecordService();
		List<TestRecordDTO> dtoList = new ArrayList<TestRecordDTO>();
		try {
			dtoList = trService.getInactiveByUser(this.userDTO.getId(), this.getActiveClass().getClassDTO().getCid());
		} catch (ServiceProviderException e) {
			e.printStackTrace();
		}
		List<TestRecord> trList = new ArrayList<TestRecord>(dtoList.size());
		for(TestRecordDTO trDTO : dtoList) {
			// Each TestRecord constructor reloads its DTO by id and overwrites Student.tr, so
			// after the loop tr is the last record in the list.
			trList.add(new TestRecord(trDTO));
		}
		return trList.toArray(new TestRecord[trList.size()]);
	}

	/**
	 * get a list of inactive Exams (Only) This goes back to the database and is
	 * therefore slow. Minimize usage.
	 * 
	 * @param asgn -
	 *            filter by this assignment
	 */
	public TestRecord[] getTests(Assignment asgn) {
		ITestRecordServiceProvider trService = ServiceFactory.testRecordService();
		List<TestRecordDTO> dtoList = new ArrayList<TestRecordDTO>();
		try {
			// Filters by the assignment DTO's id as well as the user and the active class id.
			dtoList = trService.getInactiveForUserByAssignment(
					this.userDTO.getId(), asgn.getAssignmentDTO().getId(), getActiveClass().getClassDTO().getCid());
		} catch (ServiceProviderException e) {
			e.printStackTrace();
		}
		List<TestRecord> trList = new ArrayList<TestRecord>(dtoList.size());
		for(TestRecordDTO trDTO : dtoList) {
			trList.add(new TestRecord(trDTO));
		}
		return trList.toArray(new TestRecord[trList.size()]);
	}

	/**
	 * Database id of the user; the same key used in the permission and test record queries.
	 */
	public long getId() {
		return userDTO.getId();
	}

	/**
	 * Retrieve the last inactive test record no matter which class it was taken
	 * in. 
	 * @return null if there is no such test record.
	 */
	public TestRecord getLastInactive() {
		TestRecordDTO trDTO = null;
		try {
			// Not limited to the class in cc.
			trDTO = ServiceFactory.testRecordService().getLastInactiveByUser(this.userDTO.getId());
		} catch (ServiceProviderException e) {
			e.printStackTrace();
		}
		TestRecord tr = null;
		if (trDTO != null) {
			// Wrapping the DTO also makes this record the Student's current tr.
			tr = new TestRecord(trDTO);
		}
		return tr;
	}

	/**
	 * Inner class, so each record is bound to the enclosing Student. hintReferences maps a
	 * question index, as a string, to its list of hint texts, and questionIDList maps a position
	 * to a question id.
	 */
	public class TestRecord implements Cloneable {
		protected TestRecordDTO trDTO;
		private AnswerSheet sheet;
		private Assignment asgn;
		private Grade grade;
		private HashMap hintReferences = new HashMap();
		private ArrayList questionIDList = new ArrayList();

		/**
		 * Builds a new, not yet active record for the assignment and registers it as Student.tr.
		 * Answer sheet items are allocated here only when the assignment asks for immediate
		 * allocation.
		 */
		public TestRecord(Assignment asgn, String externalData) {
			Student.this.tr = this;
			this.asgn = asgn;
			AssignmentDTO asgnDTO = asgn.getAssignmentDTO();
			ClassDTO classDTO = Student.this.cc.getClassDTO();
			TestRecordDTO trDTO = new TestRecordDTO();
			trDTO.setStart(new Date());
			trDTO.setMode(asgn.getMode().getModeOrdinal());
			trDTO.setActive(false);
			trDTO.setUser(Student.this.userDTO);
			trDTO.setClassDTO(classDTO);
			trDTO.setAssignment(asgnDTO);
			trDTO.setGradeType(asgn.getGradeType());
			trDTO.setPassFail(asgn.isPassFail());
			trDTO.setPassingScore(asgn.getPassingScore());
			trDTO.setExternalData(externalData);
			boolean allocate = AnswerSheet.isImmediateAllocate(asgn);
			// Content is refreshed before the groups are counted, so the size and the selections
			// use the same group data.
			asgn.refreshContent();
			// size is the total number of questions drawn across all groups. For example, groups
			// selecting 2 and 3 give 5 slots. When not allocating it stays 0, which gives an empty
			// item list.
			int size = 0;
			if (allocate) {
				for (int i = 0; i < asgn.size(); i++) {
					size += asgn.getQuestionGroup(i).getSelect();
				}
			}
			AnswerSheetItemDTO[] ans_items = new AnswerSheetItemDTO[size];
			if (allocate) {
				// Question order: identity, or a random permutation when scrambled.
				int[] perm;
				if (!asgn.isScrambled()) {
					perm = new int[size];
					for (int i = 0; i < size; i++) {
						perm[i] = i;
					}
				} else {
					perm = AnswerSheet.getSelection(size, size);
				}
				int k = 0;
				for (int i = 0; i < asgn.size(); i++) {
					QuestionGroup qgp = asgn.getQuestionGroup(i);
					// Chooses qgp.getSelect() question references from the qgp.size() references
					// in the group.
					int[] selection = AnswerSheet.getSelection(qgp.getSelect(), qgp.size());
					for (int j = 0; j < selection.length; j++) {
						AnswerSheetItemDTO ansDTO = new AnswerSheetItemDTO();
						// k runs across all groups. With selections of 2 and 3, group 0 fills
						// k=0,1 and group 1 fills k=2,3,4, and each item lands in slot perm[k].
						ans_items[perm[k]] = ansDTO;
						ansDTO.setTestRecord(trDTO);
						QuestionRef qref = qgp.get(selection[j]);
						// An invalid reference still gets an item, with null location, topic 0 and
						// question 0, so slot positions stay aligned.
						if (qref.isValid()) {
							ansDTO.setTbLoc("db");
							ansDTO.setTopic(qref.getTopicNumber());
							ansDTO.setQuestion(qref.getLatestRevision());
						} else {
							ansDTO.setTbLoc(null);
							ansDTO.setTopic(0);
							ansDTO.setQuestion(0L);
						}
						// The item records its display slot, plus the group and reference it came
						// from, for later lookups.
						ansDTO.setQuestionIndex(perm[k]);
						ansDTO.setQuestionGroup(i);
						ansDTO.setQuestionRef(selection[j]);
						ansDTO.setWeighting(qgp.getWeighting());
						k++;
					}
				}
			}
			// Copied into an ArrayList because Arrays.asList returns a fixed-size list.
			List<AnswerSheetItemDTO> asi_list = new ArrayList<AnswerSheetItemDTO>(Arrays.asList(ans_items));
			trDTO.setAnswerSheetItems(asi_list);
			// No answer sheet is built here; getAnswerSheet creates one lazily.
			this.trDTO = trDTO;
		}

		/**
		 * Makes a reset copy of an earlier record for a new attempt, using the current time when
		 * newStart is null. Like every constructor, it registers itself as Student.tr.
		 */
		TestRecord(TestRecord tr, Date newStart) {
			Student.this.tr = this;
			// Deep-copy the passed in TestRecord object.
			TestRecordDTO trdto = tr.trDTO;
			ClassDTO classDTO = trdto.getClassDTO();
			AssignmentDTO asgnDTO = trdto.getAssignment();

			this.trDTO = clone(trdto);
			// The assignment and class are taken from the source DTO, not from the copy that clone
			// reloaded.
			trDTO.setAssignment(asgnDTO);
			trDTO.setClassDTO(classDTO);
			trDTO.setStart(newStart == null ? new Date() : newStart);
			trDTO.setLastAction(newStart == null ? new Date() : newStart);
			trDTO.setFullyGraded(false);
			trDTO.setDuration(0L);
			asgn = SystemConf.getClassConf(classDTO).getAssignment(asgnDTO);
			// Reworkable and targeted assignments restart from the first question.
			if (asgn.isReworkable() || asgn.isTargeted()) {
				trDTO.setLastQuestionWorked(0);
			}
			for (AnswerSheetItemDTO ansDTO: trDTO.getAnswerSheetItems()) {
				// Targeted assignments clear only items whose grade is not exactly 1.0 and mark
				// them wrong. For example, 0.5 is reset and 1.0 is kept. Other assignments clear
				// every item's grade, response and comment.
				if (asgn.isTargeted()) {
					// Find out if we should reset the answer sheet
					boolean resetIfWrong = true;
					try {
						// If the question lookup throws, resetIfWrong stays true and the item is
						// reset as usual.
						Question q = Question.getQuestion(ansDTO.getQuestion());
						// Reads the source record's fully-graded flag, because the copy's flag was
						// already forced to false above.
						if ("Essay".equals(q.getMode()) && !trdto.isFullyGraded()) {
							// Do not reset ungraded essays!
							resetIfWrong = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if (ansDTO.getGrade().doubleValue() != 1.0 && resetIfWrong) {
						ansDTO.setGrade(null);
						ansDTO.setSearchableResponseString(null);
						ansDTO.setSerializedResponse(null);
						ansDTO.setComment(null);
						ansDTO.setWrong(true);
						if (!asgn.isReworkable()){ // We should "reset" question version only if
							// the assignment is not reworkable
							ansDTO.setSerializedVersion(null);
						}
					}
					else {
						ansDTO.setWrong(false);
					}
				} else {
					ansDTO.setGrade(null);
					ansDTO.setSearchableResponseString(null);
					ansDTO.setSerializedResponse(null);
					ansDTO.setComment(null);	
				}
			}

			// Unlike the constructor for a new record, this one builds the answer sheet eagerly,
			// after the items have been reset.
			sheet = new AnswerSheet(asgn, Student.this, this);

		}

		/**
		 * Reloads the DTO by id and falls back to the given DTO if the service fails. The
		 * assignment is resolved from the given DTO's class and assignment.
		 */
		TestRecord(TestRecordDTO trdto) {
			Student.this.tr = this;
			try {
				this.trDTO = ServiceFactory.testRecordService().findByID(trdto.getId());
			} catch (ServiceProviderException e) {
				e.printStackTrace();
				this.trDTO = trdto;
			}
			asgn = SystemConf.getClassConf(trdto.getClassDTO()).getAssignment(trdto.getAssignment());
			sheet = new AnswerSheet(asgn, Student.this, this);
		}

		/**
		 * Copy of the given test record, reloaded from the database first.
		 */

		private TestRecordDTO clone(TestRecordDTO trdto) {
			try {
				// If the reload fails, the DTO that was passed in is copied instead.
				trdto = ServiceFactory.testRecordService().findByID(trdto.getId());
			} catch (ServiceProviderException e) {
				e.printStackTrace();
			}


			TestRecordDTO trDTO = new TestRecordDTO();

			// copy the fields
			trDTO.setActive(trdto.isActive());
			trDTO.setAssignment(trdto.getAssignment());
			trDTO.setDuration(trdto.getDuration());
			trDTO.setEdited(trdto.getEdited());
			trDTO.setExpiry(trdto.getExpiry());
			trDTO.setFullyGraded(trdto.isFullyGraded());
			// Grade properties are copied only when present, so a missing value never overwrites
			// the new DTO's default.
			if (trdto.getGradeProperties() != null) {
				trDTO.setGradeProperties(trdto.getGradeProperties());
			}
			trDTO.setGradeType(trdto.getGradeType());
			trDTO.setLastAction(trdto.getLastAction());
			trDTO.setLastQuestionWorked(trdto.getLastQuestionWorked());
			trDTO.setMode(trdto.getMode());
			trDTO.setPassFail(trdto.isPassFail());
			trDTO.setPassingScore(trdto.getPassingScore());
			trDTO.setProctor(trdto.getProctor());
			trDTO.setRemoteAddress(trdto.getRemoteAddress());
			trDTO.setScore(trdto.getScore());
			trDTO.setStart(trdto.getStart());
			trDTO.setUser(trdto.getUser());
			trDTO.setClassDTO(trdto.getClassDTO());
			
			trdto.getAnswerSheetItems().size(); // Force loading of the answer sheet items
			List<AnswerSheetItemDTO> items = new ArrayList<AnswerSheetItemDTO>();
			for (AnswerSheetItemDTO ansDTO : trdto.getAnswerSheetItems()) {
				AnswerSheetItemDTO tgt = new AnswerSheetItemDTO();

				// essential fields first.
				tgt.setQuestionIndex(ansDTO.getQuestionIndex());
				tgt.setQuestion(ansDTO.getQuestion());
				tgt.setQuestionGroup(ansDTO.getQuestionGroup());
				tgt.setQuestionRef(ansDTO.getQuestionRef());
				tgt.setQuestionType(ansDTO.getQuestionType());
				tgt.setSerializedVersion(ansDTO.getSerializedVersion());
				tgt.setTbLoc(ansDTO.getTbLoc());
				// The copied item belongs to the new DTO, not to the source record.
				tgt.setTestRecord(trDTO); // ok, set that.
				tgt.setTopic(ansDTO.getTopic());
				tgt.setWeighting(ansDTO.getWeighting());

				// and the rest...
				tgt.setGrade(ansDTO.getGrade());
				tgt.setSearchableResponseString(ansDTO
						.getSearchableResponseString());
				tgt.setSerializedResponse(ansDTO.getSerializedResponse());
				tgt.setComment(ansDTO.getComment());
				tgt.setWrong(ansDTO.isWrong());

				items.add(tgt);
			}

			trDTO.setAnswerSheetItems(items);
			return trDTO;
		}

		/**
		 * Saves the TestRecordDTO to the database
		 */
		public void save(){
			// The transaction begins before the mode check, so the early return for practice and
			// tutorial commits an empty transaction.
			ServiceFactory.beginTransaction();
			try{
				if (this.asgn.getMode() == Assignment.Mode.PRACTICE || this.asgn.getMode() == Assignment.Mode.TUTORIAL){
					ServiceFactory.commitTransaction();
					return; // Don't save anything in practice/tutorial modes
				}
				TestRecordDTO testRecordDTO = this.getTestRecordDTO();
				List<AnswerSheetItemDTO> answerSheetItemList = testRecordDTO.getAnswerSheetItems();
				// Inside one transaction the record is saved first, then its items, then each
				// item's grade list.
				ServiceFactory.testRecordService().save(testRecordDTO);
				if(answerSheetItemList != null && !answerSheetItemList.isEmpty()) {
					ServiceFactory.answerSheetItemService().save(answerSheetItemList);
					for(AnswerSheetItemDTO answerSheetItemDTO: answerSheetItemList) {
						List<AnswerSheetItemGradeDTO> answerSheetItemGradeList = answerSheetItemDTO.getAnswerSheetItemGrades();
						if(answerSheetItemGradeList != null && !answerSheetItemGradeList.isEmpty())
							ServiceFactory.answerSheetItemGradeService().save(answerSheetItemGradeList);
					}
				}
				ServiceFactory.commitTransaction();
				
				//Push the new grade
				WsUtils.pushGrade(Student.this.getActiveClass(), Student.this.getActiveClass().getStudent(this.getLogin()), this);
			}
			catch (ServiceProviderException e) {
				// Rolls back and rethrows as a UserFriendlyException carrying a localized message.
				ServiceFactory.rollbackTransaction();
				e.printStackTrace();
				throw new UserFriendlyException(MessageUtils.getMessage("Student.Error.SavingTestResults")); //$NON-NLS-1$
			}
		}

		public boolean isActive() {
			return trDTO.isActive();
		}

		public boolean isHintReferenced(int qIndex) {
			return this.hintReferences.containsKey(qIndex + "");
		}

		public void setQuestionIndex(int qIndex, String id) {
			// ArrayList.add(index, value) inserts and shifts later entries; an index beyond the
			// current size throws IndexOutOfBoundsException.
			this.questionIDList.add(qIndex, id);
		}

		public int getQuestionIndex(String id) {
			// Returns -1 when the id was never registered.
			return this.questionIDList.indexOf(id);
		}

		public void setHintReference(String hintRef, String hint) {
			// Expects "question.hint". For example, "2.1" gives question 2 and hint 1. A reference
			// without a dot, or with non-numeric parts, throws.
			int qIndex = Integer.parseInt(hintRef.substring(0, hintRef
					.indexOf(".")));
			int hIndex = Integer.parseInt(hintRef.substring(hintRef
					.indexOf(".") + 1));
			ArrayList refdHints = this.getReferencedHints(qIndex);
			if (refdHints == null) {
				refdHints = new ArrayList();
			}
			// The hint is inserted positionally, so hIndex may not exceed the current list size.
			refdHints.add(hIndex, hint);
			this.hintReferences.put(qIndex + "", refdHints);
		}

		public ArrayList getReferencedHints(int qIndex) {
			return (ArrayList) this.hintReferences.get(qIndex + "");
		}

		/**
		 * Returns the empty string when the question has no hints; an out-of-range hIndex throws.
		 */
		public String getReferencedHint(int qIndex, int hIndex) {
			String hint = "";
			ArrayList refdHints = this.getReferencedHints(qIndex);
			if (refdHints != null) {
				hint = (String) refdHints.get(hIndex);
			}
			return hint;
		}

		/**
		 * Returns the id of the test record.
		 */
		public long getId() {
			return trDTO.getId();
		}

		public String getLogin() {
			return Student.this.getLogin();
		}

		public String getFirstName() {
			return Student.this.getFirstName();
		}

		public String getMI() {
			return Student.this.getMI();
		}

		public String getLastName() {
			return Student.this.getLastName();
		}

		public String getSID() {
			return Student.this.getSID();
		}

		public String getAssignmentClassName() {
			// The class-side name comes from the answer sheet's assignment, while
			// getAssignmentContentName reads the DTO's assignment.
			return getAnswerSheet().getAssignment().getName();
		}

		public String getAssignmentContentName() {
			return trDTO.getAssignment().getName();
		}

		public long getAssignmentClassId() {
			return getAnswerSheet().getAssignment().getAssignmentClassId();
		}

		public long getAssignmentContentId() {
			return getAnswerSheet().getAssignment().getAssignmentContentId();
		}

		public AnswerSheet getAnswerSheet() {
			// Records created from an assignment have no sheet until the first call here.
			if(this.sheet == null) {
				this.sheet = new AnswerSheet(asgn, Student.this, this);
			}
			return sheet;
		}

		public Grade getGrade() {
			if (grade == null){
				// Built from the stored grade properties and cached; grade(boolean, UserDTO)
				// replaces the cache.
				grade = Grade.getGrade(getGradingProperties());
			}
			return grade;
		}

		public Double getScore() {
			return trDTO.getScore();
		}

		public Assignment getAssignment() {
			return asgn;
		}

		/**
		 * Exam, Assignment, Practice , Tutorial
		 */
		public Assignment.Mode getMode() {
			return Assignment.getMode(trDTO.getMode());
		}

		/**
		 * @param mode
		 *            from "Practice , Tutorial, Assignment, Exam"
		 */
		
		public void setMode(Assignment.Mode mode) {
			trDTO.setMode(mode.getModeOrdinal());
		}

		/**
		 * Time at which the exam was begun by the student. 
		 */
		public Date getStart() {
			return trDTO.getStart();
		}

		public void setStart(Date start) {
			trDTO.setStart(start);
		}

		/**
		 * Time at which there was the last action taken by the student
		 */
		public Date getLastAction() {
			return trDTO.getLastAction();
		}

		/**
		 * Length of exam
		 */
		public long getDuration() {
			return trDTO.getDuration();
		}

		/**
		 * Time at which this test record was last edited or regraded, if set
		 */
		public Date getEdited() {
			return trDTO.getEdited();
		}

		/**
		 * IP address of the computer responsible for writing this answer sheet.
		 * 
		 * @throws UnknownHostException
		 */
		public InetAddress getRemote() throws UnknownHostException {
			return InetAddress.getByName(trDTO.getRemoteAddress());
		}

		/**
		 * External data stored with the test record.
		 */
		public String getExternalData() {
			return trDTO.getExternalData();
		}
		
		/**
		 * True if exam has been fully graded
		 */
		public boolean isFullyGraded() {
			return trDTO.isFullyGraded();
		}

		void setEdited(Date d) {
			trDTO.setEdited(d);
		}

		public void setFullyGraded(boolean x) {
			trDTO.setFullyGraded(x);
		}

		/**
		 * Sets the active value to the boolean provided.
		 */
		void setActive(boolean x) { trDTO.setActive(x); }


		void setRemote(InetAddress s) {
			// Stores the textual IP address, which getRemote later resolves again.
			trDTO.setRemoteAddress(s.getHostAddress());
		}

		/**
		 * Grades the current TestRecord and saves it. DO NOT DO THIS if the
		 * exam is being accessed concurrently.
		 */
		
		//TODO populate the correct user DTO.
		//ideally, this should be the user who last grades the exam.
		void grade() {
			// Not forced, and the grader recorded is the record's own user.
			grade(false, this.trDTO.getUser());
		}

		/**
		 * Regrades the test record and saves it.
		 * 
		 * @param udto User who performed the grading. 
		 * Can be either Student or Instructor.
		 * 
		 */
		public void grade(boolean forced, UserDTO udto) {
			// Recomputes the grade from the answer sheet, replacing any cached grade.
			grade = Grade.getGrade(getAnswerSheet());
			String msg;
			if (forced){
				msg = MessageUtils.getMessage("student.grade.force.msg");
			}
			else{
				msg = MessageUtils.getMessage("student.grade.initial.msg");
			}
			boolean fullyGraded = true;
			// Each question gets a grade-history entry with the message and grader. A single
			// human-gradable question leaves the record not fully graded.
			for (int i = 0; i < sheet.getSize(); i++) {
				sheet.getVersion(i);

				sheet.updateGradeHistory(i, sheet.getGrade(i), msg, udto);
				if (sheet.getQuestion(i).isHumanGradable()) {
					fullyGraded = false; // we can't declare anything fully
					// graded unless all
					// questions are
					// automatic.
				}
			}
			setFullyGraded(fullyGraded);
			// The grade is serialized into Properties and converted to GradeProperties on the DTO;
			// the score is stored separately.
			Properties p = new Properties();
			grade.writeTo(p);
			setGradeProperties(p);
			setScore(grade.score());

			// setDuration subtracts the start time, so this stores the elapsed time up to grading.
			// For example, a start at 10:00 and grading at 10:45 give 2,700,000 ms.
			if (trDTO.getDuration() == 0) {
				// fall back to the time of grading when no duration was set
				setDuration(System.currentTimeMillis());
			}
			
			// save commits and pushes the grade, or just returns in practice and tutorial modes.
			this.save(); 
		}

		/**
		 * time is an absolute millisecond value and the stored duration is time minus start. For
		 * example, a start of 1,000,000 and a time of 1,600,000 give 600,000.
		 */
		public void setDuration(long time) {
			// duration is stored relative to the start time
			trDTO.setDuration(new Timestamp(time).getTime()
					- getStart().getTime());
		}

		TestRecordDTO getTestRecordDTO() {
			return trDTO;
		}

		private Properties getGradingProperties() {
			GradeProperties gp = trDTO.getGradeProperties();
			try {
				// An IOException is logged and rethrown as a RuntimeException with a localized
				// message.
				return GradePropertiesConverter.getProperties(gp);
			} catch (IOException e) {
				if (logger.isErrorEnabled()) {
					logger.error("Error reading grade properties...");
					logger.error(e); //$NON-NLS-1$
				}
				throw new RuntimeException(
						MessageUtils.getMessage("Student.Error.ReadingGradeProperties")); //$NON-NLS-1$
			}
		}

		public void setGradeProperties(Properties p) {
			try {
				GradeProperties gp = GradePropertiesConverter.getGradeProperties(p);
				trDTO.setGradeProperties(gp);
			} catch (IOException e) {
				if (logger.isErrorEnabled()) {
					logger.error("Error writing grade properties...");
					logger.error(e); //$NON-NLS-1$
				}
				throw new RuntimeException(
						MessageUtils.getMessage("Student.Error.WritingGradeProperties")); //$NON-NLS-1$
			}
		}

		public void setScore(Double score) {
			trDTO.setScore(score);
		}

		public long record() {
			// Returns the id read from the DTO after save has run.
			save();
			return trDTO.getId();
		}

		public int getLastQuestionWorked() {
			return trDTO.getLastQuestionWorked();
		}

	}

    /**
     * Returns null when the lookup fails or finds nothing. Otherwise the active flag decides
     * between the two wrappers, and both reload the DTO by id and replace Student.tr.
     */
    public TestRecord getTestRecordById(long id) {
		TestRecordDTO trDTO = null;
		try {
			trDTO = ServiceFactory.testRecordService().
			          findByID(id);
		} catch (ServiceProviderException e) {
			e.printStackTrace();
		}
		TestRecord tr;
		if( trDTO == null )
			return null;
		if( trDTO.isActive() )
			tr = new ActiveTestRecord( trDTO );
		else
			tr = new TestRecord( trDTO );
		return tr;
    }
    
    /**
     * The in-memory record is reused only while it is active. Otherwise the first active record
     * for this user in the class is loaded, becomes tr, and is returned; the result is null when
     * there is none.
     */
    public ActiveTestRecord getActive(){
		if (tr != null && tr.getTestRecordDTO() != null && tr.isActive()) {
			//Active test record in memory
			return (ActiveTestRecord) this.tr;
		}
		// Then we check Data Base for active TestRecord
		List<TestRecordDTO> records = new ArrayList<TestRecordDTO>();
		try {
			records = ServiceFactory.testRecordService().getActiveByUserInClass(this.userDTO.getId(), this.cc.getClassDTO().getCid());
		} catch (ServiceProviderException e) {
			e.printStackTrace();
		}
		if (logger.isDebugEnabled()) {
			logger.debug("# active records [" + userDTO.getUid() + ","
				+ cc.getClassName() + "] = " + records.size());
		}
		if (records.size() > 0) {
			this.tr = new ActiveTestRecord(records.get(0));
			return (ActiveTestRecord) this.tr;
		}
		return null;
	}

    public ActiveTestRecord getNewActive(Assignment asgn, String externalData) {

		// Synchronizing on this Student serializes the check-then-create, so two calls on the same
		// Student do not both build a new record.
		synchronized (this) {
			ActiveTestRecord atr = getActive();
			if (atr == null) {
				// The new record becomes tr through its constructor, but it is not saved here.
				atr = new ActiveTestRecord(asgn, externalData);
			}
			return atr;
		}
	}

    public TestRecord getTestRecord() {
    	// Falls back to the active lookup, so the result can still be null.
    	if (tr == null){
    		tr = getActive();
    	}
		return tr;
	}

    public void setActive(boolean isActive) {
        // Changes the flag on the current record in memory only; it is persisted on the next save.
        tr.trDTO.setActive(isActive);        
    }

    public AnswerSheet getCurrent() {
		return current;
	}

	public void setCurrent(AnswerSheet r) {
		current = r;
	}

	
	/**
	 * Start time of the most recently started test record of this student.
	 * 
	 * @return null if the lookup failed or the student has started no test record
	 */
    public Date getLastTest() {
	// Returns null both when no record exists and when the lookup fails.
	TestRecordDTO latest = null; 
	try {
		latest = ServiceFactory.testRecordService().
		   getMostRecentlyStartedByStudent(this.userDTO.getId());
		return latest == null ? null : latest.getStart();
	} catch (ServiceProviderException e) {
		e.printStackTrace();
		return null;
	}
    }
	/**
	 * Returns true if the student exists. Does not do any database access.
	 */
	public boolean exists() {
		// Always returns true.
		return true;
	}

    /**
     * Adds the active flag, the last-action time and the expiry. record() clears the active flag
     * before saving.
     */
    public class ActiveTestRecord extends TestRecord {
    	protected ActiveTestRecord(Assignment asgn, String externalData){
    		super(asgn, externalData);
    		trDTO.setActive(true);
    		trDTO.setLastAction(new Date());
    		if(asgn.isTimeLimited()) {
    			// Time limited assignments have an expiry.
    			trDTO.setExpiry(new Date(System.currentTimeMillis() + 60000*asgn.getTimeLimit()));
    		}
    	}
    	
    	
		/**
		 * Clone another test record.
		 * 
		 * @param tr
		 */
		public ActiveTestRecord(TestRecord tr, Date newStart) {
			super(tr, newStart);
			trDTO.setActive(true);	
			// The assignment is read from the answer sheet, which the copy constructor has already
			// built.
			Assignment asgn = getAnswerSheet().getAssignment();
                        if (asgn.isTimeLimited()) {
                            // The expiry restarts from the current time, not from newStart.
                            Date expiry =new Date(System.currentTimeMillis() + 60000*asgn.getTimeLimit());
                            trDTO.setExpiry(expiry);
			}
		}
		public ActiveTestRecord(TestRecordDTO trDTO) {
			super(trDTO);
			// Here trDTO is the constructor argument, which shadows the field that the superclass
			// set.
			trDTO.setActive(true);
		}
    	public long record(){
    		try {
				// The flag is cleared before saving so the record is persisted as inactive. If
				// saving fails, it is set back to active and the error is wrapped.
				trDTO.setActive(false); 
				return super.record();
			} catch (RuntimeException e) {
				trDTO.setActive(true);
				throw new RuntimeException(MessageUtils.getMessage("Student.Error.RecordingTestResults"), e); //$NON-NLS-1$

			}
    	}


    	/**
		 * The time at which the last action was taken.
		 */
		public Date getLastAction() {
			
			return trDTO.getLastAction();
		}
		
		public Timestamp getExpiry() {

                    if (trDTO.getExpiry() == null) {
                        return null;
                    }
		    // A new Timestamp is built on each call from the stored expiry; the result is null
		    // when there is no expiry.
		    return new Timestamp(trDTO.getExpiry().getTime());
		}
		
		public void setExpiry(Date d) {
			trDTO.setExpiry(d);
		}
		
		 /**
		 * true if Time limited exam is expired
		 */
		public boolean isExpired(){
			Date expiry = getExpiry();
				// Expired only when an expiry exists and lies strictly before now, so records
				// without a time limit never expire.
				if(expiry != null && expiry.before(new Date())){
					return true;
				}
			return false;
		}
		
		
		/**
		 * Public wrapper around the package-private setter.
		 */
		public void setEdited(Date d){
			super.setEdited(d);
		}
		
		
		/**
		 * Marks the record fully graded; this overload cannot clear the flag.
		 */
		public void setFullyGraded(){
			super.setFullyGraded(true);
		}
		
		
		/**
		 * Public wrapper around the package-private setRemote.
		 */
		public void setRemote(InetAddress s){
			super.setRemote(s);
		}
		
		
		/**
		 * Public wrapper around the package-private grade(), which grades and saves.
		 */
		public void grade(){
			super.grade();
		}
		
    	
    }

    public void save(){
    	// Saves whichever record is currently held in tr.
    	tr.save();
    }
}
