/*
 * Holds one graded entry of an answer-sheet item with its grade, message, grading user and date.
 * getUser passes its reference through BaseDTO.getObject, while the id getters read the held
 * objects directly.
 */
package com.tallezo.mapleta.pm.dto;

import com.tallezo.mapleta.pm.dto.base.BaseDTO;

import java.util.Date;

/**
 * One entry of an answer-sheet item's grade history (table answersheetitemgrade).
 */
@SuppressWarnings("serial")
public class AnswerSheetItemGradeDTO extends BaseDTO {

	private long id;
	private long answerSheetItemId;
	private AnswerSheetItemDTO answerSheetItemDTO;
	private Double grade;
	private String message;
	private UserDTO user;
	private Date date;

	public AnswerSheetItemGradeDTO() {
	}

	/**
	 * The id of the item: that of the item object when set, else the stored one.
	 */
	public long getAnswerSheetItemId() {
		return (answerSheetItemDTO != null) ? answerSheetItemDTO.getId() : answerSheetItemId;
	}

	public UserDTO getUser() {
		// The field is replaced by what getObject returns, so later calls and getUserId see that
		// result.
		user = (UserDTO) BaseDTO.getObject(user);
		return user;
	}

	/**
	 * Returns 0 when no user is set; it reads the held object without going through getObject.
	 */
	public long getUserId() { return user == null ? 0 : user.getId(); }

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	/**
	 * Only used when no item object is set: stored 7 with an item of id 9 gives 9 from
	 * getAnswerSheetItemId.
	 */
	public void setAnswerSheetItemId(long answerSheetItemId) { this.answerSheetItemId = answerSheetItemId; }
	public void setAnswerSheetItemDTO(AnswerSheetItemDTO answerSheetItemDTO) { this.answerSheetItemDTO = answerSheetItemDTO; }
	public Double getGrade() { return grade; }
	public void setGrade(Double grade) { this.grade = grade; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
	public void setUser(UserDTO user) { this.user = user; }
	public Date getDate() { return date; }
	public void setDate(Date date) { this.date = date; }
}
