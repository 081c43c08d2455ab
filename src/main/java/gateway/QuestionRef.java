package gateway;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.pm.dto.QuestionDTO;

import gateway.question.Question;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A question group's reference to a stored question, by database id.
 */
public class QuestionRef {
	private static Log log = LogFactory.getLog(QuestionRef.class);
	private final long questionId;
	private QuestionDTO dto;
	private boolean loaded;

	QuestionRef(long questionId) {
		this.questionId = questionId;
	}

	long getQuestionId() {
		return questionId;
	}

	private QuestionDTO getDTO() {
		if (!loaded) {
			loaded = true;
			try {
				dto = ServiceFactory.questionService().getQuestion(questionId);
			} catch (Exception e) {
				log.error("Cannot load question " + questionId, e);
			}
		}
		return dto;
	}

	/**
	 * The question exists and is not deleted.
	 */
	public boolean isValid() {
		return getDTO() != null && !getDTO().isDeleted();
	}

	/**
	 * -1: the question is referenced by its database id.
	 */
	public int getTopicNumber() {
		return -1;
	}

	public long getLatestRevision() {
		Long latest = getDTO() == null ? null : getDTO().getLatestRevisionId();
		return latest == null || latest.longValue() <= 0 ? questionId : latest.longValue();
	}

	public int getQuestionNumber() {
		return (int) questionId;
	}

	/**
	 * The latest revision of the question, or null when it cannot be loaded.
	 */
	public Question getQuestion() {
		try {
			return Question.getQuestion(getLatestRevision());
		} catch (Exception e) {
			log.error("Cannot load question " + questionId, e);
			return null;
		}
	}

	public String toString() {
		Question q = getQuestion();
		return q == null ? String.valueOf(questionId) : q.getDescription();
	}
}
