package com.tallezo.mapleta.utilities.struts;

import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.session.Context;

import gateway.Assignment;
import gateway.ClassConf;
import gateway.question.Question;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.config.impl.ModuleConfigImpl;

/**
 * The requests of one launched user's session, sent to a Struts action as the ActionServlet sends
 * them: form reset, filled from the parameters, validated when the mapping says so, then execute.
 */
public class FakeStruts {
	public final Map<String, String> params = new HashMap<String, String>();
	public final Map<String, Object> attrs = new HashMap<String, Object>();
	public final Map<String, Object> sessionAttrs = new HashMap<String, Object>();
	public String uri = "/ta/page.do";

	public final HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { HttpSession.class }, (p, m, a) -> {
		switch (m.getName()) {
		case "getAttribute": return sessionAttrs.get(a[0]);
		case "setAttribute": sessionAttrs.put((String) a[0], a[1]); return null;
		case "removeAttribute": sessionAttrs.remove(a[0]); return null;
		}
		return null;
	});

	public final HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> {
		switch (m.getName()) {
		case "getParameter": return params.get(a[0]);
		case "getAttribute": return attrs.get(a[0]);
		case "setAttribute": attrs.put((String) a[0], a[1]); return null;
		case "removeAttribute": attrs.remove(a[0]); return null;
		case "getSession": return session;
		case "getRequestURI": return uri;
		}
		return null;
	});

	/** The session that a launch of the user into the class made. */
	public FakeStruts(UserDTO user, long cid) {
		Context c = new Context(user, request);
		c.setCid(cid);
		Context.setContext(session, c);
	}

	/** A mapping as struts-config.xml writes it; each forward goes to a path of its own name. */
	public static ActionMapping mapping(String name, boolean validate, String parameter, String input, String... forwards) {
		ActionMapping m = new ActionMapping();
		m.setModuleConfig(new ModuleConfigImpl(""));
		m.setName(name);
		m.setValidate(validate);
		m.setParameter(parameter);
		m.setInput(input);
		for (String f : forwards) {
			m.addForwardConfig(new ActionForward(f, f, false));
		}
		return m;
	}

	/** One request with these parameter names and values; the request attributes start empty. */
	public ActionForward run(Action action, ActionMapping m, ActionForm form, String... nameValues) throws Exception {
		Map<String, String> values = new HashMap<String, String>();
		for (int i = 0; i < nameValues.length; i += 2) {
			values.put(nameValues[i], nameValues[i + 1]);
		}
		return run(action, m, form, values);
	}

	public ActionForward run(Action action, ActionMapping m, ActionForm form, Map<String, String> values) throws Exception {
		params.clear();
		params.putAll(values);
		attrs.clear();
		form.reset(m, request);
		BeanUtils.populate(form, params);
		if (m.getValidate()) {
			form.validate(m, request);
		}
		return action.execute(m, form, request, null);
	}

	public static UserDTO user(String uid, String givenName, String sn) throws Exception {
		UserDTO u = new UserDTO();
		u.setUid(uid);
		u.setGivenName(givenName);
		u.setSn(sn);
		return ServiceFactory.profileService().createProfile(u);
	}

	/** A class saved as the class editor saves it, with its instructor enrolled. */
	public static ClassDTO klass(UserDTO instructor) throws Exception {
		ClassDTO c = new ClassDTO();
		c.setName("class " + System.nanoTime());
		c.setInstructorId(instructor.getId());
		ServiceFactory.classesService().persistClassDefinition(new ClassConf(c), true);
		return c;
	}

	/** A question of the class: multiple choice, or an essay (graded by the instructor). */
	public static long question(ClassDTO c, boolean essay) throws Exception {
		return Question.saveToDB(0, props(essay ? "mode=Essay\nname=E\nquestion=Why?"
				: "mode=Non Permuting Multiple Choice\nname=C\nquestion=Pick\nchoice.1=a\nchoice.2=b\nanswer=1"), c).getId();
	}

	/** An assignment imported from its properties and saved with its content, as the class holds it. */
	public static Assignment assignment(ClassDTO c, String properties) throws Exception {
		Assignment a = Assignment.loadFrom(c, new AssignmentDTO(), props("passingScore=-1\ntimeLimit=-1\nquPerPage=1\n"
				+ "showComment=0\nshowAnswer=0\npreAuthorized=false\nscrambled=false\nemailNotified=false\n" + properties));
		a.makePersistentWithContent();
		return SystemConf.getClassConf(c).getAssignmentByAssignmentClassId(a.getAssignmentClassId());
	}

	private static Properties props(String text) throws Exception {
		Properties p = new Properties();
		p.load(new StringReader(text));
		return p;
	}
}
