/*
 * Carries the settings of one assignment for one class: texts shown to students, display options,
 * start and end rules, what grading and feedback are shown during and after a session, and
 * test-taking limits. The no-argument constructor fills every field with a default. The short
 * constructor sets only some fields and leaves the rest at Java's zero values, the long one sets
 * every field from its arguments, and the copy constructor clones another policy under a new class
 * id. Accessors store and return values as given, with no range or consistency checks, so any
 * rules between fields must be kept by callers.
 */
package com.tallezo.mapleta.pm.dto;

import java.io.Serializable;
import java.util.Date;

public class AssignmentPolicyDTO implements Serializable {

  /**
   * Fixed version number that Java serialization compares when reading a stored or transmitted
   * policy back in.
   */
  private static final long serialVersionUID = 1L;
  
  /**
   * Zero in the no-argument constructor; the copy constructor always replaces it with its own
   * argument.
   */
  private long assignmentClassId;
  private boolean questionsScrambled;
  private String headerText;
  private String exitText;
  private String passFeedback;
  private String failFeedback;
  private boolean emailNotified;
  private String email;
  private String showFinalGradeFeedback;
  private String noFinalGradeFeedback;

  /*
   * display related
   */
  private Integer mode;
  /**
   * Several settings below are Integer rather than int, so they can hold null when a caller passes
   * null to a constructor or setter. Code that unboxes them to int must check for null first.
   */
  private boolean visible;
  private boolean printable;
  private Integer passingScore;
  private Integer timeLimit;
  private Integer questionsPerPage;
  
  /*
   * assigning related
   */
  private boolean startAuthorizationRequired;
  private boolean reworkable;
  private boolean targeted;
  /**
   * Both are null unless set; no ordering between start and end is enforced anywhere in this
   * class.
   */
  private Date startTime;
  private Date endTime;
  
  /*
   * grading related
   */
  private boolean forceGrade;
  private Integer insessionComment;
  private Integer insessionAnswer;
  private boolean insessionGrade;
  private boolean insessionHints;
  private Integer finalComment;
  private Integer finalAnswer;
  private boolean finalGrade;
  private boolean finalFeedbackDelayed;
  private Date finalFeedbackDate;
  private Integer finalPassFail;
  
  /* Test Taking Policies */
  private boolean useLockdown;
  private Integer lockdownCalculator;
  private boolean showCurrentGrade;
  private boolean allowResubmitQuestion;
  private String ipRestrictions;
  
  /**
   * Texts start as empty strings except email, which starts as null. Integer settings start at the
   * numbers set below rather than null. allowResubmitQuestion and finalGrade start true, while the
   * other flags except visible start false.
   */
  public AssignmentPolicyDTO() {
    assignmentClassId = 0;
    questionsScrambled = false;
    headerText = "";
    exitText = "";
    passFeedback = "";
    failFeedback = "";
    emailNotified = false;
    email = null;
    showFinalGradeFeedback = "";
    noFinalGradeFeedback =  "";
    mode = 1;
    visible = true;
    // Both start at -1 here, not 0 or null. Code that checks them must treat -1 as a value that
    // can appear.
    passingScore = -1;
    timeLimit = -1;
    questionsPerPage = 1;
    printable = false;
    startAuthorizationRequired = false;
    reworkable = false;
    targeted = false;
    startTime = null;
    endTime = null;
    forceGrade = false;
    insessionGrade = false;
    // These grading codes are stored as plain numbers; nothing in this class checks them against a
    // range.
    insessionComment = 3;
    insessionAnswer = 3;
    insessionHints = false;
    finalGrade = true;
    finalComment = 0;
    finalAnswer = 2;
    finalPassFail = 4;
    finalFeedbackDelayed = false;
    finalFeedbackDate = null;
    useLockdown = false;
    lockdownCalculator = 0;
    allowResubmitQuestion = true;
    showCurrentGrade = false;
    ipRestrictions = "";
  }
  
  /**
   * Sets 16 of the 37 fields. The texts, email, dates, ipRestrictions and lockdownCalculator stay
   * null, and the other flags stay false. Objects built this way differ from the defaults: for
   * example headerText is null instead of an empty string, and allowResubmitQuestion is false
   * instead of true.
   */
  public AssignmentPolicyDTO(long assignmentClassId,
      boolean questionsScrambled, Integer mode, boolean visible,
      Integer passingScore, Integer timeLimit, Integer questionsPerPage,
      Integer insessionComment, Integer insessionAnswer,
      boolean insessionGrade, boolean insessionHints, Integer finalComment,
      Integer finalAnswer, boolean finalGrade, boolean finalFeedbackDelayed,
      Integer finalPassFail) {
    super();
    this.assignmentClassId = assignmentClassId;
    this.questionsScrambled = questionsScrambled;
    this.mode = mode;
    this.visible = visible;
    this.passingScore = passingScore;
    this.timeLimit = timeLimit;
    this.questionsPerPage = questionsPerPage;
    this.insessionComment = insessionComment;
    this.insessionAnswer = insessionAnswer;
    this.insessionGrade = insessionGrade;
    this.insessionHints = insessionHints;
    this.finalComment = finalComment;
    this.finalAnswer = finalAnswer;
    this.finalGrade = finalGrade;
    this.finalFeedbackDelayed = finalFeedbackDelayed;
    this.finalPassFail = finalPassFail;
  }
  
