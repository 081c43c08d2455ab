/*
 * Adds to the base save and delete one lookup of grades by answer-sheet item and one bulk delete
 * limited to one assignment in one class.
 */
package com.tallezo.mapleta.persistence.service.answersheetitemgrade;

import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.AnswerSheetItemGradeDTO;
import java.util.List;

/**
 * Grade history of answer-sheet items (table answersheetitemgrade).
 */
public interface IAnswerSheetItemGradeServiceProvider extends IBaseServiceProvider {

	public List<AnswerSheetItemGradeDTO> findByAnswerSheetItemId(long itemId) throws ServiceProviderException;

	/**
	 * Both ids together select what is deleted, and the int result comes from the DAO.
	 */
	public int deleteByAssignmentInClass(long classId, long assignmentId) throws ServiceProviderException;
}
