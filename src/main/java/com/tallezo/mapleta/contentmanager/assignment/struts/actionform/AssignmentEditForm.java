/*
 * Holds the editor state for one assignment across its tabs: identity and name, question-pool
 * search and tree selections, assignment-tree selections and move indices, policy settings,
 * mastery-policy choices and feedback texts. Struts calls reset(mapping, request) before it fills
 * the form from request parameters, and that delegates to the no-argument reset(), which chains
 * through the smaller reset methods so each area can also be cleared alone. cloneAssignmentData
 * seeds a few fields from a stored Assignment, and transferFormData copies the fields of one tab
 * from another form into this one. Several setters turn 0 into UNSET and keep a matching *Present
 * flag in step, and getForward falls back to a default forward name.
 */
package com.tallezo.mapleta.contentmanager.assignment.struts.actionform;

import com.tallezo.mapleta.application.Constants;
import com.tallezo.mapleta.gateway.system.SystemConf;

import edu15.Properties;

import gateway.Assignment;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Every field is read and written through the bean getters and setters below, so the field name
 * and the accessor name must match the property names the form binds to.
 */
public class AssignmentEditForm extends ActionForm {

    /**
     * ActionForm is Serializable, and a fixed id keeps the serialized identity of the class the
     * same across recompiles.
     */
    private static final long serialVersionUID = 7670602483161017051L;

    // assignment  property fields
    public static final int UNSET = -1;

    /**
     * Tab the request came from; reset sets it to UNSET so that an unset tab can be told apart
     * from a real tab index.
     */
    private int fromTab;
    private int selectedTab;
    /**
     * Filled from Assignment.getAssignmentClassId in cloneAssignmentData; reset sets it to 0.
     */
    private long assignmentId;
    /**
     * Set to the string "None" by resetActionID, so after a reset it is never null.
     */
    private String actionID;
    /**
     * Derived state: only the private setter changes it, and only setActiveCounter calls that
     * setter, so it stays equal to activeCounter > 0.
     */
    private boolean active;
    private int activeCounter;
    /**
     * A null or blank value here does not reach callers, because getForward replaces it with a
     * default forward name.
     */
    private String forward;
    /**
     * The only field that transferFormData copies whatever tab id it is given.
     */
    private boolean inherited;

    // Reference new Struct form field
    private String name;

    // Reference new Struct form field - Exit form
    private String headerText;
    private String exitText;
	
	//reference new Struct form field - settings
    private long questionGroupId;

    // Reference new Struct form field - Question pool information search
    private String informationField;
    /**
     * Cleared together with informationField by resetInformationSearch.
     */
    private String informationValue;

    // Reference new Struct form fields - Question pool tree
    private String [] selectedTopics;
    /**
     * Like the other selection arrays, this is reset to an empty array rather than null.
     */
    private String [] selectedQuestions;
    /**
     * Topic index; resetQuestionTree sets it to UNSET.
     */
    private int topic;

    // Reference new Struct form fields - settings
    private String addGroupName;
    private boolean scrambled;
    /**
     * A running total: addTotalPoints adds to it, so it must be cleared (reset sets 0) before a
     * fresh sum is built.
     */
    private int totalPoints;
    private int totalQuestions;

    // Reference new Struct form fields - Assignment tree
    private int group;
    /**
     * The assignment-tree arrays are cleared as a set by resetGroupSelection.
     */
    private String [] selectedAsgnGroups;
    private String [] selectedAsgnQuestions;
    private String [] selectAllBoxes;
    /**
     * Source and target indices of a move; resetMoveGroup sets both to UNSET.
     */
    private int moveFrom;
    private int moveTo;
    private int view;
    