  /**
   * Sets all 37 fields directly, with no defaults applied, so a null argument stays null. The
   * parameter order differs from the field order: printable follows questionsPerPage here but
   * follows visible among the fields. Many neighbouring parameters are boolean or Integer, so two
   * swapped arguments still compile and land in the wrong field.
   */
  public AssignmentPolicyDTO(long assignmentClassId,
      boolean questionsScrambled, String headerText, String exitText,
      String passFeedback, String failFeedback, boolean emailNotified,
      String email, String showFinalGradeFeedback, String noFinalGradeFeedback,
      Integer mode, boolean visible, Integer passingScore, Integer timeLimit,
      Integer questionsPerPage, boolean printable,
      boolean startAuthorizationRequired, boolean reworkable, boolean targeted,
      Date startTime, Date endTime, boolean forceGrade, Integer insessionComment,
      Integer insessionAnswer, boolean insessionGrade, boolean insessionHints,
      Integer finalComment, Integer finalAnswer, boolean finalGrade,
      boolean finalFeedbackDelayed, Date finalFeedbackDate, Integer finalPassFail,
      boolean useLockdown,
      Integer lockdownCalculator,
      boolean showCurrentGrade,
      boolean allowResubmitQuestion,
      String ipRestrictions) {
    super();
    this.assignmentClassId = assignmentClassId;
    this.questionsScrambled = questionsScrambled;
    this.headerText = headerText;
    this.exitText = exitText;
    this.passFeedback = passFeedback;
    this.failFeedback = failFeedback;
    this.emailNotified = emailNotified;
    this.email = email;
    this.showFinalGradeFeedback = showFinalGradeFeedback;
    this.noFinalGradeFeedback = noFinalGradeFeedback;
    this.mode = mode;
    this.visible = visible;
    this.passingScore = passingScore;
    this.timeLimit = timeLimit;
    this.questionsPerPage = questionsPerPage;
    this.printable = printable;
    this.startAuthorizationRequired = startAuthorizationRequired;
    this.reworkable = reworkable;
    this.targeted = targeted;
    this.startTime = startTime;
    this.endTime = endTime;
    this.forceGrade = forceGrade;
    this.insessionComment = insessionComment;
    this.insessionAnswer = insessionAnswer;
    this.insessionGrade = insessionGrade;
    this.insessionHints = insessionHints;
    this.finalComment = finalComment;
    this.finalAnswer = finalAnswer;
    this.finalGrade = finalGrade;
    this.finalFeedbackDelayed = finalFeedbackDelayed;
    this.finalFeedbackDate = finalFeedbackDate;
    this.finalPassFail = finalPassFail;
    this.useLockdown = useLockdown;
    this.lockdownCalculator = lockdownCalculator;
    this.showCurrentGrade = showCurrentGrade;
    this.allowResubmitQuestion = allowResubmitQuestion;
    this.ipRestrictions = ipRestrictions;
  }

