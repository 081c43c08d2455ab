package gateway.question;

import static org.junit.Assert.assertTrue;

import gateway.response.Environment;
import gateway.response.Response;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/** Builds questions from their fields and posts answers into their posed fields, as the browser and Gateway do. */
class Forms {

	static final HttpServletRequest REQUEST = new server.FakeHttp().request;

	/** The question of these fields (key, value, ...), loaded as Question.getQuestion and load do, initialized. */
	static Question question(String... kv) throws Exception {
		Properties p = new Properties();
		for (int i = 0; i < kv.length; i += 2)
			p.setProperty(kv[i], kv[i + 1]);
		Question q = Question.constructQuestion(p);
		q.initialize();
		assertTrue(q.getIncompleteMsg(), q.isQuestionOK());
		return q;
	}

	private static String attr(String tag, String name) {
		Matcher m = Pattern.compile(name + "=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(tag);
		return m.find() ? m.group(1).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&") : "";
	}

	/** What the page posts as it stands: hidden and text fields, ticked boxes. */
	static Map<String, String> form(String html) {
		Map<String, String> form = new HashMap<String, String>();
		Matcher m = Pattern.compile("<input[^>]*>", Pattern.CASE_INSENSITIVE).matcher(html);
		while (m.find())
			if (m.group().matches("(?is).*type=\"?(hidden|text)\\b.*|.* checked\\b.*"))
				form.put(attr(m.group(), "name"), attr(m.group(), "value"));
		return form;
	}

	/** The response that the page posts for question id with these fields (name, value, ...) filled in. */
	static Response post(String html, String id, String... kv) {
		final Map<String, String> form = form(html);
		for (int i = 0; i < kv.length; i += 2) {
			assertTrue(kv[i] + " is not in " + html, html.contains("\"" + kv[i] + "\""));
			form.put(kv[i], kv[i + 1]);
		}
		final String prefix = "ans." + id + ".";
		return Response.getResponse(new Environment() {
			public String get(String key) {
				String v = form.get(prefix + key);
				return v == null ? "" : v;
			}
		});
	}

	/** Poses q for v and grades the response of these fields. */
	static double grade(Question q, Version v, String... kv) {
		return q.grade(post(q.poseInHtml("0", null, v, REQUEST), "0", kv), v);
	}
}