    // Reference new Struct form fields - Policies
    private long startDate;
    /**
     * Kept in step by setStartDate, which sets it to false when the stored date is UNSET and true
     * otherwise.
     */
    private boolean startDatePresent;
    private long endDate;
    private boolean endDatePresent;
    private boolean forceGrade;
    /**
     * Stored like startDate: 0 is turned into UNSET and restrictDatePresent follows it.
     */
    private long restrictDate;
    private boolean restrictDatePresent;
    private String address;
    /**
     * Read by isAllowResubmitQuestion, so changing the mode also changes what that getter reports.
     */
    private int modeOrdinal;
    /**
     * setPassingScore stores 0 as UNSET, so this field never holds 0 once it has gone through the
     * setter.
     */
    private int passingScore;
    private int timeLimit;
    /**
     * Reset to 1 rather than UNSET, unlike the other numeric policy fields.
     */
    private int quPerPage;
    private int showComment;
    private int showAnswer;
    private int showInSessionComment;
    private int showInSessionAnswer;
    private int showPassFailFeedback;
    private int maxAttempts;
    

    private boolean hintsShown;
    private boolean startAuthorizationRequired;
    private boolean reworkable;

    //used target entire class
    private boolean targeted;

    private boolean printable;
    private boolean emailNotified;
    private boolean gradeReported;
    private boolean inSessionGradeReported;
    private boolean visible;
    /**
     * The one boolean policy flag that resetPolicyEditor sets to true.
     */
    private boolean maxAttemptsAllowed;
    
    private boolean useLockdown;
    private int lockdownCalculator;
    
    //Current grade reportability
    private boolean showCurrentGrade;
    
    // allow student to resubmit question if they get it wrong
    private boolean allowResubmitQuestion;
    
    //IP Restrictions
    private String  ipRestrictions;

    /**
     * A double kept apart from the int totalPoints; the two are set independently.
     */
    private double assignmentTotalPoints;
    
    //time zone activities
    private  String timeZone;
    
    
    /**
     * Reset to false by resetPolicyEditor; the name is used as it stands by the accessors.
     */
    private boolean fobidAnonynousPractice;

    // masterypolicy - expert mode
	private int criterion;
	/**
	 * Like criterion, reset to UNSET by resetPolicyEditor.
	 */
	private int element;
	private String parseError;
	/**
	 * Reset to false together with the other expert-mode fields.
	 */
	private boolean customCriteria;

    // masterypolicy - wizard mode
    private int questionChooser1;
    /**
     * Wizard choosers are reset to 0 by resetMasteryPolicy, not to UNSET.
     */
    private int questionChooser2;
    private int penaltyChooser1;
    private int penaltyChooser2;

    // masterypolicy - delete mode
    private int completeIndex; 
    /**
     * Delete-mode indices are reset to UNSET by resetMasteryDelete.
     */
    private int beforeIndex; 
    private int penaltyIndex;
    
    //construct final grade feedback
    private String finalGradeFeedback;
    
    //no final grade feedback
    private String noFinalGradeFeedback;
    
    //pass and fail feedback
    private String passFeedback;
    /**
     * Reset to an empty string in resetPolicyEditor, as passFeedback is.
     */
    private String failFeedback;
    
    
    
    
    
    /**
     * @returns boolean - is the current grade report-able
     */
	public boolean isShowCurrentGrade() {
		return showCurrentGrade;
	}
	/**
	 * @param showCurrentGrade the current grade to set
	 */
	public void setShowCurrentGrade(boolean showCurrentGrade) {
		this.showCurrentGrade = showCurrentGrade;
	}
	
	/**
	 * @returns boolean - true submission of a question is allowed to resubmit until correct
	 */
	public boolean isAllowResubmitQuestion() {
		// Mode ordinals 2, 3 and 4 report true whatever was stored, so the setter has no effect in
		// those modes. Any other ordinal, including UNSET after a reset, falls back to the stored
		// flag.
		int mode = getModeOrdinal();
		//Modes 2, 3 and 4 always allow resubmission
		if(mode == 2 || mode == 4 || mode == 3){
			return true;
		}
		return allowResubmitQuestion;
	}
	
