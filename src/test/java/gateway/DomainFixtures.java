package gateway;

import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.pm.dto.AnswerSheetItemDTO;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;

import gateway.question.Question;
import gateway.response.Response;

import java.util.Properties;

/** Classes, users, questions and assignments made through the program's own calls. */
class DomainFixtures {
	/** Answers of the two-choice questions made by question(): choice 1 is right. */
	static final Response RIGHT = Response.getResponse("type=string;value=0;");
	static final Response WRONG = Response.getResponse("type=string;value=1;");

	static UserDTO user(String prefix) throws Exception {
		UserDTO u = new UserDTO();
		u.setUid(prefix + System.nanoTime());
		u.setGivenName("Ann");
		u.setSn("Lee");
		return ServiceFactory.profileService().createProfile(u);
	}

	/** A class saved as the class editor saves it, with its instructor enrolled. */
	static ClassDTO klass(UserDTO instructor) throws Exception {
		ClassDTO c = new ClassDTO();
		c.setName("class " + System.nanoTime());
		c.setInstructorId(instructor.getId());
		ServiceFactory.classesService().persistClassDefinition(new ClassConf(c), true);
		return c;
	}

	static long question(ClassDTO c) throws Exception {
		Properties p = new Properties();
		String[] kv = {"mode", "Non Permuting Multiple Choice", "name", "Q" + System.nanoTime(), "question", "Pick",
			"choice.1", "right", "choice.2", "wrong", "answer", "1"};
		for (int i = 0; i < kv.length; i += 2) {
			p.setProperty(kv[i], kv[i + 1]);
		}
		return Question.saveToDB(0, p, c).getId();
	}

	/**
	 * An assignment imported from its properties and saved with its content; each group is
	 * "select/weighting/questionId,questionId...".
	 */
	static Assignment assignment(ClassDTO c, String name, int mode, String extra, String... groups) throws Exception {
		Properties p = new Properties();
		String[] kv = {"name", name, "mode", "" + mode, "passingScore", "-1", "timeLimit", "-1", "quPerPage", "1",
			"showComment", "0", "showAnswer", "0", "preAuthorized", "false", "scrambled", "false", "emailNotified", "false",
			"groups", "" + groups.length};
		for (int i = 0; i < kv.length; i += 2) {
			p.setProperty(kv[i], kv[i + 1]);
		}
		for (int i = 0; i < groups.length; i++) {
			String[] g = groups[i].split("/");
			p.setProperty("group." + i + ".select", g[0]);
			p.setProperty("group." + i + ".weighting", g[1]);
			p.setProperty("group." + i + ".questions", g[2]);
		}
		if (extra != null) {
			p.load(new java.io.StringReader(extra));
		}
		Assignment a = Assignment.loadFrom(c, new AssignmentDTO(), p);
		a.makePersistentWithContent();
		return reload(a);
	}

	static Assignment reload(Assignment a) {
		return SystemConf.getClassConf(a.getClassDTO()).getAssignmentByAssignmentClassId(a.getAssignmentClassId());
	}

	static Student student(ClassDTO c) throws Exception {
		return SystemConf.getClassConf(c).getStudent(user("s").getUid());
	}

	/** Answers every item, wrong where its question is the given one, and records the graded attempt. */
	static Student.TestRecord take(Student s, Assignment a, long wrongQuestion) {
		Student.ActiveTestRecord r = s.getNewActive(a, null);
		AnswerSheet sheet = r.getAnswerSheet();
		for (int i = 0; i < sheet.getSize(); i++) {
			AnswerSheetItemDTO item = sheet.getAnswerSheetItemDTO(i);
			sheet.setResponse(i, item.getQuestion() == wrongQuestion ? WRONG : RIGHT);
		}
		r.grade();
		return s.getTestRecordById(r.record());
	}
}
