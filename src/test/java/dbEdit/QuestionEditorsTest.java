/*
 * Drives the legacy question editor modules through Server.service, and the inline editor through
 * its Struts actions directly. All of this happens in one FakeHttp session launched into a fresh
 * class. Each test posts the editor's fields, checks the alert popups for incomplete input, and
 * reads the saved id from the page. It then checks the stored @-separated fields, grades the saved
 * question by posing it and adding answers, and reopens it to check the refilled form. Session
 * attributes such as fields and questionModels persist between calls, while request parameters and
 * attributes are reset for each one.
 */
package dbEdit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.qbeditor.question.MultipleChoiceQuestionType;
import com.tallezo.mapleta.qbeditor.question.SROQuestionType;
import com.tallezo.mapleta.qbeditor.struts.action.addquestion.InlineGenericAction;
import com.tallezo.mapleta.qbeditor.struts.action.addquestion.InlineGenericForm;
import com.tallezo.mapleta.qbeditor.struts.action.addquestion.InlineMultipleChoiceAction;
import com.tallezo.mapleta.qbeditor.struts.action.addquestion.InlineMultipleChoiceForm;
import com.tallezo.mapleta.qbeditor.struts.action.addquestion.SaveInlineAction;
import com.tallezo.mapleta.session.Context;

import gateway.question.Fields;
import gateway.question.Question;
import gateway.question.Version;
import gateway.response.Environment;
import gateway.response.Response;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.config.FormBeanConfig;
import org.apache.struts.config.FormPropertyConfig;
import org.junit.Before;
import org.junit.Test;

import server.FakeHttp;
import server.Server;

/**
 * The question editors as an instructor uses them: each editor writes, refuses, saves and reopens its
 * question, and the saved question poses and grades.
 */
public class QuestionEditorsTest {

	/**
	 * The FakeHttp lives as long as the test instance, so its session holds editor state across
	 * every call and execute in a test.
	 */
	private FakeHttp http = new FakeHttp();

	@Before
	public void signIn() throws Exception {
		// The class is saved, but the user "instructor" is only placed in the session Context.
		ClassDTO c = new ClassDTO();
		c.setName("editors " + System.nanoTime());
		ServiceFactory.classesService().persistClassDTO(c);
		UserDTO user = new UserDTO();
		user.setUid("instructor");
		Context context = new Context(user, http.request);
		context.setCid(c.getCid());
		Context.setContext(http.session, context);
	}

	/** A request to the module with these parameters (name, value, ...), in the same session. */
	private String call(Class<?> module, String... kv) throws Exception {
		return call(module, new HashMap<String, String[]>(), kv);
	}

	/** The same, after the fields of a posted form. */
	private String call(Class<?> module, Map<String, String[]> form, String... kv) throws Exception {
		// The parameters, request attributes and output buffer are emptied for each call. The
		// session is kept, which is what lets an editor see what earlier steps left there.
		http.params.clear();
		http.params.putAll(form);
		http.attrs.clear();
		http.out.getBuffer().setLength(0);
		for (int i = 0; i < kv.length; i += 2)
			http.param(kv[i], kv[i + 1]);
		// Server picks the module from the path info, given as the module's fully qualified class
		// name.
		http.pathInfo = "/" + module.getName();
		new Server().service(http.request, http.response);
		return http.out.toString();
	}

	private static void assertPopup(String page, String key) {
		// Only the start of the alert is checked: the opening alert(" followed by the localised
		// message.
		assertTrue(page, page.contains("alert(\"" + MessageUtils.getMessage(key)));
	}

	private static long savedId(String page) {
		// The saved question's number is read from "saved as number <b>N</b>", and the test fails
		// if the page lacks it.
		Matcher m = Pattern.compile("saved as number <b>(\\d+)</b>").matcher(page);
		assertTrue(page, m.find());
		return Long.parseLong(m.group(1));
	}

	/** Poses the stored question and grades the posted fields (ans.0.&lt;key&gt;, value, ...). */
	private static double grade(long id, String... kv) throws Exception {
		Question q = Question.getQuestion(id);
		Version v = q.getVersion();
		final Map<String, String> form = new HashMap<String, String>();
		// Hidden inputs of the posed HTML carry the question's own state into the grading form,
		// with the given answers added under the ans.0. prefix.
		Matcher m = Pattern.compile("<input[^>]*hidden[^>]*>", Pattern.CASE_INSENSITIVE).matcher(q.poseInHtml("0", null, v, new FakeHttp().request));
		while (m.find())
			form.put(attr(m.group(), "name"), attr(m.group(), "value"));
		for (int i = 0; i < kv.length; i += 2)
			form.put("ans.0." + kv[i], kv[i + 1]);
		return q.grade(Response.getResponse(new Environment() {
			public String get(String key) {
				// Fields that were never posted read as an empty string rather than null.
				String s = form.get("ans.0." + key);
				return s == null ? "" : s;
			}
		}), v);
	}