	/**
	 * @param allowResubmitQuestion - should the question be resubmitted until correct?
	 */
	public void setAllowResubmitQuestion(boolean allowResubmitQuestion) {
		this.allowResubmitQuestion = allowResubmitQuestion;
	}
	
	public String getIpRestrictions() {
		return ipRestrictions;
	}
	public void setIpRestrictions(String ipRestrictions) {
		this.ipRestrictions = ipRestrictions;
	}
	
	/**
	 * The superclass reset runs first, then every field of this form is put back to its default
	 * value before Struts copies request parameters in.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
        super.reset(mapping, request);
        // The no-argument reset is also public, so an action can clear the whole form without a
        // mapping or a request.
        reset();
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////
    //  Reset
    //////////////////////////////////////////////////////////////////////////////////////////
    public void reset() {
        // Reference new Struct member properties
        setForward("");
        setFromTab(UNSET); // this needs to be unset or you cant check for a negative value w/o getting 0
        setSelectedTab(1); // contains the tab currently being viewed
        // 0 here means no assignment has been loaded; cloneAssignmentData sets the real id.
        setAssignmentId(0);
        resetActionID();
        // Defaults to true, unlike scrambled, which defaults to false.
        setInherited(true);

        // Reference new Struct form reset field
        setName("");

        // Reference new Struct form reset field - Exit form
        setHeaderText("");
        setExitText("");
        
        // Reference new Struct form field - questionGroup
        setQuestionGroupId(-1);

        
        // Reference new Struct form reset field - Question pool information search
        resetInformationSearch();

        // Reference new Struct form reset fields - Question pool tree
        resetQuestionTreeHeader();
        // The tree header is cleared first and then the selections and topic; the two calls touch
        // different fields, so their order does not matter.
        resetQuestionTree();

        // Reference new Struct form reset fields - settings
        setScrambled(false);
        setTotalPoints(0);
        setTotalQuestions(0);

        // Reference new Struct form reset fields - assignment tree
        resetAssignmentTree();

        // Reference new Struct form reset fields - policies
        resetPolicyEditor();

        // Reference new Struct form reset fields - questiontree view
        setView(0);
    }
    //////////////////////////////////////////////////////////////////////////////////////////
    //  ResetActionID
    //////////////////////////////////////////////////////////////////////////////////////////
    public void resetActionID() {
        // The string "None" is used so that actionID is never null after a reset.
        setActionID("None");
    }

    public void resetQuestionTreeHeader() {
        setAddGroupName("");
    }

    public void resetQuestionTree() {
        // Empty arrays rather than null, so that code reading these getters after a reset can take
        // the length without a null check.
        setSelectedTopics(new String[0]);
        setSelectedQuestions(new String[0]);
        setTopic(UNSET);
    }

    public void resetInformationSearch() {
        setInformationField("");
        setInformationValue("");
    }

    public void resetAssignmentTree() {
        // Clears the selections and the move indices, then the group index, so the whole
        // assignment tree starts out empty.
        resetGroupSelection();
        resetMoveGroup();
        setGroup(UNSET);
    }
    //////////////////////////////////////////////////////////////////////////////////////////
    //  ResetGroupSelection
    //////////////////////////////////////////////////////////////////////////////////////////
    public void resetGroupSelection() {
        setSelectedAsgnGroups(new String[0]);
        setSelectedAsgnQuestions(new String[0]);
        setSelectAllBoxes(new String[0]);
    }

    public void resetMoveGroup() {
        setMoveTo(UNSET);
        setMoveFrom(UNSET);
    }
    
    public void resetPolicyEditor() {
        // UNSET is not 0, so setStartDate stores -1 as given and sets startDatePresent to false;
        // the explicit present call on the next line sets the same value again.
        setStartDate(UNSET);
        setStartDatePresent(false);
        setEndDate(UNSET);
        setEndDatePresent(false);
        setRestrictDate(UNSET);
        setRestrictDatePresent(false);
        setAddress("");
        setModeOrdinal(UNSET);
        // -1 is not 0, so the zero check in setPassingScore leaves UNSET as it is.
        setPassingScore(UNSET);
        setTimeLimit(UNSET);
        // One question per page is the default layout after a reset.
        setQuPerPage(1);
        setShowComment(UNSET);
        setShowAnswer(UNSET);
        setShowInSessionComment(UNSET);
        setShowInSessionAnswer(UNSET);
        setShowPassFailFeedback(UNSET);
        setMaxAttempts(UNSET);
        setForceGrade(false);
        setHintsShown(false);
        setStartAuthorizationRequired(false);
        setReworkable(false);
        setTargeted(false);
        setPrintable(false);
        setEmailNotified(false);
        setGradeReported(false);
        setInSessionGradeReported(false);
        setVisible(false);
        setUseLockdown(false);
        setShowCurrentGrade(false);
        setAllowResubmitQuestion(false);
        // Unlike the flags above, this one is reset to true.
        setMaxAttemptsAllowed(true);
        setAssignmentTotalPoints(0);
        // Use the system time zone as default
        setTimeZone(SystemConf.getTimeZone().getDisplayName(Constants.getAppResourceLocale()));
        setFobidAnonynousPractice(false);

        // reset mastery policy
        setCriterion(UNSET);
        setElement(UNSET);
        setParseError("");
        setCustomCriteria(false);
        // Clears the wizard choosers and, through resetMasteryDelete, the delete indices as well.
        resetMasteryPolicy();
        setFinalGradeFeedback("");
        setNoFinalGradeFeedback("");
        setPassFeedback("");
        setFailFeedback("");
        
       
    }

    public void resetMasteryPolicy() {
        // Choosers reset to 0 while the delete indices reset to UNSET; code that reads them must
        // tell the two defaults apart.
        setQuestionChooser1(0);
        setQuestionChooser2(0);
        setPenaltyChooser1(0);
        setPenaltyChooser2(0);
        resetMasteryDelete();
    }

    public void resetMasteryDelete() {
        // UNSET marks that no row has been picked for deletion.
        setCompleteIndex(UNSET);
        setBeforeIndex(UNSET);
        setPenaltyIndex(UNSET);
    }

    @Override
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
        // This form adds no field checks and returns whatever the base ActionForm validation
        // returns.
        return super.validate(mapping, request);
    }

    
    /**
     * 
     * @param assignment
     */
    public void cloneAssignmentData(Assignment assignment) {
        // Reference new Struct form initialize fields
        setAssignmentId(assignment.getAssignmentClassId());
        // Only the id, name, scrambled and inherited come from the assignment; all other fields
        // keep their current values, so call reset first for a clean form. A null assignment
        // throws NullPointerException at the first getter call.
        setName(assignment.getName());
        setScrambled(assignment.isScrambled());
        setInherited(assignment.isInherited());
    }

