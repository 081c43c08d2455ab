/*
 * Holds one answered item of an answer sheet: the question it answers, its position and grouping,
 * the stored response strings, a grade, a wrong flag and a comment, plus its test record and its
 * list of grade entries. Items sort by questionIndex. The grade list is loaded through
 * ServiceFactory on first read when it is empty and the item has a positive id.
 * addAnswerSheetItemGrade keeps the item–grade link and the grade field in step. The test record
 * starts as an empty object, and setTestRecord swaps a null argument for a new one, so the id
 * accessors have an object to work on.
 */
package com.tallezo.mapleta.pm.dto;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.base.BaseDTO;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public class AnswerSheetItemDTO extends BaseDTO implements Comparable<AnswerSheetItemDTO>{
    
  public static final int UNSET = -1; 
  
  private long id;
  private long question;
  private int questionIndex;
  private int questionGroup;
  private int questionRef;
  private String tbLoc;
  private int topic;
  private int weighting;
  private String questionType;
  private String serializedResponse;
  private String searchableResponseString;
  private Double grade;
  private String serializedVersion;
  private boolean wrong;
  private String comment;

  /**
   * Starts as an empty record so that getTestRecordId and setTestRecordId work before any record
   * is assigned.
   */
  private TestRecordDTO testRecord = new TestRecordDTO();
  private List<AnswerSheetItemGradeDTO> answerSheetItemGrades = new ArrayList<AnswerSheetItemGradeDTO>();
  
  public AnswerSheetItemDTO() {
      // A new item counts as wrong until a caller sets the flag otherwise.
      setWrong(true);
  }

  /**
   * Convenience method to add an AnswerSheetItemGrade which will also set bidirectional mapping
   */
  public void addAnswerSheetItemGrade (AnswerSheetItemGradeDTO asiGrade)
  {
      // Each added grade overwrites the grade field, so after adding grades of 0.5 and then 1.0
      // the item reports 1.0. The list is filled directly here, so once a grade has been added the
      // lazy load in getAnswerSheetItemGrades no longer runs.
      this.grade = asiGrade.getGrade();
      answerSheetItemGrades.add(asiGrade);
      asiGrade.setAnswerSheetItemDTO(this);
  }
  
  public int compareTo(AnswerSheetItemDTO asidto) {
    // Ascending by questionIndex: an item at index 2 compared with one at index 5 gives a negative
    // result. Integer.compareTo is used, so there is no overflow from subtracting indexes.
    return (Integer.valueOf(this.questionIndex)).compareTo(asidto.getQuestionIndex());
  }

  public List<AnswerSheetItemGradeDTO> getAnswerSheetItemGrades() {
      
      // do lazy loading
      if (this.answerSheetItemGrades.isEmpty() && this.id > 0) {
          try {
              // The loaded list replaces the field, so items added earlier to the old empty list
              // are not carried over.
              answerSheetItemGrades =  ServiceFactory.answerSheetItemGradeService().findByAnswerSheetItemId(this.id);
          } catch (ServiceProviderException e) {
              // keep the current list when loading fails
          }
      }
          return answerSheetItemGrades;
  }

  public String getComment() {
    return comment;
  }
  
  public Double getGrade() {
    return grade;
  }

  public long getId() {
    return id;
  }

  public long getQuestion() {
    return question;
  }

  public int getQuestionGroup() {
    return questionGroup;
  }

  public int getQuestionIndex() {
    return questionIndex;
  }

  public int getQuestionRef() {
    return questionRef;
  }

  public String getQuestionType() {
    return questionType;
  }

  public String getSearchableResponseString() {
    return searchableResponseString;
  }

  public String getSerializedResponse() {
    return serializedResponse;
  }

  public String getSerializedVersion() {
    return serializedVersion;
  }

  public String getTbLoc() {
    return tbLoc;
  }

  public TestRecordDTO getTestRecord() {
    // The held record is passed through BaseDTO.getObject and the result is stored back, so later
    // calls see what that call returned.
    testRecord = (TestRecordDTO) BaseDTO.getObject(testRecord);
    return testRecord;
  }

  public long getTestRecordId() {
    // Reads the held record directly, without the getObject step used by getTestRecord.
    return testRecord.getId();
  }

  public int getTopic() {
    return topic;
  }

  public int getWeighting() {
    return weighting;
  }

  public void setAnswerSheetItemGrades(List<AnswerSheetItemGradeDTO> answerSheetItemGrades) {
    this.answerSheetItemGrades = answerSheetItemGrades;
  }
  
  public void setComment(String comment) {
    this.comment = comment;
  }

  public void setGrade(Double grade) {
    this.grade = grade;
  }
  
  public void setId(long id) {
    this.id = id;
  }
 
  public void setQuestion(long question) {
    this.question = question;
  }

  public void setQuestionGroup(int questionGroup) {
    this.questionGroup = questionGroup;
  }

  public void setQuestionIndex(int questionIndex) {
    this.questionIndex = questionIndex;
  }

  public void setQuestionRef(int questionRef) {
    this.questionRef = questionRef;
  }

  public void setQuestionType(String questionType) {
    this.questionType = questionType;
  }

  public void setSearchableResponseString(String searchableResponseString) {
    this.searchableResponseString = searchableResponseString;
  }

  public void setSerializedResponse(String serializedResponse) {
    this.serializedResponse = serializedResponse;
  }

  public void setSerializedVersion(String serializedVersion) {
    this.serializedVersion = serializedVersion;
  }

  public void setTbLoc(String tbLoc) {
    this.tbLoc = tbLoc;
  }

  public void setTestRecord(TestRecordDTO testRecord) {
    this.testRecord = testRecord == null ? new TestRecordDTO() : testRecord;
  }

  public void setTestRecordId(long testRecordId) {
    // Passes the id to the record already held instead of replacing the record, so any other
    // holder of the same record object sees the change.
    testRecord.setObjectId(testRecordId);
  }

  public void setTopic(int topic) {
    this.topic = topic;
  }

  public void setWeighting(int weighting) {
    this.weighting = weighting;
  }

  public boolean isWrong() {
    return wrong;
  }

  public void setWrong(boolean wrong) {
    this.wrong = wrong;
  }

}
