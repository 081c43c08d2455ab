package gateway;

import adminapps.IntegrityManager;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.assignmentadvancedpolicy.IAssignmentAdvancedPolicyServiceProvider;
import com.tallezo.mapleta.persistence.service.assignmentclass.IAssignmentClassServiceProvider;
import com.tallezo.mapleta.persistence.service.assignmentmasterypenalty.IAssignmentMasteryPenaltyServiceProvider;
import com.tallezo.mapleta.persistence.service.assignmentmasterypolicy.IAssignmentMasteryPolicyServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.AssignmentAdvancedPolicyDTO;
import com.tallezo.mapleta.pm.dto.AssignmentClassDTO;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;
import com.tallezo.mapleta.pm.dto.AssignmentMasteryPenaltyDTO;
import com.tallezo.mapleta.pm.dto.AssignmentMasteryPolicyDTO;
import com.tallezo.mapleta.pm.dto.AssignmentPolicyDTO;
import com.tallezo.mapleta.pm.dto.ClassDTO;

import configureTest.CreateModule;
import configureTest.ManageModules;
import configureTest.criterion.AndCriterionBean;
import configureTest.criterion.Criterion;
import configureTest.criterion.OrCriterionBean;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import sequentialTest.Dependencies;

/**
 * Objects of the Assignment class represent an assignment on a class.
 * 
 * Each Assignment object holds a reference to an AssignmentContent object.
 * The AssignmentContent object holds the content of the assignment, 
 * which can be shared and referenced by other Assignment instances.
 */
public class Assignment
{
	/**
	 * Assignment modes
	 */
	static public class Mode implements Comparable<Mode>
	{
		/**
		 * Ordinals are the stored mode values. getByModeOrdinal maps any value outside 0 to 4 to
		 * UNSET.
		 */
		static public final Mode UNSET = new Mode("Unset", "Assignment.Unset.KeyName", -1);
		static public final Mode PROCTORED = new Mode("Proctored", "Assignment.Proctored.KeyName", 0);
		static public final Mode UNPROCTORED = new Mode("Unproctored", "Assignment.Unproctored.KeyName", 1);
		static public final Mode PRACTICE = new Mode("Practice", "Assignment.Practice.KeyName", 2);
		static public final Mode MASTERY = new Mode("Mastery", "Assignment.Mastery.KeyName", 3);
		static public final Mode TUTORIAL = new Mode("Study Session", "Assignment.StudySession.KeyName", 4);

		public static Mode getByModeOrdinal(int k)
		{
			switch (k)
			{
			case 0:
				return PROCTORED; 
			case 1:
				return UNPROCTORED; 
			case 2:
				return PRACTICE; 
			case 3:
				return MASTERY; 
			case 4:
				return TUTORIAL; 
			default: 
				return UNSET;
			}
		}

		public static Mode[] getModes()
		{
			// Listed in ordinal order, UNSET first.
			return new Mode[] {UNSET, PROCTORED, UNPROCTORED, PRACTICE, MASTERY, TUTORIAL};
		}

		private final String name;

		private final String key;

		private final int ordinal;

		private Mode(String name, String key, int ordinal)
		{
			this.name = name;
			this.key = key;
			this.ordinal = ordinal;
		}

		/**
		 * Orders by ordinal, so UNSET sorts first. The ordinals run from -1 to 4, so the
		 * subtraction cannot overflow.
		 */
		public int compareTo(Mode o)
		{
			return this.ordinal - o.ordinal;
		}

		public String getModeDescription()
		{
			// Homework/quiz mode has a fixed English description instead of its name.
			if (this == UNPROCTORED)
			{
				return "Homework/Quiz";
			}
			return name;
		}

		public String getModeDescriptionTranslated()
		{
			return MessageUtils.getMessage(key);
		}

		public int getModeOrdinal()
		{
			return ordinal;
		}

		public String getName()
		{
			return name;
		}

		@Override
		public String toString()
		{
			return name;
		}
	}

	static public class FeedbackPolicy implements Cloneable
	{
		/* show always */
		public static final int ALWAYS = 0;
		/* show when the student answers correctly */
		public static final int CORRECT_RESPONSE = 1;

		/* show when student answers incorrectly */
		public static final int INCORRECT_RESPONSE = 2;

		/* do not show */
		public static final int NEVER = 3;

		/* for final feedback show only after final grade */
		public static final int FINAL_GRADE_SHOWN = 4;

		private int commentPolicy = ALWAYS;

		private int answerPolicy = INCORRECT_RESPONSE;

		private boolean gradeReported = true;

		private boolean feedbackDelayed = false;

		private Date restrictFeedbackDate;

		private boolean hintsShown = false;

		private double hintPenalty = 0.0;
		
		private int passFailFeedbackPolicy = FINAL_GRADE_SHOWN;

		/**
		 * default constructor
		 */
		public FeedbackPolicy()
		{
			// Defaults: grade reported, comment always shown, answer shown on an incorrect
			// response, pass/fail feedback after the final grade.
			this(true, ALWAYS, INCORRECT_RESPONSE,FINAL_GRADE_SHOWN);
		}

		/**
		 * @param gr
		 *            indicates whether or not a grade is reported to the
		 *            instructor
		 * @param cmt
		 *            indicates the policy for showing a comment to a student
		 * @param ans
		 *            indicates the policy for showing an answer to a student
		 * @param passFailFbk
		 *            indicates the policy for showing pass/fail feedback
		 */
		public FeedbackPolicy(boolean gr, int cmt, int ans, int passFailFbk)
		{
			gradeReported = gr;
			commentPolicy = cmt;
			answerPolicy = ans;
			passFailFeedbackPolicy =  passFailFbk;
		}

		/**
		 * @return Returns the ans.
		 */
		public int getAnswerPolicy()
		{
			return answerPolicy;
		}

		/**
		 * @return Returns the cmt.
		 */
		public int getCommentPolicy()
		{
			return commentPolicy;
		}

		/**
		 * @return Returns the hintPenalty.
		 */
		public double getHintPenalty()
		{
			return hintPenalty;
		}
		
		/**
		 * @return Returns the passFailFeedbackPolicy.
		 */
		public int getPassFailFeedbackPolicy()
		{
			return passFailFeedbackPolicy;
		}
		
		/**
		 * @return Returns the new restrictFeedback field
		 */
		public Date getRestrictFeedbackDate()
		{
			return restrictFeedbackDate;
		}

		/**
		 * @return Returns the delayedFeedback. Delayed feedback quantifies how
		 *         a teacher wants assignment feedback disseminated. If true,
		 *         then this policy will determine whether or not feedback from
		 *         the assignment will be shown when when the student finishes
		 *         the assignment. If false, then the instructor is responsible
		 *         for disseminating feedback however she wishes.
		 */
		public boolean isDelayedFeedback()
		{
			return feedbackDelayed;
		}

		/**
		 * @return Returns the gradeReported.
		 */
		public boolean isGradeReported()
		{
			return gradeReported;
		}

		/**
		 * @return Returns the hintsShown.
		 */
		public boolean isHintsShown()
		{
			return hintsShown;
		}

		/**
		 * @param policy
		 *            The ans to set.
		 */
		public void setAnswerPolicy(int policy)
		{
			answerPolicy = policy;
		}

		/**
		 * @param policy
		 *            The cmt to set.
		 */
		public void setCommentPolicy(int policy)
		{
			commentPolicy = policy;
		}

		/**
		 * @param policy
		 *            The delayedFeedback to set.
		 */
		public void setDelayedFeedback(boolean policy)
		{
			feedbackDelayed = policy;
		}

		/**
		 * @param policy
		 *            The gradeReported to set.
		 */
		public void setGradeReported(boolean policy)
		{
			gradeReported = policy;
		}

		/**
		 * @param penalty
		 *            The hintPenalty to set.
		 */
		public void setHintPenalty(double penalty)
		{
			hintPenalty = penalty;
		}

		/**
		 * @param b
		 *            The hintsShown to set.
		 */
		public void setHintsShown(boolean b)
		{
			hintsShown = b;
		}
		
		/**
		 * @param passFailFeedbackPolicy
		 *            The pass-fail feedback policy to set
		 */
		public void setPassFailFeedbackPolicy(int passFailFeedbackPolicy)
		{
			this.passFailFeedbackPolicy = passFailFeedbackPolicy;
		}

		/**
		 * @param restrictFeedbackDate the restrictFeedbackDate to set
		 */
		public void setRestrictFeedbackDate(Date restrictFeedbackDate)
		{
			this.restrictFeedbackDate = restrictFeedbackDate;
		}

		/**
		 * Indicates whether the answer for a specified grade should be shown,
		 * based on this feedback policy
		 * 
		 * @param grade
		 *            the grade to consider
		 * 
		 * @return boolean indicating whether the answer for the specified grade
		 *         should be shown, based on this feedback policy
		 */
		public boolean showAnswerForGrade(double grade, double passingScore)
		{

			// NEVER, FINAL_GRADE_SHOWN and unknown values all hide the answer. A grade equal to
			// the passing score counts as correct: with a passing score of 50, a grade of 50 shows
			// the answer under CORRECT_RESPONSE and hides it under INCORRECT_RESPONSE.
			switch (answerPolicy)
			{
			case ALWAYS:
				return true;
			case CORRECT_RESPONSE:
				if (grade >= passingScore)
					return true;
				return false;
			case INCORRECT_RESPONSE:
				if (grade < passingScore)
					return true;
				return false;
			default:
				return false;
			}
		}

		/**
		 * Indicates whether the comment for a specified grade should be shown,
		 * based on this feedback policy
		 * 
		 * @param grade
		 *            the grade to consider
		 * 
		 * @return boolean indicating whether the comment for the specified
		 *         grade should be shown, based on this feedback policy
		 */
		public boolean showCommentForGrade(double grade, double passingScore)
		{
			// NEVER, FINAL_GRADE_SHOWN and unknown values all hide the comment.
			switch (commentPolicy)
			{
			case ALWAYS:
				return true;
			case CORRECT_RESPONSE:
				if (grade >= passingScore)
					return true;
				return false;
			case INCORRECT_RESPONSE:
				if (grade < passingScore)
					return true;
				return false;
			default:
				return false;
			}
		}
	}

	static final Log log = LogFactory.getLog(Assignment.class);

	public static final int UNSET = -1;