  /**
   * Copies every field from the given policy except the class id, which comes from the second
   * argument. Copying class 7's policy with id 9 gives the same settings under class 9. A null
   * policy fails with a NullPointerException on the first getter call. The Date fields are copied
   * by reference, so changing a Date object in place affects both policies.
   */
  public AssignmentPolicyDTO(AssignmentPolicyDTO policy, long assignmentClassId) {
    this.assignmentClassId = assignmentClassId;
    this.questionsScrambled = policy.isQuestionsScrambled();
    // Strings are immutable, so sharing them between the two policies is harmless, unlike the Date
    // fields.
    this.headerText = policy.getHeaderText();
    this.exitText = policy.getExitText();
    this.passFeedback = policy.getPassFeedback();
    this.failFeedback = policy.getFailFeedback();
    this.emailNotified= policy.isEmailNotified();
    this.email = policy.getEmail();
    this.showFinalGradeFeedback = policy.getShowFinalGradeFeedback();
    this.noFinalGradeFeedback = policy.getNoFinalGradeFeedback();
    this.mode = policy.getMode();
    this.visible = policy.isVisible();
    this.passingScore = policy.getPassingScore();
    this.timeLimit = policy.getTimeLimit();
    this.questionsPerPage = policy.getQuestionsPerPage();
    this.printable = policy.isPrintable();
    this.startAuthorizationRequired = policy.isStartAuthorizationRequired();
    this.reworkable = policy.isReworkable();
    this.targeted = policy.isTargeted();
    this.startTime = policy.getStartTime();
    this.endTime = policy.getEndTime();
    this.forceGrade = policy.isForceGrade();
    this.insessionComment = policy.getInsessionComment();
    this.insessionAnswer = policy.getInsessionAnswer();
    this.insessionGrade = policy.isInsessionGrade();
    this.insessionHints = policy.isInsessionHints();
    this.finalComment = policy.getFinalComment();
    this.finalAnswer = policy.getFinalAnswer();
    this.finalGrade = policy.isFinalGrade();
    this.finalFeedbackDelayed = policy.isFinalFeedbackDelayed();
    this.finalFeedbackDate = policy.getFinalFeedbackDate();
    this.finalPassFail = policy.getFinalPassFail();
    this.useLockdown = policy.isUseLockdown();
    this.lockdownCalculator = policy.getLockdownCalculator();
    this.showCurrentGrade = policy.isShowCurrentGrade();
    this.allowResubmitQuestion = policy.isAllowResubmitQuestion();
    this.ipRestrictions = policy.getIpRestrictions();
  }
  
  public long getAssignmentClassId() {
    return assignmentClassId;
  }

  public String getEmail() {
    return email;
  }

  /**
   * Returns the stored Date object itself, so calling setTime on the result changes this policy.
   */
  public Date getEndTime() {
    return endTime;
  }
  
  /**
   * @return the exitText
   */
  public String getExitText() {
    return exitText;
  }
  
  /**
   * @return the failFeedback
   */
  public String getFailFeedback() {
    return failFeedback;
  }



  public Integer getFinalAnswer() {
    return finalAnswer;
  }

  public Integer getFinalComment() {
    return finalComment;
  }

  /**
   * Has no tie to finalFeedbackDelayed; the class does not require a date when feedback is
   * delayed.
   */
  public Date getFinalFeedbackDate() {
    return finalFeedbackDate;
  }

  public Integer getFinalPassFail() {
    return finalPassFail;
  }

  /**
   * @return the headerText
   */
  public String getHeaderText() {
    return headerText;
  }

  public Integer getInsessionAnswer() {
    return insessionAnswer;
  }

  public Integer getInsessionComment() {
    return insessionComment;
  }

  public Integer getMode() {
    return mode;
  }

  public String getNoFinalGradeFeedback() {
    return noFinalGradeFeedback;
  }

  /**
   * @return the passFeedback
   */
  public String getPassFeedback() {
    return passFeedback;
  }

  public Integer getPassingScore() {
    return passingScore;
  }

  public Integer getQuestionsPerPage() {
    return questionsPerPage;
  }

  public String getShowFinalGradeFeedback() {
    return showFinalGradeFeedback;
  }

  /**
   * Returns the stored Date object itself, so changing it in place changes this policy and any
   * copy made from it.
   */
  public Date getStartTime() {
    return startTime;
  }

  /**
   * May be -1 from the no-argument constructor, or null from another constructor or setter.
   */
  public Integer getTimeLimit() {
    return timeLimit;
  }



  public boolean isEmailNotified() {
    return emailNotified;
  }

  public boolean isFinalFeedbackDelayed() {
    return finalFeedbackDelayed;
  }

  public boolean isFinalGrade() {
    return finalGrade;
  }

  public boolean isForceGrade() {
    return forceGrade;
  }

  public boolean isInsessionGrade() {
    return insessionGrade;
  }

  public boolean isInsessionHints() {
    return insessionHints;
  }

  public boolean isPrintable() {
    return printable;
  }

  public boolean isQuestionsScrambled() {
    return questionsScrambled;
  }

  public boolean isReworkable() {
    return reworkable;
  }

  public boolean isStartAuthorizationRequired() {
    return startAuthorizationRequired;
  }

  public boolean isVisible() {
    return visible;
  }