	private static String attr(String tag, String name) {
		Matcher m = Pattern.compile(name + "=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(tag);
		// A tag without the attribute gives an empty string.
		return m.find() ? m.group(1) : "";
	}

	private static String[] with(String[] a, String... b) {
		String[] r = new String[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	@Test
	public void multipleChoiceIsRefusedWhenIncompleteThenSavedReopenedAndRevised() throws Exception {
		// Choosing Multiple Choice and Next must open the editor with a radio button for choice
		// index 4.
		assertTrue(call(AddQuestion.class, "mode", "Multiple Choice", "actionID", "Next").contains("<input type=radio name=ans value=4>"));
		// This base post declares three choices and the question text; each later step appends
		// choices and answers to it with with().
		String[] post = { "actionID", "Finish", "permute", "yes", "oneSelection", "yes", "numberOfChoices", "3", "question", "Prime?" };
		// The errors come in order. With no choices the popup is MustEnterAnOption. With two
		// choices but nothing marked it is MustSpecifyCorrectResponse. With the answer "$k" it is
		// InvalidAlgorithmicAnswer.
		assertPopup(call(AddMultipleChoice.class, post), "AddMultipleChoice.Error.MustEnterAnOption");
		assertPopup(call(AddMultipleChoice.class, with(post, "0", "4", "1", "7")), "AddMultipleChoice.Error.MustSpecifyCorrectResponse");
		assertPopup(call(AddMultipleChoice.class, with(post, "0", "4", "1", "7", "answer", "$k")),
				"AddMultipleChoice.Error.InvalidAlgorithmicAnswer");

		// The empty third box is dropped, and radio ans=1 (0-based) is stored as answer=2
		// (1-based). sorted makes the comparison independent of field order.
		long id = savedId(call(AddMultipleChoice.class, with(post, "0", "4", "1", "7", "2", "", "ans", "1")));
		assertEquals("answer=2@choice.1=4@choice.2=7@", sorted(ServiceFactory.questionService().getQuestion(id).getQuestionFields()));
		// Grading value "1" picks the correct choice and scores 1.0; value "0" scores 0.0.
		assertEquals(1.0, grade(id, "value", "1"), 0);
		assertEquals(0.0, grade(id, "value", "0"), 0);

		String page = call(AddQuestion.class, "questionId", "" + id);
		// Reopening by questionId must refill the radio with the saved choice checked, along with
		// the choice values.
		assertTrue(page, page.contains("<input type=radio name=ans value=1 checked>") && page.contains("value=\"7\""));
		// Saving after reopening creates a new question with a larger id, and the old one's
		// latestRevisionId points to it. The new correct choice, 11, is value 2.
		long revision = savedId(call(AddMultipleChoice.class, with(post, "0", "4", "1", "7", "2", "11", "ans", "2")));
		assertTrue(revision > id);
		assertEquals(Long.valueOf(revision), ServiceFactory.questionService().getQuestion(id).getLatestRevisionId());
		assertEquals(1.0, grade(revision, "value", "2"), 0);
	}

	/** The answer encoding: marked choices as 1-based numbers after the algorithmic answers, empty boxes dropped. */
	@Test
	public void multipleSelectionStoresTheMarkedChoicesAndReopensThem() throws Exception {
		// The session "fields" stands in for the editor's earlier step, giving the mode and an
		// algorithm that defines $n.
		Fields f = new Fields();
		f.put("mode", "Non Permuting Multiple Selection");
		f.put("algorithm", "$n=3");
		http.sessionAttrs.put("fields", f);
		// Four boxes are posted with the second left empty, and ans.0 and ans.3 are marked. The
		// empty box is dropped, so the choices become 2, 3 and 4, and the marks become 1 and 3.
		// These are appended after the algorithmic answer, giving "$n, 1, 3".
		long id = savedId(call(AddMultipleChoice.class, "actionID", "Finish", "permute", "no", "oneSelection", "no",
				"numberOfChoices", "4", "question", "Even?", "0", "2", "1", "", "2", "3", "3", "4", "ans.0", "on", "ans.3", "on",
				"answer", "$n, "));
		assertEquals("answer=$n, 1, 3@choice.1=2@choice.2=3@choice.3=4@",
				sorted(ServiceFactory.questionService().getQuestion(id).getQuestionFields()));
		// Marking positions 0 and 2 scores 1.0, while marking 0 alone scores 0.0.
		assertEquals(1.0, grade(id, "0", "0", "2", "2"), 0);
		assertEquals(0.0, grade(id, "0", "0"), 0);
		String page = call(AddQuestion.class, "questionId", "" + id);
		// The reopened form checks boxes 0 and 2 and shows the algorithmic answer alone as "$n".
		assertTrue(page, page.contains("name=ans.0 value=0 checked") && page.contains("name=ans.2 value=2 checked")
				&& page.contains("name=\"answer\" id=\"answer\" value=\"$n\""));
	}

	/** One correct answer: a marked choice or an algorithmic answer, not both. */
	@Test
	public void multipleChoiceRefusesAMarkedChoiceWithAnAlgorithmicAnswer() throws Exception {
		Fields f = new Fields();
		f.put("algorithm", "$n=2");
		http.sessionAttrs.put("fields", f);
		// Marking choice 0 while also giving "$n" as the answer is refused as more than one
		// correct answer.
		assertPopup(call(AddMultipleChoice.class, "actionID", "Finish", "numberOfChoices", "2", "question", "Even?", "0", "2", "1", "3",
				"ans", "0", "answer", "$n"), "AddMultipleChoice.MultipleCorrectAnswer.Error.Message");
	}

	@Test
	public void numericQuestionNeedsTextAndAnswerAndKeepsItsGrading() throws Exception {
		call(AddQuestion.class, "mode", "Numeric", "actionID", "Next");
		// Question text and numeric answer are each required, and each has its own popup.
		assertPopup(call(AddNumeric.class, "actionID", "Finish", "answer.num", "9.81"), "AddNumeric.Error.MustEnterQuestionText");
		assertPopup(call(AddNumeric.class, "actionID", "Finish", "question", "g?"), "AddNumeric.Error.MustEnterNumericAnswer");
		// The save uses significant-digit tolerance with digit2 3 and err2 2, plus units, number
		// style and negative style. The test expects 9.82 m/s^2 to grade 1.0 and 10.5 m/s^2 to
		// grade 0.0, and the reopened page to keep every grading choice.
		long id = savedId(call(AddNumeric.class, "actionID", "Finish", "question", "g?", "answer.num", "9.81", "answer.units",
				"m/s^2", "grading", "toler_sigd", "digit2", "3", "err2", "2", "numStyle", "scientific", "negStyle", "paren"));
		assertEquals(1.0, grade(id, "0", "9.82", "1", "m/s^2"), 0);
		assertEquals(0.0, grade(id, "0", "10.5", "1", "m/s^2"), 0);
		String page = call(AddQuestion.class, "questionId", "" + id);
		assertTrue(page, page.contains("value=\"toler_sigd\" checked") && page.contains("name=\"err2\" size=\"6\" value=\"2\"")
				&& page.contains("value=\"m/s^2\"") && page.contains("value=\"paren\" checked"));

		// Plain Number routes to AddFormula, and the saved 2.5 accepts 5/2.
		assertTrue(call(AddQuestion.class, "mode", "Plain Number", "actionID", "Next").contains("modules/dbEdit.AddFormula"));
		assertPopup(call(AddFormula.class, "actionID", "Finish", "question", "Half of 5?"), "AddNumeric.Error.MustEnterNumericAnswer");
		id = savedId(call(AddFormula.class, "actionID", "Finish", "question", "Half of 5?", "answer", "2.5"));
		assertEquals(1.0, grade(id, "0", "5/2"), 0);
	}

	@Test
	public void numericEditorShowsTheErrorPageForTheFormAsTheBrowserPostsIt() throws Exception {
		String page = call(AddQuestion.class, "mode", "Numeric", "actionID", "Next");
		Map<String, String[]> form = new HashMap<String, String[]>();
		Matcher m = Pattern.compile("<input[^>]*name=\"[^>]*>").matcher(page);
		while (m.find()) { // every box ticked
			String name = attr(m.group(), "name"), value = attr(m.group(), "value");
			// Repeated checkbox names collect every value, so every box is ticked. For any other
			// repeated name, the last value wins.
			form.put(name, form.containsKey(name) && m.group().contains("checkbox") ? with(form.get(name), value) : new String[] {value});
		}
		// Posting that whole form with exact_sigd and an empty digit1 must end on the System Error
		// page, which names NumberFormatException.
		page = call(AddNumeric.class, form, "actionID", "Finish", "question", "g?", "answer.num", "9.81", "grading", "exact_sigd", "digit1", "");
		assertTrue(page, page.contains("<title>System Error</title>") && page.contains("NumberFormatException"));
	}

	private static ActionMapping mapping(String... forwards) {
		ActionMapping m = new ActionMapping();
		for (String name : forwards)
			m.addForwardConfig(new ActionForward(name, "/" + name, false));
		return m;
	}

	private String execute(org.apache.struts.action.Action action, ActionForm form) throws Exception {
		// Only the attributes are cleared, so a parameter set with http.param, such as "state",
		// reaches the next execute.
		http.attrs.clear();
		return action.execute(mapping("success", "success_new", "multiChoice", "accept"), form, http.request, http.response).getName();
	}

	private String saveInline(String question) throws Exception {
		FormBeanConfig config = new FormBeanConfig();
		config.setName("AddInlineForm");
		config.setType(DynaActionForm.class.getName());
		config.addFormPropertyConfig(new FormPropertyConfig("question", "java.lang.String", ""));
		// These mirror the form bean config: a question string, and an id defaulting to "0".
		config.addFormPropertyConfig(new FormPropertyConfig("id", "java.lang.String", "0"));
		DynaActionForm form = (DynaActionForm) config.createActionForm((org.apache.struts.action.ActionServlet) null);
		form.set("question", question);
		return execute(new SaveInlineAction(), form);
	}

	@Test
	public void inlineQuestionIsWrittenWithItsPartsSavedAndReopened() throws Exception {
		call(AddQuestion.class, "mode", "Inline", "actionID", "Next");
		// The Inline mode sends the browser on to the Struts inline editor instead of writing a
		// page.
		assertEquals("/qbeditor/AddInline.do", http.forwardedTo);

		InlineMultipleChoiceForm mc = new InlineMultipleChoiceForm();
		mc.setAction("submit");
		mc.setWeighting(2);
		mc.setChoices("<ol><li>red</li>\n<li></li><li>blue</li></ol>");
		mc.setSelection("Single");
		mc.setPermute("permuting");
		mc.setDisplay("vertical");
		// The submit step stays on the multiChoice page and gives the part the id sro_id_1.
		assertEquals("multiChoice", execute(new InlineMultipleChoiceAction(), mc));
		assertEquals("sro_id_1", mc.getQuestionId());
		mc = new InlineMultipleChoiceForm();
		mc.setAction("finish");
		mc.setQuestionId("sro_id_1");
		mc.setAlgorithmicAnswer("$x");
		assertEquals("multiChoice", execute(new InlineMultipleChoiceAction(), mc));
		// The validation message goes to the validationError attribute. $x fails as an algorithmic
		// answer, and then multi=2 alongside it fails as more than one correct answer.
		assertEquals(MessageUtils.getMessage("AddMultipleChoice.Error.InvalidAlgorithmicAnswer"), http.attrs.get("validationError"));
		mc.setValue("multi", "2");
		execute(new InlineMultipleChoiceAction(), mc);
		assertEquals(MessageUtils.getMessage("AddMultipleChoice.MultipleCorrectAnswer.Error.Message"), http.attrs.get("validationError"));
		mc.setAlgorithmicAnswer("");
		// fixed.2 on is the form's mark for stored fixed=1, as the stored part.1.fixed=1 and the
		// reopened state "1" show. Clearing the algorithmic answer lets the part finish with its
		// span.
		mc.setValue("fixed.2", "on");
		execute(new InlineMultipleChoiceAction(), mc);
		String red = (String) http.attrs.get("sroSpan");
		assertTrue(red, red.startsWith("<span id=\"sro_id_1\" class=\"multiCh\""));
		mc.setAction("submit"); // reopened with a third choice and left on the answers page
		mc.setWeighting(2);
		mc.setChoices("<ol><li>red</li><li>blue</li><li>green</li></ol>");
		mc.setSelection("Single");
		mc.setPermute("permuting");
		mc.setDisplay("vertical");
		assertEquals("multiChoice", execute(new InlineMultipleChoiceAction(), mc));

		InlineGenericForm numeric = new InlineGenericForm();
		numeric.setAction("finish");
		numeric.setQuestionType("numeric");
		// The numeric part's state is posted as newline-separated properties. It survives execute
		// because parameters are not cleared.
		http.param("state", "answer.num=42\nanswer.units=\ngrading=exact_value\nshowUnits=false");
		execute(new InlineGenericAction(), numeric);
		String blank = (String) http.attrs.get("sroSpan");
		assertTrue(blank, blank.startsWith("<span id=\"sro_id_2\" class=\"numeric\""));

		// Text without any part is refused with the sro error, and a span with an unknown id such
		// as sro_id_9 with the syntax error. Both refusals forward to success_new.
		assertEquals("success_new", saveInline("No response yet"));
		assertTrue(http.attrs.get("org.apache.struts.action.ERROR").toString().contains("AddInlineForm.question.sro.error"));
		assertEquals("success_new", saveInline("Gone: <span id=\"sro_id_9\" class=\"multiCh\">x Edit</span>"));
		assertTrue(http.attrs.get("org.apache.struts.action.ERROR").toString().contains("AddInlineForm.syntax.error"));
		String forward = saveInline("<p>The sky: " + red + "</p>\n<p>6*7 = " + blank + "</p>");
		assertEquals(String.valueOf(http.attrs.get("org.apache.struts.action.ERROR")), "accept", forward);
		http.pathInfo = "/" + AddInline.class.getName();
		// The AddInline page is served directly to save the accepted question and print its
		// number.
		new Server().service(http.request, http.response);
		long id = savedId(http.out.toString());
		String stored = ServiceFactory.questionService().getQuestion(id).getQuestionFields();
		// The parts are stored as part.N fields. The weighting is 2 for the choice part and 1 for
		// the numeric part.
		assertTrue(stored, stored.contains("part.1.fixed=1@") && stored.contains("part.1.answer=2@")
				&& stored.contains("part.2.mode=Numeric@") && stored.contains("weighting=2,1@"));
		// The score is weighted by part: both parts right gives 1.0, and only the numeric part
		// right gives 1/(2+1), which is 1/3.
		assertEquals(1.0, grade(id, "1.value", "1", "2.0", "42"), 1e-9);
		assertEquals(1.0 / 3, grade(id, "1.value", "0", "2.0", "42"), 1e-9);

		call(AddQuestion.class, "questionId", "" + id);
		// Reopening puts the question text back into the "question" attribute and the part models
		// into the session's questionModels, keyed by span id.
		String text = (String) http.attrs.get("question");
		assertTrue(text, text.matches("(?s)<p>The sky: <span id=\"sro_id_1\" class=\"multiCh\".*red.*blue.*Edit</span>.*"
				+ "<span id=\"sro_id_2\" class=\"numeric\".*Edit</span></p>"));
		Map<?, ?> models = (Map<?, ?>) http.sessionAttrs.get("questionModels");
		assertEquals("42", ((SROQuestionType) models.get("sro_id_2")).getState().get("answer.num"));
		assertEquals("1", ((SROQuestionType) models.get("sro_id_1")).getState().get("fixed"));
	}

	/** The part state of a multiple-choice response, read from and written to the stored fields and its form. */
	@Test
	public void multipleChoicePartStateRoundTripsAndMarksTheFixedChoice() {
		Map<String, String> part = new HashMap<String, String>();
		String[] kv = { "mode", "Multiple Selection", "choice.1", "a", "choice.2", "b", "choice.3", "c", "answer", "1,3",
				"fixed", "1", "weighting", "3", "display", "horizontal", "comment.1", "yes" };
		for (int i = 0; i < kv.length; i += 2)
			part.put("part.4." + kv[i], kv[i + 1]);
		MultipleChoiceQuestionType model = new MultipleChoiceQuestionType();
		model.setState(part);
		Map<?, ?> state = model.getState();
		for (int i = 0; i < kv.length; i += 2)
			assertEquals(kv[i], kv[i + 1], state.get(kv[i]));
		// The form built from the state marks fixed.2 for fixed=1 and keeps comment.1. It also
		// takes the weighting, and Multiple from the mode Multiple Selection.
		InlineMultipleChoiceForm form = (InlineMultipleChoiceForm) model.setActionFormState();
		assertEquals("on", form.getValue("fixed.2"));
		assertEquals("yes", form.getValue("comment.1"));
		assertNull(form.getValue("fixed.1"));
		assertEquals(3, form.getWeighting());
		assertEquals("Multiple", form.getSelection());
	}

	private static String sorted(String packed) {
		// Sorting the @-separated fields, and ending each with @, makes stored strings comparable
		// whatever order they were written in.
		String[] a = packed.split("@");
		java.util.Arrays.sort(a);
		StringBuilder sb = new StringBuilder();
		for (String s : a)
			sb.append(s).append('@');
		return sb.toString();
	}
}