    /**
     * Arrays are copied by reference, so after a transfer both forms share the same selection
     * array objects. A null fromForm throws NullPointerException.
     */
    public void transferFormData(AssignmentEditForm fromForm, int tabId) {
        // these fields transfer regardless of the state of the tabId
        setInherited(fromForm.isInherited());
        
        // Tab 1 copies only the name; tab 2 copies the add-questions, reorder and shared fields;
        // any other tab id copies nothing beyond inherited. For example, tabId 3 leaves the name
        // unchanged.
        switch (tabId) {
            case 1:
                setName(fromForm.getName());
                break;
            case 2:
                // add questions
                setName(fromForm.getName());
                // The question group id is copied only for tab 2, even though it is not a search
                // or tree field.
                setQuestionGroupId(fromForm.getQuestionGroupId());
                setInformationField(fromForm.getInformationField());
                setInformationValue(fromForm.getInformationValue());
                setSelectedTopics(fromForm.getSelectedTopics());
                setSelectedQuestions(fromForm.getSelectedQuestions());
                
                // reorder
                setSelectedAsgnGroups(fromForm.getSelectedAsgnGroups());
                setSelectedAsgnQuestions(fromForm.getSelectedAsgnQuestions());
                setSelectAllBoxes(fromForm.getSelectAllBoxes());
                
                // shared
                setScrambled(fromForm.isScrambled());
                setTotalPoints(fromForm.getTotalPoints());
                setTotalQuestions(fromForm.getTotalQuestions());
                // View is copied with the shared settings, so the question-tree view survives the
                // tab change.
                setView(fromForm.getView());
                break;
            default:
                break;
        }
    }
 