	private static final DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);

	public static final String DEFAULT_SHOW_FINAL_GRADE_FEEDBACK = "";

	/**
	 * Decodes a assignment mode value
	 * 
	 * @param m
	 *            the mode value to decode
	 * @return the mode of the Assignment object based on the int value
	 */
	public static Mode getMode(int m)
	{
		return Mode.getByModeOrdinal(m);
	}

	public static Assignment loadFrom(ClassDTO classDTO, AssignmentDTO assignmentDTO, Properties p, Map<String, ManageModules.BankDef> questionMap)
	{
		Assignment asgn = new Assignment(classDTO, new AssignmentContent(assignmentDTO, p, SystemConf.getClassConf(classDTO), questionMap));
		doLoadFrom(p, asgn);
		return asgn;
	}

	public static Assignment loadFrom(ClassDTO classDTO, AssignmentDTO assignmentDTO, Properties p)
	{
		Assignment asgn = new Assignment(classDTO, new AssignmentContent(assignmentDTO, p, SystemConf.getClassConf(classDTO)));
		doLoadFrom(p, asgn);
		return asgn;
	}

	/**
	 * Fills an assignment from exported properties. The keys mode, passingScore, timeLimit and
	 * quPerPage must hold integers. The keys preAuthorized, scrambled and emailNotified must be
	 * present, because they are read without a default and a missing one throws. The content must
	 * already be in place, because the penalty array below is sized from its group count.
	 */
	private static void doLoadFrom(Properties p, Assignment asgn)
	{
		// The assignment class must exist before setName below, which also writes the name into
		// it.
		if (asgn.getAssignmentClass() == null && asgn.retrieveAssignmentClass() == null)
		{
			asgn.createAssignmentClass();
		}
		// A fresh policy replaces any existing one before the setters run, since every setter
		// below writes into getPolicy().
		AssignmentPolicyDTO policy = new AssignmentPolicyDTO();
		asgn.setPolicy(policy);
		asgn.setName(p.getProperty("name"));
		asgn.setHeaderText(p.getProperty("headerText"));
		asgn.setExitText(p.getProperty("exitText"));
		asgn.setPassFeedback(p.getProperty("passFeedback", MessageUtils.getMessage("Assignment.PassFeedback.Default")));
		asgn.setFailFeedback(p.getProperty("failFeedback", MessageUtils.getMessage("Assignment.FailFeedback.Default")));
		asgn.setPrerequ(p.getProperty("prerequ"));
		asgn.setAddress(p.getProperty("address"));
		asgn.setModeOrdinal(Integer.parseInt(p.getProperty("mode")));
		asgn.setPassingScore(Integer.parseInt(p.getProperty("passingScore")));
		asgn.setTimeLimit(Integer.parseInt(p.getProperty("timeLimit")));
		asgn.setQuPerPage(Integer.parseInt(p.getProperty("quPerPage")));
		// When feedbackShown is present, it alone sets both final comment and final answer, all or
		// nothing. In that case showComment, showAnswer, showPassFailFeedback and the in-session
		// keys are not read at all.
		if (p.containsKey("feedbackShown"))
		{
			if (p.getProperty("feedbackShown", "false").equals("true"))
			{
				policy.setFinalComment(FeedbackPolicy.ALWAYS);
				policy.setFinalAnswer(FeedbackPolicy.ALWAYS);
				policy.setFinalPassFail(FeedbackPolicy.FINAL_GRADE_SHOWN);
			} else
			{
				policy.setFinalComment(FeedbackPolicy.NEVER);
				policy.setFinalAnswer(FeedbackPolicy.NEVER);
				policy.setFinalPassFail(FeedbackPolicy.FINAL_GRADE_SHOWN);
			}
		} else
		{
			// In this branch showComment and showAnswer must hold integers. Pass/fail feedback
			// falls back to FINAL_GRADE_SHOWN and the in-session keys fall back to NEVER.
			policy.setFinalComment(Integer.parseInt(p.getProperty("showComment")));
			policy.setFinalAnswer(Integer.parseInt(p.getProperty("showAnswer")));
			policy.setFinalPassFail(Integer.parseInt(p.getProperty("showPassFailFeedback", ""+FeedbackPolicy.FINAL_GRADE_SHOWN)));
			policy.setInsessionComment(Integer.parseInt(p.getProperty("inSessionComment", "" + FeedbackPolicy.NEVER)));
			policy.setInsessionAnswer(Integer.parseInt(p.getProperty("inSessionAnswer", "" + FeedbackPolicy.NEVER)));
		}
		policy.setFinalGrade(p.getProperty("gradeReported", "false").equals("true"));
		policy.setInsessionGrade(p.getProperty("inSessionGradeReported", "false").equals("true"));
		policy.setFinalFeedbackDelayed(p.getProperty("delayedFeedback", "false").equals("true"));
		policy.setInsessionHints(p.getProperty("hintsShown", "false").equals("true"));
		// Total and weighting come from the content's DTO, not from the properties.
		asgn.setTotal(asgn.getAssignmentDTO().getTotalPoints());
		asgn.setWeighting(asgn.getAssignmentDTO().getWeighting());
		// The key is removed from the caller's Properties object, so loading changes the object
		// passed in.
		p.remove("feedbackShown");
		asgn.setForceGrade(p.getProperty("forceGrade", "false").equals("true"));
		asgn.setStartAuthorizationRequired(p.getProperty("preAuthorized").equals("true"));
		asgn.setPrintable(p.getProperty("printable", "").equals("true"));
		asgn.setScrambled(p.getProperty("scrambled").equals("true"));
		asgn.setEmailNotified(p.getProperty("emailNotified").equals("true"));
		asgn.setReworkable(p.getProperty("reworkable", "false").equals("true"));
		asgn.setTargeted(p.getProperty("targeted", "false").equals("true"));

		// A missing or empty isVisible leaves the visibility of the new policy untouched. Only a
		// non-empty value is applied.
		String visibility = p.getProperty("isVisible", "");
		if (visibility.length() > 0)
		{
			asgn.setVisible(visibility.equals("true"));
		}

		// The three dates share one try block, so if one fails to parse, it and every date after
		// it keep the value of the new policy. saveTo formats them with the same df, so the text
		// must match its medium date-time style in the default locale.
		try
		{
			String s;
			if ((s = p.getProperty("start")) != null)
				asgn.setStart(df.parse(s));
			else
				asgn.setStart(null);
			if ((s = p.getProperty("end")) != null)
				asgn.setEnd(df.parse(s));
			else
				asgn.setEnd(null);
			if ((s = p.getProperty("restrictFeedback")) != null)
				asgn.setRestrictFeedbackDate(df.parse(s));
			else
				asgn.setRestrictFeedbackDate(null);
		} catch (ParseException e)
		{
		}

		String s = p.getProperty("dependencies");
		if (s != null)
		{
			asgn.deps = new Dependencies(s);
		}
		// Tokens are matched to question groups by position. With three groups and "2 x" the array
		// becomes [2, -1, -1]. The bad token and the missing one stay -1, and tokens beyond the
		// group count are ignored.
		s = p.getProperty("penalty");
		if (s != null)
		{
			StringTokenizer stz = new StringTokenizer(s);
			asgn.penalty = new int[asgn.size()];
			Arrays.fill(asgn.penalty, -1);
			for (int i = 0; i < asgn.penalty.length && stz.hasMoreTokens(); i++)
			{
				try
				{
					asgn.penalty[i] = Integer.parseInt(stz.nextToken());
				} catch (NumberFormatException e)
				{
				}
			}
		}
	}

	/**
	 * convert prerequ string into advanced policies Called for old class that
	 * use prerequsite rather than advanced policies
	 */
	public void prerequToAdvancedPolicy()
	{
		// The list is always replaced first, so a blank prerequisite leaves no advanced policies.
		setAdvancedPolicy(new ArrayList<AssignmentAdvancedPolicyDTO>());
		String prerequ = this.prerequ;
		if (prerequ == null || prerequ.trim().length() == 0)
		{
			return;
		}
		ArrayList<AndCriterionBean> list = Criterion.getAndClause(getClassConf(), this, prerequ);
		int andIndex = 0;

		for (AndCriterionBean andBean : list)
		{

			int orIndex = 0;
			for (OrCriterionBean orBean : andBean.getList())
			{
				// Entries with index -1 are skipped and take no OR position. An index that yields
				// no assignment still uses up an OR position, so orIds can have gaps.
				if (orBean.getAssignmentIndex() != -1)
				{
					Assignment assignment = getClassConf().getAssignment(orBean.getAssignmentIndex());
					if (assignment != null)
					{
						// has is true when getHasIndex() is 0. The restriction strings pick index
						// 0 of the has-words arrays for true.
						AssignmentAdvancedPolicyDTO dto = new AssignmentAdvancedPolicyDTO(getAssignmentClassId(), 
								andIndex, 
								orIndex, 
								orBean.getHasIndex() == 0, 
								orBean.getKeywordIndex(), 
								assignment.getContentId());
						getAdvancedPolicy().add(dto);
					}
					orIndex++;
				}
			}
			// andIndex only moves on after a group that produced at least one OR position, so
			// andIds stay consecutive. If the first of two groups has no usable entries, the
			// second gets andId 0.
			if (orIndex > 0)
			{
				andIndex++;
			}
		}
	}

	private static void putBoolean(Properties p, String key, boolean x)
	{
		p.put(key, x ? "true" : "false");
	}

	/**
	 * Puts key,value into h, but only if neither are null
	 * 
	 * @param h
	 * @param key
	 * @param value
	 */
	protected static void putIfNotNull(Properties h, String key, String value)
	{
		if (value != null && key != null)
		{
			h.put(key, value);
		}
	}

	private AssignmentClassDTO assignmentClass = null;
	private AssignmentPolicyDTO policy = null;
	private List <AssignmentAdvancedPolicyDTO> advancedPolicy = new ArrayList <AssignmentAdvancedPolicyDTO>();
	private List <AssignmentMasteryPolicyDTO> masteryPolicy = new ArrayList <AssignmentMasteryPolicyDTO>();
	private List <AssignmentMasteryPenaltyDTO> masteryPenalty = new ArrayList <AssignmentMasteryPenaltyDTO>();

	private ClassConf theClassConf;

	/**
	 * prerequisite criteria in string form, converted into advanced policies
	 * by prerequToAdvancedPolicy
	 */
	private String prerequ;

	/**
	 * dependencies between question groups
	 */
	private Dependencies deps;

	/**
	 * penalty[i] is -1 if question group i does not have a waiver set for it; otherwise it is
	 * the number of failures 
	 */
	private int[] penalty;

	/**
	 * the underlying content (questions selected) of the this assignment object
	 */
	private AssignmentContent content;

	/**
	 * theClassConf is set first because setContent finds the assignment class through getClassDTO,
	 * which reads it.
	 */
	public Assignment(ClassDTO classDTO, ClassDTO contentClassDTO)
	{
		theClassConf = SystemConf.getClassConf(classDTO);
		setContent(new AssignmentContent());
		getAssignmentDTO().setClassDTO(contentClassDTO);
	}

	/**
	 * Creates a new assignment associated with the given class and with the
	 * given AssignmentContent as its content
	 * 
	 * @param classDTO
	 *            the class to associate with assignment
	 * @param content
	 *            the AssignmentContent object to use as the this assignment's
	 *            content
	 */
	public Assignment(ClassDTO classDTO, AssignmentContent content)
	{
		// The same ordering applies here. setContent may also query the store for an assignment
		// class matching this class and content.
		theClassConf = SystemConf.getClassConf(classDTO);
		setContent(content);
	}

	/**
	 * add a group to this assignment
	 * 
	 * @param index
	 *            the index to add the group
	 * @param group
	 *            the group to add to this assignment
	 */
	public void addQuestionGroup(int index, QuestionGroup group)
	{
		content.addQuestionGroup(index, group);
	}

	/**
	 * add a group to this assignment
	 * 
	 * @param group
	 *            the group to add to this assignment
	 */
	public void addQuestionGroup(QuestionGroup group)
	{

		content.addQuestionGroup(group);
	}

	/**
	 * The child shares this assignment's content and keeps its record ids. Its parent is this
	 * assignment's parent when one is set, otherwise this assignment's class record. A child of a
	 * child therefore points at the same parent as the first child.
	 */
	public Assignment cloneAsChild(ClassDTO classDTO) throws Exception
	{
		Assignment assignmentTo = null;
		assignmentTo = new Assignment(classDTO, getContent());
		cloneTo(assignmentTo, false, true);
		assignmentTo.setParent(getParent() == null ? getAssignmentClass() : getParent());
		assignmentTo.makePersistent();
		return assignmentTo;
	}

	/**
	 * Produces an independent copy in classDTO: a new content owned by that class, with record ids
	 * set to 0 so that saving creates new rows.
	 */
	public Assignment cloneForCopy(ClassDTO classDTO)
	{
		Assignment assignmentTo = null;

		assignmentTo = new Assignment(classDTO, classDTO);
		return cloneTo(assignmentTo, true, true);
	}

	/**
	 * Keeps all record ids, so saving the edit overwrites the existing rows. An inherited
	 * assignment shares its content; otherwise the content is cloned into a new one owned by the
	 * content's current class.
	 */
	public Assignment cloneForEdit(ClassDTO classDTO)
	{
		Assignment assignmentTo = null;

		if (isInherited())
		{
			assignmentTo = new Assignment(classDTO, getContent());
			return cloneTo(assignmentTo, false, false);

		}
		assignmentTo = new Assignment(classDTO, getAssignmentDTO().getClassDTO());
		return cloneTo(assignmentTo, true, false);
	}

	/**
	 * Copies this Assignment object into an argument Assignment object.
	 * 
	 * @param assignmentTo the assignment into which this assignment content gets copied
	 * @param cloneContent if true, this assignment's content is cloned into a new assignment content and is associated with assignmentTo's assignment
	 * @param makeTransient if true the persistence IDs of records of all persistent objects that back the assignmentTo are set to zero. The records will be
	 * persisted with new unique IDs. For example, the assignment class associated with assignmentTo will not have the same ID as the one in assignmentFrom  
	 * 
	 * @return the Assignment that gets copied - the assignmentTo argument.
	 */
	protected Assignment cloneTo(Assignment assignmentTo, boolean cloneContent, boolean makeTransient)
	{
		// Content is handled first because createAssignmentClass in the next step takes the
		// target's content DTO and name.
		if (cloneContent)
		{
			getContent().cloneTo(assignmentTo.getContent(), makeTransient);
		} else
		{
			assignmentTo.setContent(getContent());
		}
		copyAssignmentClass(assignmentTo, makeTransient);
		// The policy is copied before the mastery records, because converting them on the target
		// checks the target's mode.
		copyPolicy(assignmentTo, makeTransient);
		copyAdvancedPolicy(assignmentTo, makeTransient);
		copyMasteryPolicy(assignmentTo, makeTransient);
		copyMasteryPenalty(assignmentTo, makeTransient);
		return assignmentTo;
	}

	/**
	 * Copies the advanced policy between assignments and sets the prerequisite
	 * string
	 */
	private void copyAdvancedPolicy(Assignment assignmentTo, boolean makeTransient)
	{
		List <AssignmentAdvancedPolicyDTO> advancedPolicyFrom = getAdvancedPolicy();
		List <AssignmentAdvancedPolicyDTO> advancedPolicyTo = new ArrayList <AssignmentAdvancedPolicyDTO>();
		assignmentTo.setAdvancedPolicy(advancedPolicyTo);
		if (advancedPolicyFrom != null && !advancedPolicyFrom.isEmpty())
		{
			for (AssignmentAdvancedPolicyDTO policyFrom : advancedPolicyFrom)
			{
				AssignmentAdvancedPolicyDTO policyTo = new AssignmentAdvancedPolicyDTO(makeTransient ? 0 : policyFrom.getAssignmentClassId(), policyFrom.getAndId(), 
						policyFrom.getOrId(), 
						policyFrom.has(), 
						policyFrom.getKeyword(), 
						policyFrom.getAssignmentId());
				{
					advancedPolicyTo.add(policyTo);
				}
			}
		}
		assignmentTo.setPrerequ(getPrerequ());
	}

	/**
	 * Copies the assignment DTOs between assignments
	 */
	private void copyAssignmentClass(Assignment assignmentTo, boolean makeTransient)
	{
		AssignmentClassDTO assignmentClassFrom = getAssignmentClass();
		AssignmentClassDTO assignmentClassTo = assignmentTo.createAssignmentClass();
		// With makeTransient the id becomes 0, so the record is saved as a new row.
		assignmentClassTo.setId(makeTransient ? 0 : assignmentClassFrom.getId());
		assignmentClassTo.setLastModified(assignmentClassFrom.getLastModified());
		assignmentClassTo.setName(assignmentClassFrom.getName());
		assignmentClassTo.setOrderId(assignmentClassFrom.getOrderId());
		// The parent DTO is shared by reference, not copied.
		assignmentClassTo.setParent(assignmentClassFrom.getParent());
		assignmentClassTo.setTotalpoints(assignmentClassFrom.getTotalpoints());
		assignmentClassTo.setWeighting(assignmentClassFrom.getWeighting());
	}

	/**
	 * Copies the related mastery penalties between assignments
	 */
	private void copyMasteryPenalty(Assignment assignmentTo, boolean makeTransient)
	{
		// This assignment's records are refreshed from its penalty array first, so unsaved edits
		// to the array are carried over. The target then rebuilds its own array from the copied
		// records.
		penaltiesToMasteryPenalty();
		List <AssignmentMasteryPenaltyDTO> masteryPenaltyFrom = getMasteryPenalty();
		List <AssignmentMasteryPenaltyDTO> masteryPenaltyTo = new ArrayList <AssignmentMasteryPenaltyDTO>();
		assignmentTo.setMasteryPenalty(masteryPenaltyTo);
		if (masteryPenaltyFrom != null && !masteryPenaltyFrom.isEmpty())
		{
			for (AssignmentMasteryPenaltyDTO penaltyFrom : masteryPenaltyFrom)
			{
				AssignmentMasteryPenaltyDTO policyTo = new AssignmentMasteryPenaltyDTO(makeTransient ? 0 : penaltyFrom.getAssignmentClassId(), 
						penaltyFrom.getGroupId(), 
						penaltyFrom.getWrongAnswersAllowed());
				masteryPenaltyTo.add(policyTo);
			}
		}
		assignmentTo.masteryPenaltyToPenalties();
	}

	/**
	 * Copies the related mastery policy between assignments
	 */
	private void copyMasteryPolicy(Assignment assignmentTo, boolean makeTransient)
	{
		// This assignment's records are refreshed from deps first, so unsaved edits are carried
		// over. The target then rebuilds its own deps from the copied records.
		dependenciesToMasteryPolicy();
		List <AssignmentMasteryPolicyDTO> masteryPolicyFrom = getMasteryPolicy();
		List <AssignmentMasteryPolicyDTO> masteryPolicyTo = new ArrayList <AssignmentMasteryPolicyDTO>();
		assignmentTo.setMasteryPolicy(masteryPolicyTo);
		if (masteryPolicyFrom != null && !masteryPolicyFrom.isEmpty())
		{
			for (AssignmentMasteryPolicyDTO policyFrom : masteryPolicyFrom)
			{
				AssignmentMasteryPolicyDTO policyTo = new AssignmentMasteryPolicyDTO(makeTransient ? 0 : policyFrom.getAssignmentClassId(), 
						policyFrom.getCompleteGroupId(), 
						policyFrom.getBeforeGroupId());
				masteryPolicyTo.add(policyTo);
			}
		}
		assignmentTo.masteryPolicyToDependencies();
	}

	/**
	 * Copies the policy between assignments
	 */
	private void copyPolicy(Assignment assignmentTo, boolean makeTransient)
	{
		assignmentTo.setPolicy(new AssignmentPolicyDTO(getPolicy(), makeTransient ? 0 : getAssignmentClassId()));
	}

	public AssignmentClassDTO createAssignmentClass()
	{
		setAssignmentClass(new AssignmentClassDTO(getAssignmentDTO(), getClassDTO(), getContentName()));
		return assignmentClass;
	}

	/**
	 * Deletes the policies associated with the assignment from the DB.
	 * 
	 * @param fullCleanup if true the test records and snapshot maps of the assignment in the class are deleted as well. Otherwise, 
	 * only this assignment's policies are removed from the DB
	 * 
	 * @throws Exception
	 */
	public void delete(boolean fullCleanup) throws Exception
	{
		// Policy rows are removed before the assignment class row. Test records and snapshot maps
		// are only removed when fullCleanup is true. Each step opens its own transaction inside
		// this one.
		ServiceFactory.beginTransaction();
		try
		{
			deletePolicy();
			deleteAdvancedPolicy();
			deleteMasteryPolicy();
			deleteMasteryPenalty();
			deleteAssignmentClass();
			if (fullCleanup)
			{
				deleteTestRecordsInClass();
				deleteSnapshotMapsInClass();
			}
			ServiceFactory.commitTransaction();
		} catch (Exception e)
		{
			ServiceFactory.rollbackTransaction();
			throw new Exception(e);
		}
	}

	private void deleteSnapshotMapsInClass() throws ServiceProviderException
	{
		long assignmentId = getAssignmentDTO().getId();
		long classId = getClassConf().getClassDTO().getCid();
		if (isInClassGradeReport())
		{
			ServiceFactory.snapshotGroupAssignmentMapService().removeAssignmentFromSnapshotGroupsInClass(classId, assignmentId);
		}
	}

	private void deleteTestRecordsInClass() throws ServiceProviderException
	{
		long assignmentId = getAssignmentDTO().getId();
		long classId = getClassConf().getClassDTO().getCid();
		if (isInClassGradebook())
		{
			ServiceFactory.answerSheetItemGradeService().deleteByAssignmentInClass(classId, assignmentId);
			ServiceFactory.answerSheetItemService().deleteByAssignmentInClass(classId, assignmentId);
			ServiceFactory.testRecordService().deleteByAssignmentInClass(classId, assignmentId);
		}
	}

	/**
	 * Deletes the advanced policies set up for this assignment from the DB.
	 * 
	 * @throws Exception any exceptions that occur when deleting the records
	 */
	private void deleteAdvancedPolicy() throws Exception
	{
		if (getAdvancedPolicy() != null)
		{
			ServiceFactory.beginTransaction();
			try
			{
				ServiceFactory.assignmentAdvancedPolicyService().deleteRecordsByAssignmentClassId(getAssignmentClassId());
				ServiceFactory.commitTransaction();
			} catch (Exception e)
			{
				ServiceFactory.rollbackTransaction();
				throw new Exception(e);
			}
		}
	}

	/**
	 * Deletes the advanced policies that reference a specified assignment from the current assignment's advanced policy.
	 * 
	 * @param referencedAssignmentId a reference assignment whose advanced policies must be removed from the DB
	 * @throws Exception
	 */
	public void deleteAdvancedPoliciesByContentId(long referencedAssignmentId) throws Exception
	{
		if (!getAdvancedPolicy().isEmpty())
		{
			ServiceFactory.beginTransaction();
			try
			{
				ServiceFactory.assignmentAdvancedPolicyService().deleteRecordsByAssignmentIdInAssignmentClass(getAssignmentClassId(), referencedAssignmentId);
				ServiceFactory.commitTransaction();
				// The in-memory list is only trimmed after the commit succeeds, so on failure it
				// still matches the stored rows.
				Iterator<AssignmentAdvancedPolicyDTO> iterator = getAdvancedPolicy().iterator();
				while (iterator.hasNext())
				{
					AssignmentAdvancedPolicyDTO policy = iterator.next();
					if (policy.getAssignmentId() == referencedAssignmentId)
					{
						iterator.remove();
					}
				}
			} catch (Exception e)
			{
				ServiceFactory.rollbackTransaction();
				throw new Exception(e);
			}
		}

	}

	/**
	 * Deletes the assignment class record.
	 * 
	 * @throws Exception
	 */
	private void deleteAssignmentClass() throws Exception
	{
		ServiceFactory.beginTransaction();
		try
		{
			IAssignmentClassServiceProvider service = ServiceFactory.assignmentClassService();
			service.resetParentId(getAssignmentClassId());
			service.delete(getAssignmentClass());
			ServiceFactory.commitTransaction();
		} catch (Exception e)
		{
			ServiceFactory.rollbackTransaction();
			throw new Exception(e);
		}
	}

	/**
	 * Deletes the mastery penalties set up for this assignment from the DB
	 * 
	 * @throws Exception
	 */
	private void deleteMasteryPenalty() throws Exception
	{
		if (getMasteryPenalty() != null)
		{
			ServiceFactory.beginTransaction();
			try
			{
				ServiceFactory.assignmentMasteryPenaltyService().deleteRecordsByAssignmentClassId(getAssignmentClassId());
				// The in-memory list and penalty array are reset too, so a later makePersistent
				// does not write the deleted penalties back.
				getMasteryPenalty().clear();
				getNewPenalties();
				ServiceFactory.commitTransaction();
			} catch (Exception e)
			{
				ServiceFactory.rollbackTransaction();
				throw new Exception(e);
			}
		}
	}

	/**
	 * Deletes the this assignment's mastery policies set up within the assignment from the DB.
	 * 
	 * @throws Exception
	 */
	private void deleteMasteryPolicy() throws Exception
	{
		if (getMasteryPolicy() != null)
		{
			ServiceFactory.beginTransaction();
			try
			{
				ServiceFactory.assignmentMasteryPolicyService().deleteRecordsByAssignmentClassId(getAssignmentClassId());
				// deps is replaced by an empty set sized to the current group count, so a later
				// persist writes no dependencies.
				getMasteryPolicy().clear();
				deps = new Dependencies(size(), false);
				ServiceFactory.commitTransaction();
			} catch (Exception e)
			{
				ServiceFactory.rollbackTransaction();
				throw new Exception(e);
			}
		}
	}

	/**
	 * Deletes the policy set up within the assignment from the DB.
	 * 
	 * @throws Exception
	 */
	private void deletePolicy() throws Exception
	{
		ServiceFactory.beginTransaction();
		try
		{
			ServiceFactory.assignmentPolicyService().deleteRecordByAssignmentClassId(getAssignmentClassId());
			ServiceFactory.commitTransaction();
		} catch (Exception e)
		{
			ServiceFactory.rollbackTransaction();
			throw new Exception(e);
		}
	}

	/**
	 * Deletes the this assignment's polices from the DB and its underlying content.
	 * 
	 * @throws Exception
	 */
	public void deleteWithContent() throws Exception
	{
		ServiceFactory.beginTransaction();
		try
		{
			// Permissions are deleted by content id, and the content itself is deleted last.
			delete(true);
			deleteAssignmentPermissions();
			getContent().delete();
			ServiceFactory.commitTransaction();
		} catch (Exception e)
		{
			ServiceFactory.rollbackTransaction();
			throw new Exception(e);
		}
	}

	private void deleteAssignmentPermissions() throws Exception
	{
		ServiceFactory.beginTransaction();
		try
		{
			ServiceFactory.assignmentPermissionService().deleteByAssignmentId(getContentId());
			ServiceFactory.commitTransaction();
		} catch (Exception e)
		{
			ServiceFactory.rollbackTransaction();
			throw new Exception(e);
		}
	}

	/**
	 * Returns the total number of active test records for this assignment
	 * 
	 * @return total number of active test records for this assignment
	 */
	public int getActiveCounter()
	{
		// A service failure is printed and 0 is returned, so 0 can also mean the count was
		// unavailable.
		Integer count = 0;
		try
		{
			count = ServiceFactory.testRecordService().getActiveCountByAssignment(Long.valueOf(getAssignmentDTO().getId()));
		} catch (ServiceProviderException e)
		{
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Returns the number of active test records for this assignment on this
	 * class
	 * 
	 * @return number of active test records for this assignment on this class
	 */
	public int getActiveCounterInClass()
	{
		// As with getActiveCounter, 0 is also returned when the service fails.
		Integer count = 0;
		try
		{
			count = ServiceFactory.testRecordService().getActiveCountByAssignment(Long.valueOf(getAssignmentDTO().getId()),
					Long.valueOf(getClassConf().getClassDTO().getCid()));
		} catch (ServiceProviderException e)
		{
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * @return the address
	 */
	public String getAddress()
	{
		// The address is kept in the policy's e-mail field.
		return getPolicy().getEmail();
	}

	/**
	 * @return advancedPolicy
	 */
	public List <AssignmentAdvancedPolicyDTO> getAdvancedPolicy()
	{
		if (advancedPolicy == null)
		{
			advancedPolicy = new ArrayList <AssignmentAdvancedPolicyDTO>();
		}
		return advancedPolicy;
	}

	/**
	 * @return assignmentClass
	 */
	public AssignmentClassDTO getAssignmentClass()
	{
		// Resolves the record lazily: first the stored one for this class and content, otherwise a
		// new unsaved one. retrieveAssignmentClass stores its result in the field as a side
		// effect.
		return assignmentClass == null && retrieveAssignmentClass() == null ? createAssignmentClass() : assignmentClass;
	}

	/**
	 * @return assignmentClassId
	 */
	public long getAssignmentClassId()
	{
		return getAssignmentClass().getId();
	}

	/**
	 * @return assignmentContentId
	 */
	public long getAssignmentContentId()
	{
		return getAssignmentDTO().getId();
	}

	/**
	 * @return assignmentDTO
	 */
	public AssignmentDTO getAssignmentDTO()
	{
		return getContent().getAssignmentDTO();
	}

	/**
	 * Returns this assignment's class configuration
	 * 
	 * @return ClassConf for this assignment
	 */
	public ClassConf getClassConf()
	{
		return theClassConf;
	}

	/**
	 * @return classDTO
	 */
	public ClassDTO getClassDTO()
	{
		return getClassConf().getClassDTO();
	}

	/**
	 * Returns the display name of the class this assignment belongs to
	 * 
	 * @return display name of the class this assignment belongs to
	 */
	public String getClassName()
	{
		return getClassDTO().getName();
	}

	/**
	 * @return The AssignmentContent object
	 */
	public AssignmentContent getContent()
	{
		return content;
	}

	/**
	 * @return contentId
	 */
	public long getContentId()
	{
		return content.getId();
	}

	/**
	 * @return contentLastModified
	 */
	public Date getContentLastModified()
	{
		return getContent().getLastModified();
	}

	/**
	 * @return contentName
	 */
	public String getContentName()
	{
		return getContent().getName();
	}

	/**
	 * Returns an instance of depencies between question groups in this assignment
	 * 
	 * @return Dependencies
	 */
	public Dependencies getDependencies()
	{
		// When the group count has changed, the existing dependencies are discarded and a new set
		// sized to size() is built.
		if (deps == null || deps.getSize() != size())
		{
			deps = new Dependencies(size());
		}
		return deps;
	}

	/**
	 * Copies dependencies to MasteryPolicy record that can be persisted
	 *
	 */
	private void dependenciesToMasteryPolicy()
	{
		// The list is cleared first, so a non-mastery assignment ends up with no records, which
		// makes persistMasteryPolicy delete the stored ones. One record is added for each set
		// (complete, before) pair of group indexes.
		masteryPolicy.clear();
		if (Mode.getByModeOrdinal(getModeOrdinal()) == Mode.MASTERY)

		{
			Dependencies dependencies = getDependencies();
			for (int completeIndex = 0; completeIndex < deps.getSize(); completeIndex++)
			{
				for (int beforeIndex = 0; beforeIndex < deps.getSize(); beforeIndex++)
				{
					if (dependencies.isSet(completeIndex, beforeIndex))
					{
						masteryPolicy.add(new AssignmentMasteryPolicyDTO(getAssignmentClassId(), completeIndex, beforeIndex));
					}
				}
			}
		}
	}
	/**
	 * copies penalty to penalty policy records that can be persisted
	 *
	 */
	private void penaltiesToMasteryPenalty()
	{
		masteryPenalty.clear();
		if (Mode.getByModeOrdinal(getModeOrdinal()) == Mode.MASTERY)
		{
			// Only groups with a waiver, meaning not -1, get a record: [-1, 2, 0] gives group 1
			// with 2 and group 2 with 0. If the group count changed since the array was built,
			// getPenalty resets it to all -1 and no records are produced.
			for (int i = 0; penalty != null && i < penalty.length; i++)
			{
				if (getPenalty(i) != -1)
				{
					masteryPenalty.add(new AssignmentMasteryPenaltyDTO(getAssignmentClassId(),i,getPenalty(i)));					
				}
			}
		}					
	}

	/**
	 * Copies this assignment's persisted mastery policies into dependencies that can be used by the GUI elements
	 */
	protected void masteryPolicyToDependencies()
	{
		// deps is always reset to the current group count and only refilled for mastery
		// assignments. The policy must be loaded first, since the mode comes from it.
		deps = new Dependencies(size(), false);
		if (Mode.getByModeOrdinal(getModeOrdinal()) == Mode.MASTERY)

		{
			for(AssignmentMasteryPolicyDTO dto: masteryPolicy)
			{
				// Stored group ids are group indexes and must be below size().
				int completeIndex = (int)dto.getCompleteGroupId();
				int beforeIndex = (int)dto.getBeforeGroupId();
				deps.set(completeIndex, beforeIndex);
			}
		}
	}
	/**
	 * Copies this assignment's persisted mastery penalties into penalty array that can be used by the GUI elements
	 */
	protected void masteryPenaltyToPenalties()
	{
		getNewPenalties();
		if (Mode.getByModeOrdinal(getModeOrdinal()) == Mode.MASTERY)
		{
			for(AssignmentMasteryPenaltyDTO dto: masteryPenalty)
			{
				// Group ids are used directly as array indexes, so they must be below size().
				int groupIndex = (int)dto.getGroupId();
				setPenalty(groupIndex, dto.getWrongAnswersAllowed());				
			}
		}					
	}

	/**
	 * Returns the effective restrict feedback date for this assignment, or null
	 * if no feedback restrictions apply on a restrict feedback date or an end
	 * date.
	 * 
	 * @return the effective restrict feedback date, or null if no feedback
	 *         restrictions apply on a restrict feedback date or an end date.
	 */
	public Date getEffectiveRestrictFeedbackDate()
	{
		// Falls back to the end date when no restrict-feedback date is set.
		return getRestrictFeedbackDate() != null ? getRestrictFeedbackDate() : getEnd();
	}

	/**
	 * @return endTime
	 */
	public Date getEnd()
	{
		return getPolicy().getEndTime();
	}

	/**
	 * @return exitText
	 */
	public String getExitText()
	{
		String exitText = getPolicy().getExitText();
		return exitText == null ? "" : exitText;
	}

	/**
	 * @return failFeedback
	 */
	public String getFailFeedback()
	{
		String failFeedback = getPolicy().getFailFeedback();
		return failFeedback == null ? MessageUtils.getMessage("Assignment.FailFeedback.Default") : failFeedback;
	}

	/**
	 * @return feedbackPolicy
	 */
	public FeedbackPolicy getFeedbackPolicy()
	{
		AssignmentPolicyDTO policy = getPolicy();
		// Builds a new FeedbackPolicy on each call, so changing the result does not change the
		// assignment.
		FeedbackPolicy fbPolicy = new FeedbackPolicy(
				policy.isFinalGrade(), 
				policy.getFinalComment(), 
				policy.getFinalAnswer(), 
				policy.getFinalPassFail());
		fbPolicy.setDelayedFeedback(policy.isFinalFeedbackDelayed());
		fbPolicy.setHintsShown(policy.isInsessionHints());
		fbPolicy.setRestrictFeedbackDate(policy.getFinalFeedbackDate());
		return fbPolicy;
	}

	/**
	 * @return gradeType
	 */
	public int getGradeType()
	{
		if (getMode() == Mode.MASTERY)
		{
			return 0;
		} else
		{
			return 1;
		}
	}

	/**
	 * @return headerText
	 */
	public String getHeaderText()
	{
		String headerText = getPolicy().getHeaderText();
		return headerText == null ? "" : headerText;
	}

	/**
	 * @return inSessionFeedbackPolicy
	 */
	public FeedbackPolicy getInSessionFeedbackPolicy()
	{
		AssignmentPolicyDTO policy = getPolicy();
		// In session, pass/fail feedback is fixed to NEVER. Delayed feedback, hints and the
		// restrict date keep the FeedbackPolicy defaults of false, false and null.
		FeedbackPolicy inSessionFbPolicy = new FeedbackPolicy(
				policy.isInsessionGrade(), 
				policy.getInsessionComment(), 
				policy.getInsessionAnswer(), 
				FeedbackPolicy.NEVER);
		return inSessionFbPolicy;
	}

	/**
	 * @return lastModified
	 */
	public Date getLastModified()
	{
		return getAssignmentClass().getLastModified();
	}

	/**
	 * @return masteryPenalty
	 */
	public List <AssignmentMasteryPenaltyDTO> getMasteryPenalty()
	{
		if (masteryPenalty == null)
		{
			masteryPenalty = new ArrayList <AssignmentMasteryPenaltyDTO>();
		}
		return masteryPenalty;
	}

	/**
	 * @return masteryPolicy
	 */
	public List <AssignmentMasteryPolicyDTO> getMasteryPolicy()
	{
		if (masteryPolicy == null)
		{
			masteryPolicy = new ArrayList <AssignmentMasteryPolicyDTO>();
		}
		return masteryPolicy;
	}

	/**
	 * Returns assignment mode
	 * 
	 * @return the mode of this object
	 */
	public Mode getMode()
	{
		return getMode(getPolicy().getMode());
	}

	/**
	 * Returns a human-readable string description of the mode for this
	 * assignment
	 * 
	 * @return String describing this Assignment's mode
	 */
	public String getModeDescription()
	{
		return getModeDescriptionTranslated();
	}

	/**
	 * Returns a human-readable string description of the mode for this
	 * assignment
	 * 
	 * @return String describing this Assignment's mode
	 */
	public String getModeDescriptionTranslated()
	{
		Mode mode = getMode();
		String descr = mode.getModeDescriptionTranslated();
		// For homework/quiz mode the label is assembled from parts: the targeted label and a
		// space, the reworkable label and a space, then the quiz label. The first two appear only
		// when their flags are set.
		if (mode == Mode.UNPROCTORED)
		{
			descr = "";
			if (isTargeted())
			{
				descr += MessageUtils.getMessage("AssignmentSummary.Targeted.Label") + " ";
			}

			if (isReworkable())
			{
				descr += MessageUtils.getMessage("AssignmentSummary.Reworkable.Label") + " ";
			}

			descr += MessageUtils.getMessage("AssignmentSummary.Quiz.Label");
		}
		return descr;
	}

	/**
	 * Returns the mode of this object
	 * 
	 * @return the mode of this object
	 */
	public int getModeOrdinal()
	{
		return getPolicy().getMode();
	}

	/**
	 * @return name
	 */
	public String getName()
	{
		return getAssignmentDTO().getName();
	}

	/**
	 * Replaces the array with one entry per question group, all -1, meaning no waiver.
	 */
	private void getNewPenalties()
	{
		penalty = new int[size()];
		for (int i = 0; i < penalty.length; i++)
		{
			penalty[i] = -1;
		}
	}

	/**
	 * @return noFinalGradeFeedback
	 */
	public String getNoFinalGradeFeedback()
	{
		String noFinalGradeFeedback = getPolicy().getNoFinalGradeFeedback();
		return noFinalGradeFeedback == null ? MessageUtils.getMessage("Assignment.NoFinalGradeFeedback.Default") : noFinalGradeFeedback;
	}

	/**
	 * @return orderId
	 */
	public long getOrderId()
	{
		// Reads the field directly, so the assignment class must already be set. Unlike
		// getAssignmentClass, this does not look it up.
		return assignmentClass.getOrderId();
	}

	/**
	 * @return parent
	 */
	public AssignmentClassDTO getParent()
	{
		return getAssignmentClass().getParent();
	}

	/**
	 * @return passFeedback
	 */
	public String getPassFeedback()
	{
		String passFeedback = getPolicy().getPassFeedback();
		return passFeedback == null ? MessageUtils.getMessage("Assignment.PassFeedback.Default") : passFeedback;
	}

	/**
	 * @return passingScore
	 */
	public int getPassingScore()
	{
		return getPolicy().getPassingScore();
	}

	/**
	 * @param i the question index of the question whose waiver is requested 
	 * @return the number of failures allow for this question before the student is given a passing grade.
	 */
	public int getPenalty(int i)
	{
		// Resizing to the current group count drops all earlier waivers: every entry becomes -1.
		if (penalty == null || penalty.length != size())
		{
			getNewPenalties();
		}
		return penalty[i];
	}

	/**
	 * @return policy
	 */
	public AssignmentPolicyDTO getPolicy()
	{
		// Creates an empty policy on first use, so setters never see null. It is only stored by
		// makePersistent.
		if (policy == null)
		{
			policy = new AssignmentPolicyDTO();
		}
		return policy;
	}

	/**
	 * @return prerequ
	 */
	protected String getPrerequ()
	{
		return prerequ;
	}

	/**
	 * Returns a group at the given index
	 * 
	 * @param index
	 *            the index of the group to retrieve
	 * @return the QuestionGroup object at the given index
	 */
	public QuestionGroup getQuestionGroup(int index)
	{
		return content.getQuestionGroup(index);
	}

	/**
	 * Returns the number of questions per page on this assignment
	 * 
	 * @return the number of questions per page on this assignment
	 */
	public int getQuPerPage()
	{
		return getPolicy().getQuestionsPerPage();
	}

	/**
	 * The raw total cannot be influenced by waiver or performance.
	 * 
	 * @return double value represent the raw total number of questions chosen
	 *         for this assignment
	 */
	public double getRawTotal()
	{
		double total = 0.0;

		Iterator <QuestionGroup> co = getContent().getQuestions().iterator();
		while (co.hasNext())
		{
			QuestionGroup group = co.next();

			// Mastery assignments count every selected question once, whatever the group
			// weighting. Groups (weighting 2, select 3) and (weighting 1, select 4) give 10, or 7
			// in mastery mode.
			int weighting = getMode() == Mode.MASTERY ? 1 : group.getWeighting();
			total += weighting * group.getSelect();
		}

		return total;
	}

	/**
	 * @return restrictFeedbackDate
	 */
	public Date getRestrictFeedbackDate()
	{
		return getPolicy().getFinalFeedbackDate();
	}

	/**
	 * Appends a string that represents the Restriction Criteria that must be
	 * met to the given buffer.
	 * 
	 * @return false if a referenced assignment is missing, otherwise true
	 */
	public boolean getRestrictionString(StringBuffer buffer)
	{
		// The buffer is appended to, not cleared. Each group is wrapped in bold parentheses,
		// groups are joined by the AND word, and entries after the first in a group are prefixed
		// by the OR word.
		boolean ok = true;
		ClassConf classConf = getClassConf();

		long andId = -1;
		for (AssignmentAdvancedPolicyDTO policy: getAdvancedPolicy())
		{
			// Relies on rows of one AND group being adjacent. A repeated andId after another group
			// opens a new parenthesis.
			if (policy.getAndId() != andId)
			{
				if (andId != -1)
				{
					buffer.append(" <B>)</B> ").append("<BR><B>").append(Criterion.getAndWord()).append("</B><BR>");
				} else
				{
					buffer.append("<BR>");
				}
				buffer.append("<B>(</B> ");
				andId = policy.getAndId();
			}

			String name = "<B>" + MessageUtils.getMessage("AssignmentSummary.RequirementsError.MissingAssignment") + "</B>";
			Assignment currentAssignment = classConf.getAssignmentByContentId(policy.getAssignmentId());
			if (currentAssignment == null)
			{
				// A reference to this assignment's own content is shown with its own name and does
				// not count as missing.
				if (policy.getAssignmentId() == getContentId())
				{
					name = getName();
				}else
				{
					// Only a missing reference to another assignment makes the result false, and
					// the missing-assignment label is shown in its place.
					ok = false;
				}
			} else
			{
				name = classConf.getAssignmentByContentId(policy.getAssignmentId()).getName();
			}
			// The keyword value indexes the keyword words array, so it must lie within that
			// array's range.
			buffer.append(policy.getOrId() == 0 ? "" : "<BR><B>" + Criterion.getOrWord() + "</B>")
			.append(" ")
			.append(Criterion.getHasWords()[policy.has() ? 0 : 1])
			.append(" ")
			.append(Criterion.getKeyWords()[policy.getKeyword()])
			.append(" <em>\"")
			.append(name)
			.append(" \"</em>");
		}
		if (buffer.length()!=0)
		{
			buffer.append(" <B>)</B>");
		}
		return ok;
	}

	/**
	 * Returns a string that represents the Restriction Criteria that must be
	 * met.
	 * 
	 * @return String that represents the Restriction Criteria that must be met.
	 */
	public String getRestrictionStringForExport()
	{

		// Plain text built from the untranslated Criterion constants. This is the form saveTo
		// writes as prerequ, and Criterion.getAndClause parses it back. A missing reference is
		// named by the missing-assignment label and does not stop the output.
		StringBuffer buffer = new StringBuffer("");

		ClassConf classConf = getClassConf();

		long andId = -1;
		for (AssignmentAdvancedPolicyDTO policy: getAdvancedPolicy())
		{
			if (policy.getAndId() != andId)
			{
				if (andId != -1)
				{
					buffer.append(")").append(Criterion.AND);
				}
				buffer.append("(");
				andId = policy.getAndId();
			}

			String name = MessageUtils.getMessage("AssignmentSummary.RequirementsError.MissingAssignment");
			Assignment currentAssignment = classConf.getAssignmentByContentId(policy.getAssignmentId());
			if (currentAssignment == null)
			{
				if (policy.getAssignmentId() == getContentId())
				{
					name = getName();
				}
			} else
			{
				name = classConf.getAssignmentByContentId(policy.getAssignmentId()).getName();
			}
			buffer.append(policy.getOrId() == 0 ? "" : Criterion.OR)
			.append(" ")
			.append(Criterion.HASWORDS[policy.has() ? 0 : 1])
			.append(" ")
			.append(Criterion.KEYWORDS[policy.getKeyword()]).append(" \"")
			.append(name).append("\"");
		}

		if (buffer.length()!=0)
		{
			buffer.append(")");
		}

		return (buffer.toString());
	}

	/**
	 * Returns a string that represents the Restriction Criteria that must be
	 * met.
	 * 
	 * @return String that represents the Restriction Criteria that must be met.
	 */
	public String getRestrictionStringForWS()
	{
		StringBuffer buffer = new StringBuffer("");

		ClassConf classConf = getClassConf();

		long andId = -1;
		for (AssignmentAdvancedPolicyDTO policy: getAdvancedPolicy())
		{
			if (policy.getAndId() != andId)
			{
				if (andId != -1)
				{
					// "\\n" appends a backslash followed by n, two characters, not a line break.
					buffer.append(")").append("\\n").append(Criterion.getAndWord()).append("\\n");
				}
				buffer.append("(");
				andId = policy.getAndId();
			}

			String name = MessageUtils.getMessage("AssignmentSummary.RequirementsError.MissingAssignment");
			Assignment currentAssignment = classConf.getAssignmentByContentId(policy.getAssignmentId());
			if (currentAssignment == null)
			{
				if (policy.getAssignmentId() == getContentId())
				{
					name = getName();
				}
			} else
			{
				name = classConf.getAssignmentByContentId(policy.getAssignmentId()).getName();
			}
			buffer.append(policy.getOrId() == 0 ? "" : "\\n" + Criterion.getOrWord() + "\\n")
			.append("")
			.append(Criterion.getHasWords()[policy.has() ? 0 : 1])
			.append(" ")
			.append(Criterion.getKeyWords()[policy.getKeyword()])
			.append(" \"")
			.append(name)
			.append("\"");

		}
		if (buffer.length()!=0)
		{
			buffer.append(")");
		}
		return buffer.toString();
	}

	/**
	 * @return showAnswer
	 */
	public int getShowAnswer()
	{
		return getPolicy().getFinalAnswer();
	}

	/**
	 * @return showComment
	 */
	public int getShowComment()
	{
		return getPolicy().getFinalComment();
	}

	/**
	 * @return showFinalGradeFeedback
	 */
	public String getShowFinalGradeFeedback()
	{
		String showFinalGradeFeedback = getPolicy().getShowFinalGradeFeedback();		
		return showFinalGradeFeedback == null ? "" : showFinalGradeFeedback;

	}
	/**
	 * @return showInSessionAnswer
	 */
	public int getShowInSessionAnswer()
	{
		return getPolicy().getInsessionAnswer();
	}

	/**
	 * @return showInSessionComment
	 */
	public int getShowInSessionComment()
	{
		return getPolicy().getInsessionComment();
	}

	public int getShowPassFailFeedback()
	{
		return getPolicy().getFinalPassFail();
	}

	/**
	 * @return startTime
	 */
	public Date getStart()
	{
		return getPolicy().getStartTime();
	}

	/**
	 * The number of minutes to allow the student to complete this assignment
	 * 
	 * @return int representing the number of minutes to allow the student to
	 *         complete this assignment
	 */
	public int getTimeLimit()
	{
		return getPolicy().getTimeLimit();
	}

	/**
	 * Number of total points this assignment is worth
	 * 
	 * @return double representing the total possible points
	 */
	public Double getTotal()
	{
		AssignmentClassDTO assignmentClass = getAssignmentClass();
		// A stored total of null or 0 means no override, and the raw total from the question
		// groups is used.
		if (assignmentClass.getTotalpoints() == null || assignmentClass.getTotalpoints().doubleValue() == 0)
		{
			return getRawTotal();
		}
		Double x = assignmentClass.getTotalpoints();
		return x != null ? x.doubleValue() : getRawTotal();
	}

	/**
	 * Weighting of this assignment
	 * 
	 * @return double representing the weighting of this assignment
	 */
	public double getWeighting()
	{
		return getAssignmentClass().getWeighting();
	}

	/**
	 * Returns true if this assignment has a feedback restrictions on a restrict
	 * feedback date or an end date; otherwise false.
	 * 
	 * @return true if this assignment has a feedback restrictions on a restrict
	 *         feedback date or an end date; otherwise false.
	 */
	public boolean hasEffectiveRestrictFeedbackDate()
	{
		if (getEffectiveRestrictFeedbackDate() != null)
		{
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * Indicates whether or not this assignment contains the question instance
	 * specified by question id.
	 * 
	 * @param questionId
	 *            the question id to check for
	 * @return whether or not this assignment contains the specified question
	 */
	public boolean hasQuestion(long questionId)
	{
		return content.hasQuestion(questionId);
	}

	/**
	 * @return Returns the delayedFeedback.
	 */
	public boolean isDelayedFeedback()
	{
		return getPolicy().isFinalFeedbackDelayed();
	}

	/**
	 * @return emailNotified
	 */
	public boolean isEmailNotified()
	{
		return getPolicy().isEmailNotified();
	}

	/**
	 * @return forceGrade
	 */
	public boolean isForceGrade()
	{
		return getPolicy().isForceGrade();
	}

	/**
	 * @return Returns the gradeReported.
	 */
	public boolean isGradeReported()
	{
		return getPolicy().isFinalGrade();
	}

	/**
	 * @return hintsShown
	 */
	public boolean isHintsShown()
	{
		return getPolicy().isInsessionHints();
	}

	public boolean isInClassGradebook()
	{
		return getContent().isInClassGradebook(getClassDTO().getCid());
	}

	public boolean isInClassGradebook(Long classId)
	{
		return getContent().isInClassGradebook(classId);
	}

	public boolean isInClassGradeReport()
	{
		return getContent().isInClassGradeReport(getClassDTO().getCid());
	}

	public boolean isInClassGradeReport(Long classId)
	{
		return getContent().isInClassGradeReport(classId);
	}

	/**
	 * @return inherited
	 */
	public boolean isInherited()
	{
		// Not inherited only when there is no parent and the content belongs to this same class.
		// Either a parent or content from another class makes it inherited.
		if (getParent() == null && getAssignmentDTO().getClassId() == getClassDTO().getCid())
		{
			return false;
		} else
		{
			return true;
		}
	}

	/**
	 * @return inSessionGradeReported
	 */
	public boolean isInSessionGradeReported()
	{
		return getPolicy().isInsessionGrade();
	}

	public boolean isLocked()
	{
		return IntegrityManager.isAssignmentLocked(this);
	}

	/**
	 * Returns true if the assignment is designed as a pass / fail assignment
	 * else returns false
	 * 
	 * @return boolean indicating whether assignment is pass / fail
	 */
	public boolean isPassFail()
	{
		// A passing score of UNSET (-1) means the assignment has no pass/fail.
		if (getPolicy().getPassingScore().intValue() != UNSET)
		{
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * @return printable
	 */
	public boolean isPrintable()
	{
		return getPolicy().isPrintable();
	}

	/**
	 * @return reworkable
	 */
	public boolean isReworkable()
	{
		return getPolicy().isReworkable();
	}

	/**
	 * @return targeted
	 */
	public boolean isTargeted()
	{
		return getPolicy().isTargeted();
	}

	/**
	 * @return scrambled
	 */
	public boolean isScrambled()
	{
		return getPolicy().isQuestionsScrambled();
	}

	/**
	 * @return startAuthorizationRequired
	 */
	public boolean isStartAuthorizationRequired()
	{
		return getPolicy().isStartAuthorizationRequired();
	}

	/**
	 * Returns true if the assignment is timed else false
	 * 
	 * @return boolean indicating whether assignment is timed
	 */
	public boolean isTimeLimited()
	{
		// A time limit of UNSET (-1) means unlimited time.
		if (getPolicy().getTimeLimit().intValue() != UNSET)
		{
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * @return visible
	 */
	public boolean isVisible()
	{
		return getPolicy().isVisible();
	}

	public Assignment loadFromDb(AssignmentClassDTO assignmentClassDTO) throws ServiceProviderException
	{
		// The assignment class must be set first, since every retrieve call reads its id. The
		// policy comes before the conversions because they check the mode. The content must
		// already be loaded, because deps and the penalty array are sized from its group count.
		setAssignmentClass(assignmentClassDTO);
		retrievePolicy();
		retrieveAdvancedPolicy();
		retrieveMasteryPolicy();
		masteryPolicyToDependencies(); //retrieves persisted data and sets contents of deps
		retrieveMasteryPenalty();
		masteryPenaltyToPenalties(); //retrieves persisted data and sets contents of penalty
		return this;
	}

	public boolean lock()
	{
		return IntegrityManager.requestAssignmentLock(this);
	}

	/**
	 * Persists the assignment's class record and policies to the DB.
	 * 
	 * @throws Exception
	 *                thrown when the assignment is unable to be written to the
	 *                database.
	 */
	public long makePersistent() throws Exception
	{
		ServiceFactory.beginTransaction();
		try
		{
			// The class record is saved first so that the policy rows can take its id, which is
			// also the return value.
			if (assignmentClass == null && retrieveAssignmentClass() == null)
			{
				createAssignmentClass();
			}
			persistAssignmentClass();
			persistPolicy();
			persistAdvancedPolicy();
			persistMasteryPolicy();
			persistMasteryPenalty();
			ServiceFactory.commitTransaction();
		}catch (Exception e)
		{
			ServiceFactory.rollbackTransaction();
			throw new Exception(e);			
		}
		return getAssignmentClassId();
	}

	/**
	 * Saves assignment and its content to the database.
	 * 
	 * @throws Exception
	 *                thrown when assignment or its content is unable to be
	 *                written to the database.
	 */
	public long makePersistentWithContent() throws Exception
	{
		ServiceFactory.beginTransaction();
		try
		{
			// The content name defaults to the assignment name when unset, and the content is
			// saved before the assignment.
			if (getContent().getName() == null)
			{
				getContent().setName(getName());
			}
			getContent().makePersistent();
			long id = makePersistent();
			ServiceFactory.commitTransaction();
			return id;
		}catch (Exception e)
		{
			ServiceFactory.rollbackTransaction();
			throw new Exception(e);			
		}
	}

	/**
	 * Persists this assignment's advanced policy record to the DB. 
	 * @throws Exception
	 */
	public void persistAdvancedPolicy() throws Exception
	{
		ServiceFactory.beginTransaction();
		try
		{
			IAssignmentAdvancedPolicyServiceProvider service = ServiceFactory.assignmentAdvancedPolicyService();
			if (advancedPolicy != null && !advancedPolicy.isEmpty())
			{				
				for (AssignmentAdvancedPolicyDTO policy: advancedPolicy)
				{
					policy.setAssignmentClassId(getAssignmentClass().getId());
					// An assignment id of 0 is taken as a reference to this assignment's own
					// content and filled in before saving.
					if (policy.getAssignmentId() == 0L)
					{
						policy.setAssignmentId(getContentId());
					}
				}
				// replaceRecords receives the whole list. An empty list instead deletes every
				// stored row for this assignment class.
				service.replaceRecords(assignmentClass.getId(), advancedPolicy);
			} else
			{
				service.deleteRecordsByAssignmentClassId(assignmentClass.getId());
			}
			ServiceFactory.commitTransaction();
		} catch (Exception e)
		{
			ServiceFactory.rollbackTransaction();
			throw new Exception(e);            
		}

	}
	/**
	 * Persist the assignment class record
	 * 
	 * @throws Exception
	 */
	protected void persistAssignmentClass() throws Exception
	{
		// lastModified is stamped with the current time on every save.
		setLastModified(new Date());
		ServiceFactory.beginTransaction();
		try
		{
			ServiceFactory.assignmentClassService().save(getAssignmentClass());
			ServiceFactory.commitTransaction();
		} catch (Exception e)
		{
			ServiceFactory.rollbackTransaction();
			throw new Exception(e);            
		}
	}
	/**
	 * persists the assignment policy record
	 * 
	 * @throws Exception
	 */
	private void persistPolicy() throws Exception
	{
		if (policy == null)
		{
			policy = new AssignmentPolicyDTO();
		}
		policy.setAssignmentClassId(getAssignmentClass().getId());
		// Without a restrict-feedback date, delayed feedback is always saved as off.
		if (policy.getFinalFeedbackDate() == null)
		{
			policy.setFinalFeedbackDelayed(false);
		}
		ServiceFactory.beginTransaction();
		try
		{
			ServiceFactory.assignmentPolicyService().save(policy);
			ServiceFactory.commitTransaction();
		} catch (Exception e)
		{
			ServiceFactory.rollbackTransaction();
			throw new Exception(e);
		}

	}
	
	/**
	 * persists the newly created mastery penalty policy 
	 * records
	 * 
	 * @throws Exception
	 */
	private void persistMasteryPenalty() throws Exception
	{
		ServiceFactory.beginTransaction();
		// The records are rebuilt from the penalty array on each save. A non-mastery assignment
		// yields no records, so its stored rows are deleted.
		penaltiesToMasteryPenalty(); //copy the penalty to the mastery policy record that can be persisted
		try
		{

			IAssignmentMasteryPenaltyServiceProvider service = ServiceFactory.assignmentMasteryPenaltyService();
			if (masteryPenalty != null && !masteryPenalty.isEmpty())
			{
				for (AssignmentMasteryPenaltyDTO penalty: masteryPenalty)
				{
					penalty.setAssignmentClassId(getAssignmentClass().getId());
				}
				service.replaceRecords(assignmentClass.getId(), masteryPenalty);
			} else
			{
				service.deleteRecordsByAssignmentClassId(assignmentClass.getId());
			}
			ServiceFactory.commitTransaction();
		} catch (Exception e)
		{
			ServiceFactory.rollbackTransaction();
			throw new Exception(e);            
		}
	}

	/**
	 * persists this assignment's mastery policy record
	 * 
	 * @throws Exception
	 */
	private void persistMasteryPolicy() throws Exception
	{
		ServiceFactory.beginTransaction();
		// The records are rebuilt from deps on each save. A non-mastery assignment yields no
		// records, so its stored rows are deleted.
		dependenciesToMasteryPolicy(); //copy the deps array to the mastery policy record that can be persisted
		try
		{

			IAssignmentMasteryPolicyServiceProvider service = ServiceFactory.assignmentMasteryPolicyService();
			if (masteryPolicy != null && !masteryPolicy.isEmpty())
			{
				for (AssignmentMasteryPolicyDTO policy: masteryPolicy)
				{
					policy.setAssignmentClassId(getAssignmentClass().getId());
				}
				service.replaceRecords(assignmentClass.getId(), masteryPolicy);
			} else
			{
				service.deleteRecordsByAssignmentClassId(assignmentClass.getId());
			}
			ServiceFactory.commitTransaction();
		} catch (Exception e)
		{
			ServiceFactory.rollbackTransaction();
			throw new Exception(e);            
		}
	}

	/**
	 * Removes the QuestionGroup at the given index
	 * 
	 * @param index
	 *            the index of the QuestionGroup to remove from this assignment
	 * @return the QuestionGroup that was removed
	 */
	public QuestionGroup removeQuestionGroup(int index)
	{
		return content.removeQuestionGroup(index);
	}

	/** 
	 * Retrieves the advanced policies for this assignment
	 * 
	 * @return a list of advanced policies set up for this assignment
	 * @throws ServiceProviderException
	 */
	private List <AssignmentAdvancedPolicyDTO> retrieveAdvancedPolicy() throws ServiceProviderException
	{
		advancedPolicy = ServiceFactory.assignmentAdvancedPolicyService().findByAssignmentClassId(assignmentClass.getId());
		return advancedPolicy;
	}

	/**
	 * A lookup failure is printed and the field is left as it was, so a caller that checks for
	 * null goes on to create a new record.
	 */
	private AssignmentClassDTO retrieveAssignmentClass()
	{
		try
		{
			assignmentClass = ServiceFactory.assignmentClassService().findByClassAndAssignmentId(getClassDTO().getCid(),getAssignmentDTO().getId());
		} catch (ServiceProviderException e)
		{
			e.printStackTrace();
		}
		return assignmentClass;
	}

	private List <AssignmentMasteryPenaltyDTO> retrieveMasteryPenalty() throws ServiceProviderException
	{
		masteryPenalty = ServiceFactory.assignmentMasteryPenaltyService().findByAssignmentClassId(assignmentClass.getId());
		return masteryPenalty;
	}

	/** 
	 * Retrieves the mastery policies for this assignment
	 * 
	 * @return a list mastery policies set up for this assignment
	 * @throws ServiceProviderException
	 */
	private List <AssignmentMasteryPolicyDTO> retrieveMasteryPolicy() throws ServiceProviderException
	{
		masteryPolicy = ServiceFactory.assignmentMasteryPolicyService().findByAssignmentClassId(assignmentClass.getId());
		return masteryPolicy;
	}

	private AssignmentPolicyDTO retrievePolicy() throws ServiceProviderException
	{
		policy = ServiceFactory.assignmentPolicyService().findByAssignmentClassId(assignmentClass.getId());
		return policy;
	}

	/**
	 * Stores the Assignment's attributes into the given properties,
	 * then delegates to the underlying AssignmentContent instance for content
	 * specific storage.
	 * 
	 * @param p
	 *            the properties into which the assignment's persistence-specific
	 *            attributes are stored.
	 * @exception ClassConf.AssignmentSaveException
	 *                thrown when assignment is unable to be written to the
	 *                properties.
	 */
	public void saveTo(Properties p, Map<Long, CreateModule.QuestionMapEntry> map) throws ClassConf.AssignmentSaveException
	{
		if (log.isInfoEnabled())
		{
			log.info("Persisting the assignment \"" + getName() + "\" in \"" + getClassName() + "\"");
		}
		try
		{
			putIfNotNull(p, "name", getName());
			putIfNotNull(p, "headerText", getHeaderText());
			putIfNotNull(p, "exitText", getExitText());
			// The prerequisite is written in the plain export form built from the advanced
			// policies, not from the prerequ field. After loading, prerequToAdvancedPolicy parses
			// that text back.
			putIfNotNull(p, "prerequ", getRestrictionStringForExport());
			putIfNotNull(p, "passFeedback", getPassFeedback());
			putIfNotNull(p, "failFeedback", getFailFeedback());
			// putIfNotNull skips null values, so such keys are absent after saving and loadFrom
			// reads them back as null.
			putIfNotNull(p, "address", getAddress());
			p.put("mode", "" + getModeOrdinal());
			p.put("passingScore", "" + getPassingScore());
			p.put("timeLimit", "" + getTimeLimit());
			p.put("quPerPage", "" + getQuPerPage());
			// feedbackShown is never written, so a reload always takes the branch in doLoadFrom
			// that reads these separate keys.
			p.put("showComment", "" + getShowComment());
			p.put("showAnswer", "" + getShowAnswer());
			p.put("inSessionComment", "" + getShowInSessionComment());
			p.put("inSessionAnswer", "" + getShowInSessionAnswer());
			p.put("showPassFailFeedback", getShowPassFailFeedback()+"");
			putBoolean(p, "gradeReported", getPolicy().isFinalGrade());
			putBoolean(p, "inSessionGradeReported", getPolicy().isInsessionGrade());
			putBoolean(p, "delayedFeedback", getPolicy().isFinalFeedbackDelayed());
			putBoolean(p, "forceGrade", isForceGrade());
			putBoolean(p, "hintsShown", getPolicy().isInsessionHints());
			putBoolean(p, "preAuthorized", isStartAuthorizationRequired());
			putBoolean(p, "printable", isPrintable());
			putBoolean(p, "scrambled", isScrambled());
			putBoolean(p, "emailNotified", isEmailNotified());
			putBoolean(p, "reworkable", isReworkable());
			putBoolean(p, "targeted", isTargeted());
			putBoolean(p, "isVisible", isVisible());

			Date d;
			if ((d = getStart()) != null)
			{
				p.put("start", df.format(d));
			}
			if ((d = getEnd()) != null)
			{
				p.put("end", df.format(d));
			}

			if ((d = getRestrictFeedbackDate()) != null)
			{
				p.put("restrictFeedback", df.format(d));
			}

			if (deps != null)
			{
				p.put("dependencies", deps.toString());
			}
			if (penalty != null)
			{
				// Each value is followed by a space, so [2, -1] is written as "2 -1 ", which the
				// StringTokenizer in doLoadFrom splits back.
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < penalty.length; i++)
				{
					sb.append(penalty[i]).append(" ");
				}
				p.put("penalty", sb.toString());
			}
			getContent().saveTo(p, map);
		} catch (Exception e)
		{
			// Any failure, including one from the content, is rethrown as an
			// AssignmentSaveException, with the cause's message appended to the translated text.
			throw getClassConf().new AssignmentSaveException(
					MessageUtils.getMessage("Assignment.Error.PersistingAssignment", new Object[]
							{
								getName(), getClassName()
							}) + e.getMessage());
		}
	}

	/**
	 * Sets the e-mail address of this assignment
	 * 
	 * @param s
	 *            representing an email address
	 */
	public void setAddress(String s)
	{
		getPolicy().setEmail(s);
	}

	/**
	 * @param advancedPolicy
	 *            the advancedPolicy to set
	 */
	public void setAdvancedPolicy(List <AssignmentAdvancedPolicyDTO> advancedPolicy)
	{
		this.advancedPolicy = advancedPolicy;
	}

	/**
	 * Resets the advanced policy list to form a fresh one.
	 */
	public void resetAdvancedPolicy()
	{
		advancedPolicy = new ArrayList <AssignmentAdvancedPolicyDTO>();
	}

	/**
	 * @param assignmentClass
	 *            the assignmentClass to set
	 */
	public void setAssignmentClass(AssignmentClassDTO assignmentClass)
	{
		this.assignmentClass = assignmentClass;
	}

	/**
	 * @param content
	 *            The content to set.
	 */
	public void setContent(AssignmentContent content)
	{
		// Also links the assignment class to the new content's DTO. The content name is copied,
		// trimmed, into both the content and the assignment class through setName.
		this.content = content;
		getAssignmentClass().setAssignmentDTO(getAssignmentDTO());
		setName(getContentName());
	}

	/**
	 * @param date
	 *            the contentLastModified to set
	 */
	public void setContentLastModified(Date date)
	{
		getContent().setLastModified(date);
	}

	/**
	 * @param s
	 *            the contentName to set
	 */
	public void setContentName(String s)
	{
		getContent().setName(s == null ? s : s.trim());
	}

	/**
	 * Indicates whether feedback should be delayed on the assignment
	 * 
	 * @param policy
	 *            whether feedback should be delayed on the assignment
	 */
	public void setDelayedFeedback(boolean policy)
	{
		getPolicy().setFinalFeedbackDelayed(policy);
	}

	/**
	 * @param x
	 *            the emailNotified to set
	 */
	public void setEmailNotified(boolean x)
	{
		getPolicy().setEmailNotified(x);
	}

	/**
	 * @param x
	 *            the end to set
	 */
	public void setEnd(Date x)
	{
		getPolicy().setEndTime(x);
	}

	/**
	 * @param s
	 *            the exitText to set
	 */
	public void setExitText(String s)
	{
		getPolicy().setExitText(s);
	}

	/**
	 * @param val
	 *            the failFeedback value to set
	 */
	public void setFailFeedback(String val)
	{
		getPolicy().setFailFeedback(val);
	}

	/**
	 * @param x
	 *            the forceGrade to set
	 */
	public void setForceGrade(boolean x)
	{
		getPolicy().setForceGrade(x);
	}

	/**
	 * Sets whether an assignment is gradeable (ie will be summarized with
	 * totals and included in class grades)
	 * 
	 * @param policy
	 *            whether an assignment is gradeable
	 */
	public void setGradeReported(boolean policy)
	{
		getPolicy().setFinalGrade(policy);
	}

	/**
	 * @param s
	 *            the headerText to set
	 */
	public void setHeaderText(String s)
	{
		getPolicy().setHeaderText(s);
	}

	/**
	 * Sets whether hints are shown in the assignment
	 * 
	 * @param x
	 *            whether hints are shown in the assignment
	 */
	public void setHintsShown(boolean x)
	{
		getPolicy().setInsessionHints(x);
	}

	/**
	 * Sets whether the grade is reported during the session
	 * 
	 * @param policy
	 *            whether the grade is reported during the session
	 */
	public void setInSessionGradeReported(boolean policy)
	{
		getPolicy().setInsessionGrade(policy);
	}

	/**
	 * @param date
	 *            the lastModified to set
	 */
	public void setLastModified(Date date)
	{
		getAssignmentClass().setLastModified(date);
	}

	/**
	 * @param masteryPenalty
	 *            the masteryPenalty to set
	 */
	public void setMasteryPenalty(List <AssignmentMasteryPenaltyDTO> masteryPenalty)
	{
		this.masteryPenalty = masteryPenalty;
	}

	/**
	 * Resets the mastery mode penalty list to an empty list
	 */
	public void resetMasteryPenalty()
	{
		masteryPenalty = new ArrayList <AssignmentMasteryPenaltyDTO>();
	}

	/**
	 * @param masteryPolicy
	 *            the masteryPolicy to set
	 */
	public void setMasteryPolicy(List <AssignmentMasteryPolicyDTO> masteryPolicy)
	{
		this.masteryPolicy = masteryPolicy;
	}

	/**
	 * Resets the mastery mode policy list into an empty list
	 */
	public void resetMasteryPolicy()
	{
		masteryPolicy = new ArrayList <AssignmentMasteryPolicyDTO>();
	}

	/**
	 * Sets the assignment mode; mode 5 also hides the assignment
	 * 
	 * @param m
	 *            mode for assignment
	 */
	public void setMode(int m)
	{
		getPolicy().setMode(m);
		// getByModeOrdinal has no case for 5, so after this getMode reports UNSET.
		if (m == 5)
		{
			setVisible(false);
		}
	}

	/**
	 * Sets the assignment mode
	 * 
	 * @param m
	 *            mode for assignment
	 */
	public void setModeOrdinal(int m)
	{
		setMode(m);
	}

	/**
	 * Sets the assignment name
	 * 
	 * @param s
	 *            the new name for this assignment
	 */
	public void setName(String s)
	{
		// The name is trimmed, and null stays null. The assignment class name is then copied from
		// the content, keeping the two in step.
		getContent().setName(s == null ? s : s.trim());
		getAssignmentClass().setName(getContentName());
	}

	/**
	 * @param noFinalGradeFeedback
	 *            The noFinalGradeFeedback to set.
	 */
	public void setNoFinalGradeFeedback(String noFinalGradeFeedback)
	{
		getPolicy().setNoFinalGradeFeedback(noFinalGradeFeedback);
	}

	/**
	 * @param orderId
	 *            the orderId to set
	 */
	public void setOrderId(long orderId)
	{
		// Like getOrderId, this needs the assignment class field to be set already.
		assignmentClass.setOrderId(orderId);
	}

	/**
	 * @param classDTO
	 *            new class to which this assignment must belong to
	 */
	public void setOwner(ClassDTO classDTO)
	{
		theClassConf = SystemConf.getClassConf(classDTO);
	}

	/**
	 * @param parent
	 *            the parent to set
	 */
	public void setParent(AssignmentClassDTO parent)
	{
		getAssignmentClass().setParent(parent);
	}

	/**
	 * @param parentId
	 *            the parentId to set
	 */
	public void setParentId(Long parentId)
	{
		getAssignmentClass().setParentId(parentId);
	}

	/**
	 * @param passFeedback
	 *            the passFeedback value to set
	 */
	public void setPassFeedback(String passFeedback)
	{
		getPolicy().setPassFeedback(passFeedback);
	}

	/**
	 * Sets a minimum passing percentage score for this assignment. If set to
	 * UNSET, then there is no pass/fail.
	 * 
	 * @param i
	 *            the minimum passing percentage score
	 */
	public void setPassingScore(int i)
	{
		getPolicy().setPassingScore(i);
	}

	/**
	 * Sets the failure waiver for the question at index i
	 * 
	 * @param i the index of the question
	 * @param x the number of failures allowed before a passing grade is given to the question.
	 */
	public void setPenalty(int i, int x)
	{
		// As in getPenalty, a changed group count resets every entry to -1 before this one is
		// stored.
		if (penalty == null || penalty.length != size())
		{
			getNewPenalties();
		}
		penalty[i] = x;
	}

	/**
	 * @param policy
	 *            the policy to set
	 */
	public void setPolicy(AssignmentPolicyDTO policy)
	{
		this.policy = policy;
	}

	/**
	 * @param s
	 *            The prerequ to set.
	 */
	private void setPrerequ(String s)
	{
		prerequ = s;
	}

	/**
	 * Determines if this assignment allows student to print
	 * 
	 * @param x
	 *            boolean determining if the assignment will allow students to
	 *            print.
	 */
	public void setPrintable(boolean x)
	{
		getPolicy().setPrintable(x);
	}

	/**
	 * Replace the QuestionGroup at the given index
	 * 
	 * @param index
	 *            the index of the QuestionGroup to replace
	 * @param group
	 *            the QuestionGroup to set at the given index
	 */
	public void setQuestionGroup(int index, QuestionGroup group)
	{
		content.setQuestionGroup(index, group);
	}

	/**
	 * Sets the number of questions per page on this assignment
	 * 
	 * @param i
	 *            number of questions per page on this assignment
	 */
	public void setQuPerPage(int i)
	{
		getPolicy().setQuestionsPerPage(i);
	}

	/**
	 * @param x
	 *            the restrictFeedbackDate to set
	 */
	public void setRestrictFeedbackDate(Date x)
	{
		getPolicy().setFinalFeedbackDate(x);
	}

	/**
	 * Flag to indicate whether or not students can rework this assignment
	 * 
	 * @param x
	 */
	public void setReworkable(boolean x)
	{
		getPolicy().setReworkable(x);
	}

	/**
	 * Flag to indicate whether or not this assignment is restricted for the
	 * assigned students only.
	 * 
	 * @param x
	 * 			if true then restrict the assignment for the students only who need to take the assignment
	 */
	public void setTargeted(boolean x)
	{
		getPolicy().setTargeted(x);
	}

	/**
	 * Determines if the questions of this assignment are scrambled
	 * 
	 * @param x
	 *            boolean determining if the questions of the assignment are
	 *            scrambled.
	 */
	public void setScrambled(boolean x)
	{
		getPolicy().setQuestionsScrambled(x);
	}

	/**
	 * @param policy
	 *            the showAnswer to set
	 */
	public void setShowAnswer(int policy)
	{
		getPolicy().setFinalAnswer(policy);
	}

	/**
	 * @param policy
	 *            the showComment to set
	 */
	public void setShowComment(int policy)
	{
		getPolicy().setFinalComment(policy);
	}

	/**
	 * @param showFinalGradeFeedback
	 *            the showFinalGradeFeedback
	 */
	public void setShowFinalGradeFeedback(String showFinalGradeFeedback)
	{
		getPolicy().setShowFinalGradeFeedback(showFinalGradeFeedback);
	}

	/**
	 * @param policy
	 *            the showInSessionAnswer to set
	 */
	public void setShowInSessionAnswer(int policy)
	{
		getPolicy().setInsessionAnswer(policy);
	}

	/**
	 * @param policy
	 *            the showInSessionComment to set
	 */
	public void setShowInSessionComment(int policy)
	{
		getPolicy().setInsessionComment(policy);
	}

	public void setShowPassFailFeedback(int policy)
	{
		getPolicy().setFinalPassFail(policy);
	}

	/**
	 * @param x
	 *            the start to set
	 */
	public void setStart(Date x)
	{
		getPolicy().setStartTime(x);
	}

	/**
	 * Sets whether student authorization is required before student can take
	 * the test.
	 * 
	 * @param x
	 */
	public void setStartAuthorizationRequired(boolean x)
	{
		getPolicy().setStartAuthorizationRequired(x);
	}

	/**
	 * Sets the number of minutes to allow the student to complete this
	 * assignment (or -1 for unlimited access time)
	 * 
	 * @param i
	 *            int representing the number of minutes to allow the student to
	 *            complete this assignment (or UNSET to allow unlimited time)
	 */
	public void setTimeLimit(int i)
	{
		getPolicy().setTimeLimit(i);
	}

	/**
	 * Set the total point value of this assignment
	 * 
	 * @param x
	 *            double representing the total point value for this assignment
	 */
	public void setTotal(Double x)
	{
		getAssignmentClass().setTotalpoints(x);
	}

	/**
	 * @param visible
	 *            the visible to set
	 */
	public void setVisible(boolean visible)
	{
		getPolicy().setVisible(visible);
	}

	/**
	 * Set the weighting of this assignment class
	 * 
	 * @param x
	 *            double representing the weighting for this assignment
	 */
	public void setWeighting(double x)
	{
		getAssignmentClass().setWeighting(x);
	}

	/**
	 * @return the useLockDown
	 */
	public boolean isUseLockdown()
	{
		return getPolicy().isUseLockdown();
	}

	/**
	 * @param useLockdown
	 *            the useLockDown to set
	 */
	public void setUseLockdown(boolean useLockdown)
	{
		getPolicy().setUseLockdown(useLockdown);
	}

	/**
	 * @return the ipRestrictions for Lockdown
	 */
	public String getIpRestrictions()
	{
		return getPolicy().getIpRestrictions();
	}

	/**
	 * @param ipRestrictions
	 *            the ipRestrictions to set
	 */
	public void setIpRestrictions(String ipRestrictions)
	{
		getPolicy().setIpRestrictions(ipRestrictions);
	}

	/**
	 * @return the showCurrentGrade
	 */
	public boolean isShowCurrentGrade()
	{
		return getPolicy().isShowCurrentGrade();
	}

	/**
	 * @param showCurrentGrade
	 *            the showCurrentGrade to set
	 */
	public void setShowCurrentGrade(boolean showCurrentGrade)
	{
		getPolicy().setShowCurrentGrade(showCurrentGrade);
	}

	/**
	 * @return the allowResubmitQuestion
	 */
	public boolean isAllowResubmitQuestion()
	{
		return getPolicy().isAllowResubmitQuestion();
	}

	/**
	 * @param allowResubmitQuestion
	 *            the allowResubmitQuestion to set
	 */
	public void setAllowResubmitQuestion(boolean allowResubmitQuestion)
	{
		getPolicy().setAllowResubmitQuestion(allowResubmitQuestion);
	}

	/**
	 * @return the lockdownCalculator
	 */
	public Integer getLockdownCalculator()
	{
		return getPolicy().getLockdownCalculator();
	}

	/**
	 * @param lockdownCalculator
	 *            the lockdownCalculator to set
	 */
	public void setLockdownCalculator(Integer lockdownCalculator)
	{
		getPolicy().setLockdownCalculator(lockdownCalculator);
	}

	/**
	 * Returns the number of questionGroup in this assignment
	 * 
	 * @return the number of questionGroup in this assignment
	 */
	public int size()
	{
		return content.size();
	}

	public void unlock()
	{
		IntegrityManager.requestAssignmentUnlock(this);
	}

	/**
	 * Updates the policies of this assignment using assignementFrom and persists these changes to the DB. The 
	 * underlying the assignment content is not persisted
	 * 
	 * @throws Exception
	 */
	public void updateFrom(Assignment assignementFrom) throws Exception
	{
		ServiceFactory.beginTransaction();
		try
		{
			// This assignment's rows are deleted first, under its current class record id. cloneTo
			// with cloneContent false then gives this assignment the source's content object and,
			// with ids kept, the source's assignment class id, under which makePersistent saves.
			deletePolicy();
			deleteAdvancedPolicy();
			deleteMasteryPolicy();
			deleteMasteryPenalty();
			assignementFrom.cloneTo(this, false, false);
			makePersistent();
			ServiceFactory.commitTransaction();
		}catch (Exception e)
		{
			ServiceFactory.rollbackTransaction();
			throw new Exception(e);			
		}

	}

	/**
	 * Updates the policies and content of this assignment using assignementFrom and
	 * persists them together with the content to the DB.
	 * 
	 * @param assignementFrom the assignment from which the polices and content get copied from. 
	 * @throws Exception
	 */
	public void updateWithContentFrom(Assignment assignementFrom) throws Exception
	{
		ServiceFactory.beginTransaction();
		try
		{
			// Same sequence as updateFrom, except that the content is saved as well.
			deletePolicy();
			deleteAdvancedPolicy();
			deleteMasteryPolicy();
			deleteMasteryPenalty();
			assignementFrom.cloneTo(this, false, false);
			makePersistentWithContent();
			ServiceFactory.commitTransaction();
		}catch (Exception e)
		{
			ServiceFactory.rollbackTransaction();
			throw new Exception(e);			
		}

	}
	/**
	 * Changes the visibility for this assignment
	 * 
	 * @param visible  the object's visibility
	 * @throws Exception
	 */
	public void updateVisibility(boolean visible) throws Exception
	{
		// The stored row is updated first, and the in-memory flag only changes if that call
		// returns normally.
		ServiceFactory.assignmentPolicyService().updateVisibility(getAssignmentClassId(), visible);			
		setVisible(visible);
	}

	/**
	 * Changes the order ID of this assignment instance on the class. The order ID
	 * defines the order in which assignments are arranged on a
	 * class GUI.
	 * @param orderId  the new order ID to assign to the object
	 * @throws Exception
	 */
	public void updateOrderId(long orderId) throws Exception
	{
		// The stored row is updated before the in-memory order id.
		ServiceFactory.assignmentClassService().updateOrderId(getAssignmentClassId(), orderId);			
		setOrderId(orderId);
	}

	/**
	 * Changes the parent of this assignment on the class. If the parentId is not zero
	 * then this assignment's content is a child of the parent assignment with the given ID
	 * on the class. Otherwise, this assignment considers its underlying content object as its
	 * own.
	 * @param parentId  the new parent ID to assign to the object
	 */
	public void updateParentId(Long parentId) throws Exception
	{
		// The stored row is updated before the in-memory parent id.
		ServiceFactory.assignmentClassService().updateParentId(getAssignmentClassId(), parentId);			
		setParentId(parentId);
	}

	/**
	 * Indicates whether the student can take this assignment based on the advanced policies. 
	 * @param student the student to check against
	 *  
	 * @return boolean indicating whether the student can take the assignment (depending on the policies). 
	 */
	public boolean accepts(Student student) throws UserFriendlyException
	{
		// Advanced policies form an AND of OR groups: rows sharing an andId are OR'ed, and the
		// groups are AND'ed. Rows of one group must be adjacent in the list, because a new group
		// starts whenever andId changes. For groups A = (p1, p2) and B = (p3) the result is (p1 or
		// p2) and p3. An empty list accepts every student.
		if (getAdvancedPolicy().isEmpty())
		{
			return true;
		}
		long andId = -1;
		boolean ok = true;
		for (AssignmentAdvancedPolicyDTO dto: getAdvancedPolicy())
		{
			// On entering a new group, a false previous group ends the check at once. Otherwise
			// the new group starts false and must be made true by one of its rows.
			if ((andId == -1)||(andId != dto.getAndId()))
			{
				andId = dto.getAndId();
				if (!ok)
				{
					return ok;
				}else
				{
					ok = false;
				}
			}
			// The || short-circuits, so once a row in the group matches, the remaining rows of
			// that group are not evaluated and cannot throw.
			ok = ok || (dto.has() ? match(student, dto) : !match(student, dto));
		}

		// The last group is only checked here, after the loop.
		return ok;
	}

	/**
	 * Checks to see if student has taken a certain assignment with the advanced policy requirements met
	 *
	 * @param student         the student to check
	 * @param dto             the advanced policy to check against
	 * @return boolean        true if the condition of the policy is met, false otherwise
	 */
	private boolean match(Student student, AssignmentAdvancedPolicyDTO dto) throws UserFriendlyException
	{
		// Keyword 0 asks for a pass, 1 to 5 for at least that many attempts, and 6 for an attempt
		// started today. A value below 0 or above 7 throws.
		switch (dto.getKeyword())
		{
		case 0:
			return passed(student, dto);
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			return attempts(student, dto);
		case 6:
			return today(student, dto);
		case 7:
			return false; //not supported
		default:
			throw new UserFriendlyException(String.format(MessageUtils.getMessage("Assignment.Error.InvalidPolicyCondition")));
		}
	}

	/**
	 * Checks the student's grades on the test records associated with the assignment of the policy
	 *
	 * @param student
	 * @param dto
	 * @return              true if one of the test records has a passing grade, false otherwise
	 */
	private boolean passed(Student student, AssignmentAdvancedPolicyDTO dto) throws UserFriendlyException
	{
		Assignment assignment = getAssignmentFromPolicy(dto);
		Student.TestRecord[] records = student.getTests(assignment);
		for (int i = 0; i < records.length; i++)
		{
			Grade g = records[i].getGrade();
			if (g.isPass())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Counts the student's test records on the assignment of the policy
	 * 
	 * @param student
	 * @param dto
	 *            the policy whose keyword gives the required number of attempts
	 * @return true if it is more than or equal to the value of the policy, otherwise false
	 */
	private boolean attempts(Student student, AssignmentAdvancedPolicyDTO dto) throws UserFriendlyException
	{
		Assignment assignment = getAssignmentFromPolicy(dto);
		Student.TestRecord[] records = student.getTests(assignment);
		int count = records.length;
		// Keywords 1 to 5 double as the required number of attempts. Keyword 3 is met by three or
		// more test records on the referenced assignment.
		if (count >= dto.getKeyword())
		{
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * If the assignment was attempted today
	 * 
	 * @param student
	 * @param dto
	 * @return boolean indicating if the assignment was attempted by the student today
	 */
	private boolean today(Student student, AssignmentAdvancedPolicyDTO dto) throws UserFriendlyException
	{
		Assignment assignment = getAssignmentFromPolicy(dto);
		Student.TestRecord[] records = student.getTests(assignment);
		for (int i = 0; i < records.length; i++)
		{
			Date start = records[i].getStart();
			if (isToday(start))
			{
				return true;
			}
		}
		return false;
	}

	private boolean isToday(Date d)
	{
		// Both dates pass through SystemConf.getDate before comparing, so the test is on the value
		// it returns, not on the full timestamp.
		return SystemConf.getDate(d).equals(SystemConf.getDate(new Date()));
	}
	
	/**
	 * Gets the assignment to check policy against. If the assignment no longer exists,
	 * a UserFriendlyException is thrown.
	 *
	 * @return              the Assignment referenced by the policy
	 */
	private Assignment getAssignmentFromPolicy(AssignmentAdvancedPolicyDTO dto) throws UserFriendlyException
	{
		// A referenced assignment that is no longer in the class throws instead of counting as an
		// unmet condition, so accepts fails rather than returning false.
		Assignment assignment = getClassConf().getAssignmentByContentId(dto.getAssignmentId());
		if (assignment == null)
		{
			throw new UserFriendlyException(String.format(MessageUtils.getMessage("Assignment.Error.ReferencedAssignmentDoesNotExist")));
		}
		return assignment;
	}

	/**
	 * Refreshes the contents of this assignment with the one from the DB.
	 */
	public void refreshContent()
	{
		content.refresh();
	}

}
