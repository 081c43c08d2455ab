package quavoNo;

import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.session.Role;

import edu15.Properties;

import gateway.Assignment;
import gateway.ClassConf;
import gateway.Student;
import gateway.question.Question;

import java.io.StringReader;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.FakeHttp;
import server.Server;

/**
 * A student's browser on the module servlet: a signed launch, then posts of each page's hidden fields,
 * with one session kept across requests; plus the classes and assignments it enters.
 */
class Browser {
	static final String PROCTOR_PASSWORD = "pw-proctor";
	/** Login of the proctor of each class made by klass(). */
	static final Map<Long, String> proctors = new HashMap<Long, String>();
	final Map<String, Object> session = new HashMap<String, Object>();
	final String login = "st" + System.nanoTime();
	FakeHttp http;
	String page = "";
	private final Map<String, String> hidden = new LinkedHashMap<String, String>();

	/** A class with its instructor and a proctor. */
	static ClassDTO klass() throws Exception {
		ClassDTO c = new ClassDTO();
		c.setName("modules " + System.nanoTime());
		c.setCourseId("M-1");
		c.setInstructorId(user("in", null).getId());
		ServiceFactory.classesService().persistClassDefinition(new ClassConf(c), true);
		UserDTO p = user("pr", PROCTOR_PASSWORD);
		ServiceFactory.userRolesInClassesService().addProfilesToClass(new Long[] {p.getId()}, c.getCid(), Role.PROCTOR, null, true);
		proctors.put(c.getCid(), p.getUid());
		return c;
	}

	static UserDTO user(String prefix, String password) throws Exception {
		UserDTO u = new UserDTO();
		u.setUid(prefix + System.nanoTime());
		u.setUserPassword(password);
		u.setGivenName("Ann");
		u.setSn("Lee");
		u.setEmail(u.getUid() + "@example.org");
		return ServiceFactory.profileService().createProfile(u);
	}

	/** A two-choice question, choice 1 (posted as "0") right; extra fields as key=value lines. */
	static long question(ClassDTO c, String extra) throws Exception {
		java.util.Properties p = new java.util.Properties();
		p.load(new StringReader("mode=Non Permuting Multiple Choice\nquestion=Pick one\nchoice.1=right\nchoice.2=wrong\nanswer=1\n"
				+ (extra == null ? "" : extra)));
		return Question.saveToDB(0, p, c).getId();
	}

	/** An assignment of the mode with one group of weighting w per question; extra policy keys as lines. */
	static Assignment assignment(ClassDTO c, int mode, int w, String extra, long... questions) throws Exception {
		java.util.Properties p = new java.util.Properties();
		p.load(new StringReader("name=A" + System.nanoTime() + "\nmode=" + mode + "\npassingScore=-1\ntimeLimit=-1\nquPerPage=1\n"
				+ "showComment=0\nshowAnswer=0\ngradeReported=true\npreAuthorized=false\nscrambled=false\nemailNotified=false\n"
				+ "groups=" + questions.length + "\n" + (extra == null ? "" : extra)));
		for (int i = 0; i < questions.length; i++) {
			p.setProperty("group." + i + ".select", "1");
			p.setProperty("group." + i + ".weighting", "" + w);
			p.setProperty("group." + i + ".questions", "" + questions[i]);
		}
		Assignment a = Assignment.loadFrom(c, new AssignmentDTO(), p);
		a.makePersistentWithContent();
		return SystemConf.getClassConf(c).getAssignmentByAssignmentClassId(a.getAssignmentClassId());
	}

	/** The signed launch of this student into the module for the assignment. */
	String launch(String module, Assignment a) throws Exception {
		return launch(module, a.getClassName(), a.getAssignmentClassId(), a.getName());
	}

	/** The signed launch of this student into the module for the test of the named class. */
	String launch(String module, String cn, long testId, String testName) throws Exception {
		String id = "M-1", em = login + "@example.org", ts = "" + System.currentTimeMillis();
		String md5 = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5")
				.digest((login + cn + id + em + "Ann" + "Lee" + "STUDENT" + ts + Properties.BB_TO_EDU_PASSWORD).getBytes("ISO-8859-1")));
		hidden.clear();
		return get(module, "bb_session_id", "1", "lg", login, "cn", cn, "id", id, "em", em, "fn", "Ann", "ln", "Lee",
				"bb_role", "STUDENT", "ts", ts, "md5", md5, "testId", "" + testId, "testName", testName);
	}

	/** A request to the module with these parameters only. */
	String get(String module, String... kv) throws Exception {
		http = new FakeHttp();
		http.sessionAttrs.putAll(session);
		for (int i = 0; i < kv.length; i += 2) {
			http.param(kv[i], kv[i + 1]);
		}
		http.pathInfo = "/" + module;
		new Server().service(http.request, http.response);
		session.clear();
		if (!http.invalidated) {
			session.putAll(http.sessionAttrs);
		}
		Object content = http.attrs.get("frame_content");
		page = content != null ? (String) content : http.out.toString();
		hidden.clear();
		Matcher m = Pattern.compile("<input type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\">").matcher(page);
		while (m.find()) {
			hidden.put(m.group(1), m.group(2).replace("&quot;", "\""));
		}
		return page;
	}

	/** Posts the hidden fields of the last page with these parameters to the module. */
	String post(String module, String... kv) throws Exception {
		Map<String, String> p = new LinkedHashMap<String, String>(hidden);
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		String[] all = new String[p.size() * 2];
		int i = 0;
		for (Map.Entry<String, String> e : p.entrySet()) {
			all[i++] = e.getKey();
			all[i++] = e.getValue();
		}
		return get(module, all);
	}

	/** Follows the redirect of the last request (to modules/&lt;module&gt;?query). */
	String follow() throws Exception {
		String r = http.redirectedTo;
		String[] parts = r.substring(r.indexOf("/modules/") + 9).split("[?&]");
		String[] kv = new String[(parts.length - 1) * 2];
		for (int i = 1; i < parts.length; i++) {
			String[] pair = parts[i].split("=", 2);
			kv[2 * i - 2] = URLDecoder.decode(pair[0], "UTF-8");
			kv[2 * i - 1] = pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "";
		}
		return get(parts[0], kv);
	}

	/** Signs in the class's proctor on the Authorize form shown last. */
	String authorize(ClassDTO c, String password) throws Exception {
		return post("quavoNo.authorize.Authorize", "actionID", "authorize", "proctorLogin", proctors.get(c.getCid()),
				"proctorPassword", password);
	}

	Student student() {
		return (Student) session.get("student");
	}
}
