package gateway;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.pm.dto.AnswerSheetItemDTO;
import com.tallezo.mapleta.pm.dto.AnswerSheetItemGradeDTO;
import com.tallezo.mapleta.pm.dto.TestRecordDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;

import gateway.question.Question;
import gateway.question.Version;
import gateway.response.Response;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The questions, versions, responses and grades of one attempt, kept in the record's answer
 * sheet items; item i is the one with question index i.
 */
public class AnswerSheet {
	private static Log log = LogFactory.getLog(AnswerSheet.class);
	private static final Random random = new Random();
	private final Assignment asgn;
	private final Student student;
	private final Student.TestRecord tr;

	public AnswerSheet(Assignment asgn, Student s, Student.TestRecord tr) {
		this.asgn = asgn;
		this.student = s;
		this.tr = tr;
	}

	/**
	 * Whether the questions are drawn when the attempt starts; a study session adds them one at
	 * a time.
	 */
	public static boolean isImmediateAllocate(Assignment a) {
		return a.getMode() != Assignment.Mode.TUTORIAL;
	}

	/**
	 * k distinct indexes of 0..n-1 in random order.
	 */
	public static int[] getSelection(int k, int n) {
		int[] all = new int[n];
		for (int i = 0; i < n; i++) {
			all[i] = i;
		}
		for (int i = 0; i < k; i++) {
			int j = i + random.nextInt(n - i);
			int t = all[i];
			all[i] = all[j];
			all[j] = t;
		}
		int[] sel = new int[k];
		System.arraycopy(all, 0, sel, 0, k);
		return sel;
	}

	private List<AnswerSheetItemDTO> items() {
		return tr.getTestRecordDTO().getAnswerSheetItems();
	}

	public Assignment getAssignment() {
		return asgn;
	}

	public int getSize() {
		return items().size();
	}

	public AnswerSheetItemDTO getAnswerSheetItemDTO(int i) {
		return items().get(i);
	}

	/**
	 * The item's question; a broken question when the item is invalid or cannot be loaded.
	 */
	public Question getQuestion(int i) {
		AnswerSheetItemDTO item = getAnswerSheetItemDTO(i);
		try {
			if ("db".equals(item.getTbLoc()) && item.getQuestion() != 0) {
				return Question.getQuestion(item.getQuestion());
			}
		} catch (Exception e) {
			log.error("Cannot load question " + item.getQuestion(), e);
		}
		try {
			return Question.getQuestion("Broken");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The item's version, created on first use and then kept with the item.
	 */
	public Version getVersion(int i) {
		AnswerSheetItemDTO item = getAnswerSheetItemDTO(i);
		if (item.getSerializedVersion() != null) {
			try {
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(item.getSerializedVersion())));
				return (Version) in.readObject();
			} catch (Exception e) {
				log.error("Cannot read the version of item " + item.getId(), e);
			}
		}
		Version v = getQuestion(i).getVersion();
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(v);
			out.close();
			item.setSerializedVersion(Base64.getEncoder().encodeToString(bytes.toByteArray()));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return v;
	}

	/**
	 * The stored response, or null.
	 */
	public Response getResponse(int i) {
		Response r = Response.getResponse(getAnswerSheetItemDTO(i).getSerializedResponse());
		if (r != null) {
			r.setStudent(student);
		}
		return r;
	}

	/**
	 * Stores the response; null leaves the stored one unchanged.
	 */
	public void setResponse(int i, Response r) {
		if (r == null) {
			return;
		}
		AnswerSheetItemDTO item = getAnswerSheetItemDTO(i);
		item.setSerializedResponse(r.toString());
		StringBuffer sb = new StringBuffer();
		for (int k = 0; k < r.getLength(); k++) {
			sb.append(k == 0 ? "" : ", ").append(r.getValue(k));
		}
		item.setSearchableResponseString(sb.toString());
		item.setQuestionType(getQuestion(i).getMode());
		TestRecordDTO trDTO = tr.getTestRecordDTO();
		trDTO.setLastQuestionWorked(Math.max(trDTO.getLastQuestionWorked(), Math.min(i + 1, getSize() - 1)));
	}

	/**
	 * The grade now, 0..1; the stored grade for a human-gradable question.
	 */
	public double getGrade(int i) {
		Question q = getQuestion(i);
		if (q.isHumanGradable()) {
			Double g = getAnswerSheetItemDTO(i).getGrade();
			return g == null ? 0 : g.doubleValue();
		}
		Response r = getResponse(i);
		if (r == null) {
			return 0;
		}
		try {
			return q.grade(r, getVersion(i));
		} catch (RuntimeException e) {
			log.warn("Cannot grade item " + i, e);
			return 0;
		}
	}

	public void updateGradeHistory(int i, double grade, String msg, UserDTO by) {
		AnswerSheetItemGradeDTO g = new AnswerSheetItemGradeDTO();
		g.setGrade(Double.valueOf(grade));
		g.setMessage(msg);
		g.setUser(by);
		g.setDate(new Date());
		getAnswerSheetItemDTO(i).addAnswerSheetItemGrade(g);
	}

	public int getWeighting(int i) {
		return getAnswerSheetItemDTO(i).getWeighting();
	}

	/**
	 * No annotations are stored.
	 */
	public String getAnnotation(int i) {
		return null;
	}

	public int getAnnotationPosition(int i) {
		return 0;
	}

	/**
	 * Appends one question drawn at random from that group.
	 */
	public void addQuestionGroup(int groupIndex) throws IOException {
		QuestionGroup g = asgn.getQuestionGroup(groupIndex);
		if (g == null || g.size() == 0) {
			throw new IOException(MessageUtils.getMessage("AnswerSheet.Error.EmptyGroup", new Object[] {groupIndex + 1}));
		}
		int j = random.nextInt(g.size());
		QuestionRef ref = g.get(j);
		AnswerSheetItemDTO item = new AnswerSheetItemDTO();
		item.setTestRecord(tr.getTestRecordDTO());
		if (ref.isValid()) {
			item.setTbLoc("db");
			item.setTopic(ref.getTopicNumber());
			item.setQuestion(ref.getLatestRevision());
		}
		item.setQuestionIndex(getSize());
		item.setQuestionGroup(groupIndex);
		item.setQuestionRef(j);
		item.setWeighting(g.getWeighting());
		items().add(item);
	}
}
