/*
 * Checks that a question saved to the database comes back by id, is posed and graded the same as
 * one built in memory, and that a save the database rejects throws instead of returning a record.
 * It also checks that the number and units help pages render through the servlet. The first test
 * uses the shared Forms helpers to post the posed page back. The second runs each page through
 * Server with a session Context set up by page().
 */
package gateway.question;

import static gateway.question.Forms.REQUEST;
import static gateway.question.Forms.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.QuestionDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.session.Context;

import java.util.Properties;

import org.junit.Test;

import server.FakeHttp;
import server.Server;

/** A question saved to and loaded from the database; the help pages of numeric questions. */
public class QuestionStoreTest {

	@Test
	public void savedQuestionIsLoadedPosedAndGraded() throws Exception {
		ClassDTO c = new ClassDTO();
		// System.nanoTime makes the class name unique, so repeated runs against the same database
		// do not collide on it.
		c.setName("question store " + System.nanoTime());
		ServiceFactory.classesService().persistClassDTO(c);
		// The class is found again by name so that c carries the id the database assigned, which
		// saveToDB needs.
		c = ServiceFactory.classesService().findClassByName(c.getName());
		Properties p = new Properties();
		// Flat key/value pairs: with $n drawn from 2, 4 or 6 and $m = 2*$n, choices 1 and 3 are
		// both even, so "1,3" is the right set.
		String[] kv = { "mode", "Multiple Selection", "question", "Which are even?", "choice.1", "$n", "choice.2", "3",
				"choice.3", "$m", "answer", "1,3", "algorithm", "$n=range(2,8,2); $m=2*$n", "hint.1", "Halve them." };
		for (int i = 0; i < kv.length; i += 2)
			p.setProperty(kv[i], kv[i + 1]);
		QuestionDTO dto = Question.saveToDB(0, p, c);
		assertTrue(dto.getId() > 0);

		Question q = Question.getQuestion(dto.getId());
		// assertSame requires getQuestion to return the very same object for a repeated id, not a
		// fresh load.
		assertSame(q, Question.getQuestion(dto.getId()));
		Version v = q.getVersion();
		// The value drawn for $n in this version is what the posed page must show as a choice
		// label.
		String n = Question.randomizeText("$n", v);
		String html = q.poseInHtml("0", null, v, true, 0, REQUEST);
		assertTrue(html, html.contains("> " + n + "<") && html.contains("Hint 1"));
		// Choices are posted by zero-based index, so the answer "1,3" is checks at 0 and 2; choice
		// 2 (index 1) alone scores 0.
		assertEquals(1.0, q.grade(post(html, "0", "ans.0.0", "0", "ans.0.2", "2"), v), 0);
		assertEquals(0.0, q.grade(post(html, "0", "ans.0.1", "1"), v), 0);

		// a question the database does not take (its name is longer than the column) is not reported as saved
		p.setProperty("name", String.format("%300s", "Even"));
		// The failing save runs in its own transaction and is always rolled back, so nothing from
		// it is left in the database.
		ServiceFactory.beginTransaction();
		try {
			Question.saveToDB(0, p, c);
			fail();
		} catch (ServiceProviderException e) {
		} finally {
			ServiceFactory.rollbackTransaction();
		}
	}

	/**
	 * Sets a Context for a fixed user on the fake session, routes the request to the module by its
	 * class name, and returns the written page.
	 */
	private static String page(FakeHttp http, Class<?> module) throws Exception {
		UserDTO user = new UserDTO();
		user.setUid("help-tester");
		Context.setContext(http.session, new Context(user, http.request));
		http.pathInfo = "/" + module.getName();
		new Server().service(http.request, http.response);
		return http.out.toString();
	}

	@Test
	public void helpPagesListTheNumberFormsAndUnits() throws Exception {
		// With parenthesised negatives and thousands separators on, the test expects the page to
		// use "(12.5)" and "1,234.5" and to show neither "-12.5" nor "1.2E5".
		String s = page(new FakeHttp().param("negStyle", "paren").param("thousands", "true"), NumberHelp.class);
		assertTrue(s, s.contains("(12.5)") && s.contains("1,234.5") && !s.contains("-12.5") && !s.contains("1.2E5"));
		// The units table is stored under a key for 60000 before the units page reads it through
		// the key parameter.
		String key = Server.persist(new String[][] { { "furlong", "201.168 m", "a furlong" } }, 60000);
		s = page(new FakeHttp().param("key", key), UnitsHelp.class);
		assertTrue(s, s.contains("201.168 m") && !s.contains("<td>kg</td>"));
		// Without appendUnits the page lists only the stored table, so "kg" is absent. With it,
		// the built-in units such as kg are listed too.
		s = page(new FakeHttp().param("key", key).param("appendUnits", "true"), UnitsHelp.class);
		assertTrue(s, s.contains("furlong") && s.contains("<td>kg</td>"));
	}
}