    //////////////////////////////////////////////////////////////////////////////////////////
    ///   Field Getters & Setters
    //////////////////////////////////////////////////////////////////////////////////////////
    public int getFromTab() {
        return fromTab;
    }

    public void setFromTab(int fromTab) {
        this.fromTab = fromTab;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public int getSelectedTab() {
        return selectedTab;
    }
    
    public void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
    }

    public long getAssignmentId() {
        return assignmentId;
    }

    public void setAssignmentId(long assignmentId) {
        this.assignmentId = assignmentId;
    }

    public String getInformationField() {
        return informationField;
    }

    public void setInformationField(String informationField) {
        this.informationField = informationField;
    }

    public String getInformationValue() {
        return informationValue;
    }

    public void setInformationValue(String informationValue) {
        this.informationValue = informationValue;
    }

    public String getActionID() {
        return actionID;
    }

    public void setActionID(String actionID) {
        this.actionID = actionID;
    }

    public String [] getSelectedTopics() {
        return selectedTopics;
    }
    
    public void setSelectedTopics(String [] selectedTopics) {
        this.selectedTopics = selectedTopics;
    }
    
    public String [] getSelectedQuestions() {
        return selectedQuestions;
    }
    
    public void setSelectedQuestions(String [] selectedQuestions) {
        this.selectedQuestions = selectedQuestions;
    }
    
    public int getTopic() {
        return topic;
    }

    public void setTopic(int topic) {
        this.topic = topic;
    }

    public boolean isScrambled() {
        return scrambled;
    }

    public void setScrambled(boolean scrambled) {
        this.scrambled = scrambled;
    }
    
    public int getTotalPoints() {
        return totalPoints;
    }
    
    public void setTotalPoints(int totalPoints) {
        this.totalPoints = totalPoints;
    }

    /**
     * Adds to the running total instead of replacing it: starting at 10, addTotalPoints(5) leaves
     * 15. Values past Integer.MAX_VALUE wrap around with no error.
     */
    public void addTotalPoints(int totalPoints) {
        this.totalPoints += totalPoints;
    }

    public int getTotalQuestions() {
        return totalQuestions;
    }
    
    public void setTotalQuestions(int totalQuestions) {
        this.totalQuestions = totalQuestions;
    }

    /**
     * Accumulates in the same way as addTotalPoints, with the same int wrap-around.
     */
    public void addTotalQuestions(int totalQuestions) {
        this.totalQuestions += totalQuestions;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }    

    public String [] getSelectedAsgnGroups() {
        return selectedAsgnGroups;
    }
    
    public void setSelectedAsgnGroups(String [] selectedAsgnGroups) {
        this.selectedAsgnGroups = selectedAsgnGroups;
    }
    
    public String [] getSelectedAsgnQuestions() {
        return selectedAsgnQuestions;
    }
    
    public void setSelectedAsgnQuestions(String [] selectedAsgnQuestions) {
        this.selectedAsgnQuestions = selectedAsgnQuestions;
    }
    
    public int getMoveFrom() {
        return moveFrom;
    }

    public void setMoveFrom(int moveFrom) {
        this.moveFrom = moveFrom;
    }

    public int getMoveTo() {
        return moveTo;
    }

    public void setMoveTo(int moveTo) {
        this.moveTo = moveTo;
    }    

    public String [] getSelectAllBoxes() {
        return selectAllBoxes;
    }
    
    public void setSelectAllBoxes(String [] selectAllBoxes) {
        this.selectAllBoxes = selectAllBoxes;
    }

