/*
 * Exercises JavaCGI's template engine through a Page module built over FakeHttp. Each render
 * writes a template to a temporary file and passes it to manage, which expands print,
 * if/elif/else/fi, comment, include and hidden instructions from the page's CGIProperties.
 * CGIProperties itself is tested for how it merges request attributes, parameters and hidden
 * values. run is tested for handing hidden values to a callee module.
 */
package server.cgi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import server.FakeHttp;

/**
 * The template instructions of CGI.manage and the values of CGIProperties.
 */
public class TemplateTest {

	/**
	 * Callee for run: init records the testName it receives, then hides a different testName on
	 * itself.
	 */
	public static class Page extends JavaCGI {
		static String seen;

		public void init() {
			seen = cgi.getProperty("testName");
			hide("testName", "callee");
		}

		public void run() {
		}
	}

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private FakeHttp http = new FakeHttp();
	private Page page;

	/**
	 * Tests add request parameters before this call, because the CGIProperties is built here over
	 * the fake request.
	 */
	private Page page() {
		page = new Page();
		page.cgi = new CGIProperties(page, http.request, http.response);
		return page;
	}

	private File file(String text) throws IOException {
		File f = dir.newFile();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/**
	 * The TemporaryFolder rule deletes the written files after each test.
	 */
	private String render(String template) throws IOException {
		return page.manage(file(template)).toString();
	}

	@Test
	public void printsAndChoosesBranches() throws IOException {
		http.param("name", "Ann").param("mode", "exam").param("flag", "false");
		page();
		// A hidden value still prints, as the "Ann" below shows, while a missing name prints
		// nothing.
		page.hide("name");
		assertEquals("Ann|exam|", render("<!--print name-->|<!--print mode-->|<!--print missing-->"));
		// Quoted and unquoted operands compare alike: mode is exam, so the elif wins.
		assertEquals("B", render("<!--if mode == quiz-->A<!--elif mode == \"exam\"-->B<!--else-->C<!--fi-->"));
		// The string "false" counts as false, and !name is false because name has a value, so the
		// else branch is taken.
		assertEquals("C", render("<!--if flag-->A<!--elif !name-->B<!--else-->C<!--fi-->"));
		// One comment may hold several instructions on separate lines; here both nested conditions
		// hold, giving x, then y outside.
		assertEquals("xy", render("<!--if mode != quiz\nif !flag-->x<!--else-->z<!--fi\nfi-->y"));
		// A skipped branch drops its text and nested instructions but keeps its three line breaks.
		assertEquals("\n\n\n", render("<!--if missing-->\n<!--if name-->in<!--fi-->\n<!--% not shown -->\n<!--fi-->"));
		// A <!--% --> comment outside a skipped branch is written out as an ordinary HTML comment.
		assertEquals("<!-- note -->", render("<!--% note -->"));
	}

	@Test
	public void writesHiddenValuesAndIncludes() throws IOException {
		page();
		page.hide("q", "say \"hi\"");
		page.popup("Saved");
		page.cgi.put("inner", "deep");
		// Registers a file under the key _part, which includefrom renders with the same
		// properties. printmessagejsp fills the message from the values of q and inner, escaping
		// the quotes.
		page.includeFromKey("_part", file("[<!--print inner--><!--printmessagejsp Gateway.Error.NoSuchTest, q, inner-->]"));
		// <!--hidden--> writes one hidden input per hidden value, with quotes escaped.
		String html = render("<!--includefrom _part--><!--hidden-->");
		assertTrue(html, html.startsWith("[deepThere is no assignment say &quot;hi&quot; in the class deep.]"
				+ "<input type=\"hidden\" name=\"q\" value=\"say &quot;hi&quot;\">"));
		assertTrue(html, html.contains("alert(\"Saved\");"));
	}

	@Test
	public void printsRequestValuesAsText() throws IOException {
		http.param("name", "<b>Ann</b><!--print code-->");
		page();
		page.cgi.put("code", "<i>x</i>");
		// Values put by code print as they are, while request parameters print escaped and any
		// instruction inside one is not run.
		assertEquals("<i>x</i>|&lt;b&gt;Ann&lt;/b&gt;&lt;!--print code--&gt;", render("<!--print code-->|<!--print name-->"));
	}

	@Test
	public void reportsErrors() throws IOException {
		page();
		assertTrue(render("a\nb<!--shout x-->").contains("Error in line 2: Unknown template instruction: shout"));
		assertTrue(render("<!--fi-->").contains("fi was called without if."));
		assertTrue(render("<!--includefrom nothing-->").contains("<h1>Error</h1>"));
	}

	@Test
	public void readsAttributesOverParametersAndHiddenValues() {
		// noLoad has an empty value, and n a value that is not a number.
		http.param("question", "raw").param("choice", "a", "b").param("noLoad", "").param("n", "x7");
		http.attrs.put("question", "converted");
		http.attrs.put("javax.servlet.x", "no");
		http.attrs.put("org.eclipse.jetty.server.newSessionId", "no");
		http.attrs.put("button_commands", new Object());
		CGIProperties cgi = page().cgi;
		// A request attribute wins over a parameter of the same name.
		assertEquals("converted", cgi.getProperty("question"));
		assertEquals("a", cgi.getProperty("choice"));
		// A parameter with several values is stored as a Vector, and getProperty gives its first
		// value.
		assertTrue(cgi.get("choice") instanceof Vector);
		assertTrue(cgi.containsKey("noLoad"));
		// Attributes with the servlet or Jetty prefixes, and button_commands, are not copied in.
		assertFalse(cgi.containsKey("javax.servlet.x") || cgi.containsKey("org.eclipse.jetty.server.newSessionId")
				|| cgi.containsKey("button_commands"));
		// "x7" is not a number, so the default 3 comes back.
		assertEquals(3, cgi.getIntProperty("n", 3));
		// Hiding moves the value out of the visible keys, yet getProperty still finds it.
		page.hide("question");
		assertFalse(cgi.containsKey("question"));
		assertEquals("converted", cgi.getProperty("question"));
		cgi.put("count", 5);
		// put stores the number as the string "5", and put with null removes the key.
		assertEquals("5", cgi.get("count"));
		cgi.put("count", null);
		assertFalse(cgi.containsKey("count"));
	}

	@Test
	public void runHandsHiddenValuesToTheCallee() {
		page();
		page.hide("testName", "T1");
		page.hide("testId", "7");
		page.cgi.put("testId", "8");
		// The callee sees the caller's hidden testName. Afterwards the caller keeps its own put
		// testId and its hidden testName, untouched by the callee's hide.
		page.run(Page.class);
		assertEquals("T1", Page.seen);
		assertEquals("8", page.cgi.getProperty("testId"));
		assertEquals("T1", page.getHiddenProperty("testName"));
		assertEquals("T1", page.cgi.getProperty("testName"));
	}
}