  public void setAssignmentClassId(long assignmentClassId) {
    this.assignmentClassId = assignmentClassId;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  /**
   * Independent of the email field; the flag can be true while email is null.
   */
  public void setEmailNotified(boolean emailNotified) {
    this.emailNotified = emailNotified;
  }

  /**
   * Accepted as given; an end before startTime is not rejected here.
   */
  public void setEndTime(Date endTime) {
    this.endTime = endTime;
  }

  public void setExitText(String exitText) {
    this.exitText = exitText;
  }

  public void setFailFeedback(String failFeedback) {
    this.failFeedback = failFeedback;
  }

  public void setFinalAnswer(Integer finalAnswer) {
    this.finalAnswer = finalAnswer;
  }

  public void setFinalComment(Integer finalComment) {
    this.finalComment = finalComment;
  }

  /**
   * Stored without looking at finalFeedbackDelayed; keeping the two consistent is up to callers.
   */
  public void setFinalFeedbackDate(Date finalFeedbackDate) {
    this.finalFeedbackDate = finalFeedbackDate;
  }

  public void setFinalFeedbackDelayed(boolean finalFeedbackDelayed) {
    this.finalFeedbackDelayed = finalFeedbackDelayed;
  }

  public void setFinalGrade(boolean finalGrade) {
    this.finalGrade = finalGrade;
  }

  /**
   * Any Integer is accepted, including null; the meaning of each code is handled outside this
   * class.
   */
  public void setFinalPassFail(Integer finalPassFail) {
    this.finalPassFail = finalPassFail;
  }

  public void setForceGrade(boolean forceGrade) {
    this.forceGrade = forceGrade;
  }

  public void setHeaderText(String headerText) {
    this.headerText = headerText;
  }

  public void setInsessionAnswer(Integer insessionAnswer) {
    this.insessionAnswer = insessionAnswer;
  }

  public void setInsessionComment(Integer insessionComment) {
    this.insessionComment = insessionComment;
  }

  public void setInsessionGrade(boolean insessionGrade) {
    this.insessionGrade = insessionGrade;
  }

  public void setInsessionHints(boolean insessionHints) {
    this.insessionHints = insessionHints;
  }

  public void setMode(Integer mode) {
    this.mode = mode;
  }

  public void setNoFinalGradeFeedback(String noFinalGradeFeedback) {
    this.noFinalGradeFeedback = noFinalGradeFeedback;
  }

  public void setPassFeedback(String passFeedback) {
    this.passFeedback = passFeedback;
  }

  /**
   * No range check: null, -1 or a value above any maximum score are all stored unchanged.
   */
  public void setPassingScore(Integer passingScore) {
    this.passingScore = passingScore;
  }

  public void setPrintable(boolean printable) {
    this.printable = printable;
  }

  /**
   * Not checked for zero, negative values or null.
   */
  public void setQuestionsPerPage(Integer questionsPerPage) {
    this.questionsPerPage = questionsPerPage;
  }

  public void setQuestionsScrambled(boolean questionsScrambled) {
    this.questionsScrambled = questionsScrambled;
  }

  public void setReworkable(boolean reworkable) {
    this.reworkable = reworkable;
  }

  public void setShowFinalGradeFeedback(String showFinalGradeFeedback) {
    this.showFinalGradeFeedback = showFinalGradeFeedback;
  }

  public void setStartAuthorizationRequired(boolean startAuthorizationRequired) {
    this.startAuthorizationRequired = startAuthorizationRequired;
  }

  public void setStartTime(Date startTime) {
    this.startTime = startTime;
  }

  public void setTimeLimit(Integer timeLimit) {
    this.timeLimit = timeLimit;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public boolean isUseLockdown() {
    return useLockdown;
  }

  /**
   * Independent of lockdownCalculator; turning lockdown off leaves the calculator setting as it
   * was.
   */
  public void setUseLockdown(boolean useLockdown) {
    this.useLockdown = useLockdown;
  }
  
  public Integer getLockdownCalculator() {
    return lockdownCalculator;
  }
  
  public void setLockdownCalculator(Integer lockdownCalculator) {
    this.lockdownCalculator = lockdownCalculator;
  }
  
  public boolean isShowCurrentGrade() {
    return showCurrentGrade;
  }
  
  public void setShowCurrentGrade(boolean showCurrentGrade) {
    this.showCurrentGrade = showCurrentGrade;
  }
  
  public boolean isAllowResubmitQuestion() {
    return allowResubmitQuestion;
  }
  
  public void setAllowResubmitQuestion(boolean allowResubmitQuestion) {
    this.allowResubmitQuestion = allowResubmitQuestion;
  }
  
  public String getIpRestrictions() {
    return ipRestrictions;
  }
  
  /**
   * Stored as the raw string. It is empty by default, but null when built with the short
   * constructor.
   */
  public void setIpRestrictions(String ipRestrictions) {
    this.ipRestrictions = ipRestrictions;
  }

  public boolean isTargeted() {
    return targeted;
  }

  /**
   * Copied by the copy constructor but not set by the short constructor, where it stays false.
   */
  public void setTargeted(boolean targeted) {
    this.targeted = targeted;
  }

}