    public String getAddGroupName() {
        return addGroupName;
    }

    public void setAddGroupName(String addGroupName) {
        this.addGroupName = addGroupName;
    }

    public boolean isForceGrade() {
        return forceGrade;
    }

    public void setForceGrade(boolean forceGrade) {
        this.forceGrade = forceGrade;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getModeOrdinal() {
        return modeOrdinal;
    }

    public void setModeOrdinal(int modeOrdinal) {
        this.modeOrdinal = modeOrdinal;
    }

    public int getPassingScore() {
        return passingScore;
    }

    public void setPassingScore(int passingScore) {
        // A 0 from the form is stored as UNSET, so 0 becomes -1 and 70 stays 70; other negative
        // values are stored as given.
        this.passingScore = (passingScore==0)?UNSET:passingScore;
    }

    public int getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(int timeLimit) {
        // Same rule as setPassingScore: a limit of 0 is stored as UNSET (-1), and any other value
        // is kept.
        this.timeLimit = (timeLimit==0)?UNSET:timeLimit;
    }

    public int getQuPerPage() {
        return quPerPage;
    }

    public void setQuPerPage(int quPerPage) {
        this.quPerPage = quPerPage;
    }

    public int getShowComment() {
        return showComment;
    }

    public void setShowComment(int showComment) {
        this.showComment = showComment;
    }

    public int getShowAnswer() {
        return showAnswer;
    }

    public void setShowAnswer(int showAnswer) {
        this.showAnswer = showAnswer;
    }

    public int getShowInSessionComment() {
        return showInSessionComment;
    }

    public void setShowInSessionComment(int showInSessionComment) {
        this.showInSessionComment = showInSessionComment;
    }

    public int getShowInSessionAnswer() {
        return showInSessionAnswer;
    }

    public void setShowInSessionAnswer(int showInSessionAnswer) {
        this.showInSessionAnswer = showInSessionAnswer;
    }

    public int getShowPassFailFeedback() {
        return showPassFailFeedback;
    }

    public void setShowPassFailFeedback(int showPassFailFeedback) {
        this.showPassFailFeedback = showPassFailFeedback;
    }

    public int getMaxAttempts() {
        return maxAttempts;
    }

    public void setMaxAttempts(int maxAttempts) {
        this.maxAttempts = maxAttempts;
    }

    public boolean isHintsShown() {
        return hintsShown;
    }

    public void setHintsShown(boolean hintsShown) {
        this.hintsShown = hintsShown;
    }

    public boolean isStartAuthorizationRequired() {
        return startAuthorizationRequired;
    }

    public void setStartAuthorizationRequired(boolean startAuthorizationRequired) {
        this.startAuthorizationRequired = startAuthorizationRequired;
    }

    public boolean isReworkable() {
        return reworkable;
    }

    public void setReworkable(boolean reworkable) {
        this.reworkable = reworkable;
    }

    public boolean isPrintable() {
        return printable;
    }

    public void setPrintable(boolean printable) {
        this.printable = printable;
    }
    
    public boolean isEmailNotified() {
        return emailNotified;
    }

    public void setEmailNotified(boolean emailNotified) {
        this.emailNotified = emailNotified;
    }

    public boolean isGradeReported() {
        return gradeReported;
    }

    public void setGradeReported(boolean gradeReported) {
        this.gradeReported = gradeReported;
    }

    public boolean isInSessionGradeReported() {
        return inSessionGradeReported;
    }

    public void setInSessionGradeReported(boolean inSessionGradeReported) {
        this.inSessionGradeReported = inSessionGradeReported;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        // 0 is stored as UNSET and the present flag is set from the stored value; for example 0
        // gives -1 and false, 1000 gives 1000 and true, and -1 passed in also gives false.
        this.startDate = startDate == 0?UNSET:startDate;
        setStartDatePresent(this.startDate!=UNSET);
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        // Same rule as setStartDate: 0 becomes UNSET and endDatePresent is set to false.
        this.endDate = endDate == 0?UNSET:endDate;
        setEndDatePresent(this.endDate!=UNSET);
    }

    public long getRestrictDate(){
        return restrictDate;
    }

    public void setRestrictDate(long restrictDate) {
        // Same rule as setStartDate, applied to restrictDate and restrictDatePresent.
        this.restrictDate = restrictDate == 0?UNSET:restrictDate;
        setRestrictDatePresent(this.restrictDate != UNSET);
    }

    public boolean isMaxAttemptsAllowed()
    {
        return maxAttemptsAllowed;
    }

    public void setMaxAttemptsAllowed(boolean maxAttemptsAllowed)
    {
        this.maxAttemptsAllowed = maxAttemptsAllowed;
    }

    public double getAssignmentTotalPoints()
    {
        return assignmentTotalPoints;
    }

    public void setAssignmentTotalPoints(double assignmentTotalPoints)
    {
        this.assignmentTotalPoints = assignmentTotalPoints;
    }
    
    public String getTimeZone()
    {
        return timeZone;
    }

    public void setTimeZone(String timeZone)
    {
        this.timeZone = timeZone;
    }
    
    public boolean isFobidAnonynousPractice()
    {
        return fobidAnonynousPractice;
    }

    public void setFobidAnonynousPractice(boolean fobidAnonynousPractice)
    {
        this.fobidAnonynousPractice = fobidAnonynousPractice;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Private, so callers can change active only through setActiveCounter.
     */
    private void setActive(boolean active) {
        this.active = active;
    }
    public boolean isStartDatePresent() {
        return startDatePresent;
    }

    /**
     * Public, so a caller can set this flag out of step with startDate; setStartDate sets it back
     * from the date.
     */
    public void setStartDatePresent(boolean startDateExists) {
        this.startDatePresent = startDateExists;
    }
    public boolean isEndDatePresent() {
        return endDatePresent;
    }
    public void setEndDatePresent(boolean endDateExists) {
        this.endDatePresent = endDateExists;
    }
    public boolean isRestrictDatePresent() {
        return restrictDatePresent;
    }
    public void setRestrictDatePresent(boolean restrictDateIsPresent) {
        this.restrictDatePresent = restrictDateIsPresent;
    }
    public int getActiveCounter() {
        return activeCounter;
    }
    public void setActiveCounter(int activeCounter) {
        this.activeCounter = activeCounter;
        // Active follows the counter: 3 gives true, while 0 or any negative count gives false.
        this.setActive(activeCounter > 0);
    }

    // masterypolicy - expert mode

    public int getCriterion() {
        return criterion;
    }
    public void setCriterion(int criterion) {
        this.criterion = criterion;
    }

    public int getElement() {
        return element;
    }

    public void setElement(int element) {
        this.element = element;
    }

    public String getParseError() {
        return parseError;
    }

    public void setParseError(String parseError) {
        this.parseError = parseError;
    }

    public boolean isCustomCriteria() {
        return customCriteria;
    }

    public void setCustomCriteria(boolean customCriteria) {
        this.customCriteria = customCriteria;
    }

    // masterypolicy - wizard mode

    public int getQuestionChooser1() {
        return questionChooser1;
    }

    public void setQuestionChooser1(int questionChooser) {
        this.questionChooser1 = questionChooser;
    }

    public int getQuestionChooser2() {
        return questionChooser2;
    }

    public void setQuestionChooser2(int questionChooser) {
        this.questionChooser2 = questionChooser;
    }

    public int getPenaltyChooser2() {
        return penaltyChooser2;
    }

    public void setPenaltyChooser2(int penaltyChooser) {
        this.penaltyChooser2 = penaltyChooser;
    }

    public int getPenaltyChooser1() {
        return penaltyChooser1;
    }

    public void setPenaltyChooser1(int penaltyChooser) {
        this.penaltyChooser1 = penaltyChooser;
    }

    // masterypolicy - delete mode
    
    public int getCompleteIndex() {
        return completeIndex;
    }
    public void setCompleteIndex(int completeIndex) {
        this.completeIndex = completeIndex;
    }


    public int getBeforeIndex() {
        return beforeIndex;
    }
    public void setBeforeIndex(int beforeIndex) {
        this.beforeIndex = beforeIndex;
    }


    public int getPenaltyIndex() {
        return penaltyIndex;
    }
    public void setPenaltyIndex(int penaltyIndex) {
        this.penaltyIndex = penaltyIndex;
    }
 
    
    //final feedback 
    public String getFinalGradeFeedback() {
        return finalGradeFeedback;
    }
    public void setFinalGradeFeedback(String finalGradeFeedback) {
        this.finalGradeFeedback = finalGradeFeedback;
    }
    
    public String getNoFinalGradeFeedback() {
        return noFinalGradeFeedback;
    }
    public void setNoFinalGradeFeedback(String noFinalGradeFeedback) {
        this.noFinalGradeFeedback = noFinalGradeFeedback;
    }
    
    
    //////////////////////////////////////////////////////////////////////////////////////////
    //  Exit form
    //////////////////////////////////////////////////////////////////////////////////////////
    public String getHeaderText() {
        return headerText;
    }
    
    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }
//////////////////////////////////////////////////////////////////////////////////////////
    //  Exit form
    //////////////////////////////////////////////////////////////////////////////////////////
    public String getExitText() {
        return exitText;
    }
    
    public void setExitText(String exitText) {
        this.exitText = exitText;
    }
//////////////////////////////////////////////////////////////////////////////////////////
    //  Page Jump Modification
    //////////////////////////////////////////////////////////////////////////////////////////
    public String getForward() {
        // A null, empty or blank forward returns the default forward name; for example "  " trims
        // to "" and gives the default. After reset forward is "", so the default is used until a
        // real forward is set.
        if(forward == null || "".equals(forward.trim())) {
            return "assignmentEditDefaultExitForward";
        }
        return forward;
    }
    
    public void setForward(String forward) {
        this.forward = forward;
    }

	public long getQuestionGroupId() {
		return questionGroupId;
	}

	public void setQuestionGroupId(long questionGroupId) {
		this.questionGroupId = questionGroupId;
	}

    public boolean isInherited() {
        return inherited;
    }

    public void setInherited(boolean inherited) {
        this.inherited = inherited;
    }

    public int getView() {
        return view;
    }

    public void setView(int view) {
        this.view = view;
    }

    public boolean isShowLockdownPolicy(){        
        // Reads only static Properties and not the form: true when BB_ENABLED is false and
        // WS_SERVER is null or empty, false otherwise.
        if (!Properties.BB_ENABLED && (Properties.WS_SERVER == null || Properties.WS_SERVER.length() == 0)){
            return true;
        }else{
            return false;
        }         
    }
    public boolean isUseLockdown() {
        return useLockdown;
    }
    public void setUseLockdown(boolean useLockdown) {
        this.useLockdown = useLockdown;
    }
    public int getLockdownCalculator() {
        return lockdownCalculator;
    }
    public void setLockdownCalculator(int lockdownCalculator) {
        this.lockdownCalculator = lockdownCalculator;
    }
    
    public String getSystemGroups() {
        // Returns the static Properties.IP_GROUPS value, not form state, so it is the same for
        // every form instance.
        return Properties.IP_GROUPS;
    }
	public String getPassFeedback() {
		return passFeedback;
	}
	public void setPassFeedback(String passFeedback) {
		this.passFeedback = passFeedback;
	}
	public String getFailFeedback() {
		return failFeedback;
	}
	public void setFailFeedback(String failFeedback) {
		this.failFeedback = failFeedback;
	}
    /**
     * Cleared to false by resetPolicyEditor and not copied by transferFormData.
     */
    public boolean isTargeted() {
        return targeted;
    }
    public void setTargeted(boolean targeted) {
        this.targeted = targeted;
    }
}
