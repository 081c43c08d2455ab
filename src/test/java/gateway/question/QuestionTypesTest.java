/*
 * Poses each question type for one drawn version, posts answers into its fields, and checks the
 * grade, the format errors and the feedback HTML. Questions come from Forms.question, built from
 * flat key/value pairs. Forms.grade and Forms.post fill the fields of a posed page. Each test gets
 * the version once and reuses it, so posing, grading and feedback all see the same drawn values.
 */
package gateway.question;

import static gateway.question.Forms.REQUEST;
import static gateway.question.Forms.grade;
import static gateway.question.Forms.post;
import static gateway.question.Forms.question;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gateway.Assignment;
import gateway.response.Response;

import org.junit.Test;

/** Each question type posed for a version, answered in its fields, graded and commented. */
public class QuestionTypesTest {

	/**
	 * One feedback policy shared by every commentOnResponseInHtml call here; the tests expect the
	 * comments, the right answer and the grade icon to appear under it.
	 */
	private static final Assignment.FeedbackPolicy ALWAYS = new Assignment.FeedbackPolicy(true, Assignment.FeedbackPolicy.ALWAYS,
			Assignment.FeedbackPolicy.ALWAYS, Assignment.FeedbackPolicy.FINAL_GRADE_SHOWN);

	@Test
	public void multipleChoiceKeepsFixedChoicesAndGradesTheAlgorithmicAnswer() throws Exception {
		// With $c = 1+1 the answer is choice 2. "fixed" is 2 and the test expects "three" to be
		// posed after both "one" and "two".
		Question q = question("mode", "Multiple Choice", "question", "Pick $c", "algorithm", "$c=1+1", "choice.1", "one",
				"choice.2", "two", "choice.3", "three", "answer", "$c", "fixed", "2", "comment.1", "too small");
		Version v = q.getVersion();
		String html = q.poseInHtml("0", null, v, REQUEST);
		assertTrue(html, html.contains("Pick 2") && html.indexOf("three") > html.indexOf("one") && html.indexOf("three") > html.indexOf("two"));
		assertEquals(3, q.getSize());
		// Choices are posted by zero-based index, so value "1" picks choice 2 ("two") for full
		// credit.
		assertEquals(1.0, grade(q, v, "ans.0.value", "1"), 0);
		Response wrong = post(html, "0", "ans.0.value", "0");
		assertEquals(0.0, q.grade(wrong, v), 0);
		String fb = q.commentOnResponseInHtml(wrong, 0, v, ALWAYS);
		// The feedback for a wrong pick must carry comment.1, the right choice's text and the
		// incorrect icon.
		assertTrue(fb, fb.contains("too small") && fb.contains("two") && fb.contains("incorrect.gif"));
	}

	@Test
	public void multipleSelectionNeedsExactlyTheAnswerSet() throws Exception {
		// The answer "1,$d" with $d=3 means choices 1 and 3. "Non Permuting" is expected to keep
		// the order a, b, c on the page.
		Question q = question("mode", "Non Permuting Multiple Selection", "question", "Pick", "algorithm", "$d=3",
				"choice.1", "a", "choice.2", "b", "choice.3", "c", "answer", "1,$d");
		Version v = q.getVersion();
		assertTrue(q.poseInHtml("0", null, v, REQUEST).matches("(?s).*>\\s*a<.*>\\s*b<.*>\\s*c<.*"));
		// Indices 0 and 2 are choices 1 and 3. A subset (0 alone) or a superset (0, 1, 2) both
		// score 0, so only the exact set earns credit.
		assertEquals(1.0, grade(q, v, "ans.0.0", "0", "ans.0.2", "2"), 0);
		assertEquals(0.0, grade(q, v, "ans.0.0", "0"), 0);
		assertEquals(0.0, grade(q, v, "ans.0.0", "0", "ans.0.1", "1", "ans.0.2", "2"), 0);
	}

	@Test
	public void formulaTypesAcceptEquivalentFormsOnly() throws Exception {
		// Each row is mode, answer, an equivalent response that must score 1, and a response that
		// must score 0. With $a=3 the first answer is 3x^2, which x*3x equals.
		String[][] cases = { { "Formula", "$a*x^2", "x*3x", "3x" }, { "Restricted Formula", "6x", "6x", "2*3x" },
				{ "Equation", "y=2x+1", "2y-4x=2", "y=2x" }, { "Equation", "2H2 + O2 -> 2H2O", "O2 + 2H2 -> 2H2O", "H2 + O2 -> H2O2" },
				{ "Formula Mod C", "x^3/3", "x^3/3+7", "x^3" }, { "Formula List", "x, x^2", "x^2, x", "x, x" },
				{ "Ntuple", "(1, 2x)", "(1, x+x)", "(2x, 1)" }, { "Multi Ntuple", "(1,2),(3,4)", "(3,4),(1,2)", "(1,2)" },
				{ "Plain Number", "2.5", "5/2", "2.4" }, { "Dimensioned Number", "9.81 m/s^2", "981 cm/s^2", "9.81 m/s" },
				{ "Palette", "sin(x)", "sin(x)", "cos(x)" } };
		for (String[] c : cases) {
			Question q = question("mode", c[0], "question", "Q", "answer", c[1], "algorithm", "$a=3");
			Version v = q.getVersion();
			// The mode and the response go into the failure message, so a failing row can be told
			// apart.
			assertEquals(c[0] + " " + c[2], 1.0, grade(q, v, "ans.0.0", c[2]), 0);
			assertEquals(c[0] + " " + c[3], 0.0, grade(q, v, "ans.0.0", c[3]), 0);
		}
		// Answer and answer.1 are both accepted, so "x-1" scores 1 though the first answer is x+1.
		Question q = question("mode", "Multi Formula", "question", "Q", "answer", "x+1", "answer.1", "x-1");
		assertEquals(1.0, grade(q, q.getVersion(), "ans.0.0", "x-1"), 0);
		// A malformed formula must give a non-null format error instead of just a grade of zero.
		assertNotNull(q.getFormatErrors(post(q.poseInHtml("0", null, q.getVersion(), REQUEST), "0", "ans.0.0", "x+*"), q.getVersion()));
		// "x<1" is posted so that the feedback's echo of the response can be checked for escaping
		// ("&lt;").
		String fb = q.commentOnResponseInHtml(post(q.poseInHtml("0", null, q.getVersion(), REQUEST), "0", "ans.0.0", "x<1"), 0,
				q.getVersion(), ALWAYS);
		assertTrue(fb, fb.contains("x&lt;1"));
	}

	@Test
	public void mapleQuestionIsGradedByTheComputerAlgebraProcess() throws Exception {
		// With $a=2 the answer is 2(x+1)^2, whose expansion 2x^2+4x+2 must score 1 and 2x^2+2 must
		// score 0.
		Question q = question("mode", "Maple", "question", "Expand", "answer", "$a*(x+1)^2", "algorithm", "$a=2");
		Version v = q.getVersion();
		assertEquals(1.0, grade(q, v, "ans.0.0", "2x^2+4x+2"), 0);
		assertEquals(0.0, grade(q, v, "ans.0.0", "2x^2+2"), 0);
	}

	@Test
	public void severalFieldsAreGradedByShareOrAllTogether() throws Exception {
		// Answers 4 and 8 with $a=4. One field right out of two gives 0.5, so each field earns its
		// share.
		Question q = question("mode", "Multipart Formula", "question", "Q", "answer.1", "$a", "answer.2", "2*$a", "algorithm", "$a=4");
		Version v = q.getVersion();
		assertEquals(0.5, grade(q, v, "ans.0.0", "4", "ans.0.1", "9"), 0);
		// A 2x2 matrix answer is given row by row. Its last entry is $a=4, and one wrong entry out
		// of four scores 0, so a matrix is all or nothing.
		q = question("mode", "Matrix", "question", "Q", "rows", "2", "cols", "2", "answer", "1, 2, 3, $a", "algorithm", "$a=4");
		v = q.getVersion();
		assertEquals(1.0, grade(q, v, "ans.0.0", "1", "ans.0.1", "2", "ans.0.2", "3", "ans.0.3", "4"), 0);
		assertEquals(0.0, grade(q, v, "ans.0.0", "1", "ans.0.1", "2", "ans.0.2", "3", "ans.0.3", "5"), 0);
	}

	@Test
	public void textTypes() throws Exception {
		// The test expects case and extra spaces to be ignored, so " new york " matches "New
		// York", while "York" alone scores 0.
		Question q = question("mode", "Short Phrase", "question", "Q", "answer", "New  York", "answer.1", "NYC");
		assertEquals(1.0, grade(q, q.getVersion(), "ans.0.value", " new york "), 0);
		assertEquals(0.0, grade(q, q.getVersion(), "ans.0.value", "York"), 0);
		// One keyword of the two ("energy", matched regardless of case) gives 0.5.
		q = question("mode", "Key Words", "question", "Q", "answer", "mass, energy");
		assertEquals(0.5, grade(q, q.getVersion(), "ans.0.value", "Energy is conserved"), 0);
		// Each numbered blank <n> is filled by answer.n. "Blue" right and "red" wrong give half
		// credit, case ignored.
		q = question("mode", "Complete Sentence", "question", "The sky is <1> and grass is <2>.", "answer.1", "blue", "answer.2", "green");
		assertEquals(0.5, grade(q, q.getVersion(), "ans.0.0", "Blue", "ans.0.1", "red"), 0);
		q = question("mode", "Matching", "question", "Q", "term.1", "H", "def.1", "hydrogen", "term.2", "O", "def.2", "oxygen");
		// Field ans.0.k takes the index of the definition matched to term k+1, so 0,1 is right and
		// the swapped 1,0 scores 0.
		assertEquals(1.0, grade(q, q.getVersion(), "ans.0.0", "0", "ans.0.1", "1"), 0);
		assertEquals(0.0, grade(q, q.getVersion(), "ans.0.0", "1", "ans.0.1", "0"), 0);
		// Each listed answer has its own credit, so "france" (case ignored) earns answer.2's 0.5.
		q = question("mode", "List", "question", "Q", "answer.1", "Paris", "credit.1", "1", "answer.2", "France", "credit.2", "0.5");
		assertEquals(0.5, grade(q, q.getVersion(), "ans.0.value", "france"), 0);
		// With $a=30 the answer is 10,10,20,30. The test expects the click 15,25 to score 1 and
		// 15,35 to score 0.
		q = question("mode", "Clickable Image", "question", "Q", "image", "map.png", "answer", "10,10,20,$a", "algorithm", "$a=30");
		assertEquals(1.0, grade(q, q.getVersion(), "ans.0.value", "15,25"), 0);
		assertEquals(0.0, grade(q, q.getVersion(), "ans.0.value", "15,35"), 0);
		// An Applet carries its own markup in "object" and is graded on the single posted value.
		q = question("mode", "Applet", "question", "Q", "object", "<div id='{ID}'></div>", "answer", "42");
		assertEquals(1.0, grade(q, q.getVersion(), "ans.0.value", "42"), 0);
	}

	@Test
	public void numericUnitsToleranceAndSignificantDigits() throws Exception {
		// The answer is 1500 m with an absolute tolerance of 10 m.
		Question q = question("mode", "Numeric", "question", "How far?", "answer.num", "$d", "answer.units", "m", "algorithm",
				"$d=1500", "grading", "toler_abs", "err", "10");
		Version v = q.getVersion();
		// 1.505 km is 1505 m, within 10 m. 1.52 km is 1520 m, 20 m off. 1505 s has the wrong
		// dimension.
		assertEquals(1.0, grade(q, v, "ans.0.0", "1.505", "ans.0.1", "km"), 0);
		assertEquals(0.0, grade(q, v, "ans.0.0", "1.52", "ans.0.1", "km"), 0);
		assertEquals(0.0, grade(q, v, "ans.0.0", "1505", "ans.0.1", "s"), 0);
		// 9.8067 to 3 significant digits is 9.81, which must be written with exactly that many
		// digits in the "arithmetic" style.
		q = question("mode", "Numeric", "question", "g?", "answer.num", "9.8067", "answer.units", "m/s^2", "grading", "exact_sigd",
				"digit", "3", "numStyle", "arithmetic");
		v = q.getVersion();
		assertEquals(1.0, grade(q, v, "ans.0.0", "9.81", "ans.0.1", "m/s^2"), 0);
		Response fewDigits = post(q.poseInHtml("0", null, v, REQUEST), "0", "ans.0.0", "9.8", "ans.0.1", "m/s^2");
		// "9.8" has only 2 significant digits: it scores 0, and the format error says why.
		assertEquals(0.0, q.grade(fewDigits, v), 0);
		assertTrue(q.getFormatErrors(fewDigits, v).contains("significant digits"));
		// Under the arithmetic style neither a decimal comma nor scientific notation is accepted,
		// even for the same value.
		assertEquals(0.0, grade(q, v, "ans.0.0", "9,81", "ans.0.1", "m/s^2"), 0);
		assertEquals(0.0, grade(q, v, "ans.0.0", "9.81e0", "ans.0.1", "m/s^2"), 0);
		// Posting no fields at all must give exactly this message.
		assertEquals("The number is empty.", q.getFormatErrors(post(q.poseInHtml("0", null, v, REQUEST), "0"), v));
		// With 3 significant digits and an error of 1, 800 accepts 801 but not 805.
		q = question("mode", "Numeric", "question", "d?", "answer.num", "800", "answer.units", "m", "grading", "toler_sigd",
				"digit", "3", "err", "1");
		assertEquals(1.0, grade(q, q.getVersion(), "ans.0.0", "801", "ans.0.1", "m"), 0);
		assertEquals(0.0, grade(q, q.getVersion(), "ans.0.0", "805", "ans.0.1", "m"), 0);
		// temperatures are compared in kelvin, but digits and number style are those the student wrote
		q = question("mode", "Numeric", "question", "T?", "answer.num", "77.0", "answer.units", "degF", "grading", "exact_sigd",
				"digit", "3");
		assertEquals(1.0, grade(q, q.getVersion(), "ans.0.0", "77.0", "ans.0.1", "degF"), 0);
		q = question("mode", "Numeric", "question", "T?", "answer.num", "100", "answer.units", "degC", "grading", "exact_value",
				"numStyle", "thousands");
		assertEquals(1.0, grade(q, q.getVersion(), "ans.0.0", "100", "ans.0.1", "degC"), 0);
	}

	@Test
	public void hiddenNumericPartKeepsItsAnswer() throws Exception {
		// Units are hidden and empty, so only the number field ans.0.0 is posed.
		NumericQuestion q = (NumericQuestion) question("mode", "Numeric", "question", "Q", "answer.num", "5", "answer.units", "",
				"grading", "exact_value", "showUnits", "false");
		Version v = q.getVersion();
		Response r = post(q.poseInHtml("0", null, v, REQUEST), "0", "ans.0.0", "5");
		// The hidden form is posted back with no answer fields added, yet grades 1. The answer 5
		// must therefore be carried in the markup hideInlineHtml writes.
		Response kept = post(q.hideInlineHtml("0", r, v, REQUEST), "0");
		assertEquals(1.0, q.grade(kept, v), 0);
	}

	@Test
	public void essayIsKeptForTheInstructor() throws Exception {
		// The algorithm sets $t to a string, so the question text becomes "Discuss entropy.".
		Question q = question("mode", "Essay", "question", "Discuss $t.", "algorithm", "$t=\"entropy\"", "comment", "See ch. 3");
		Version v = q.getVersion();
		Response r = post(q.poseInHtml("0", null, v, REQUEST), "0", "ans.0.value", "It grows.");
		// An essay is left for a person to grade: it scores 0 automatically and reports no format
		// error.
		assertTrue(q.isHumanGradable());
		assertEquals(0.0, q.grade(r, v), 0);
		assertNull(q.getFormatErrors(r, v));
		String fb = q.commentOnResponseInHtml(r, 0, v, ALWAYS);
		// The feedback shows the posed text, the student's answer and the instructor comment
		// together.
		assertTrue(fb, fb.contains("Discuss entropy.") && fb.contains("It grows.") && fb.contains("See ch. 3"));
		r = post(q.poseInHtml("0", null, v, REQUEST), "0", "ans.0.value", "S1 < S2 & <i>never</i> less");
		fb = q.commentOnResponseInHtml(r, 0, v, ALWAYS);
		// Markup in an essay answer must come back escaped in the feedback, not rendered.
		assertTrue(fb, fb.contains("S1 &lt; S2 &amp; &lt;i&gt;never&lt;/i&gt; less"));
		// The same escaping must hold when an essay is a part of an Inline question.
		q = question("mode", "Inline", "question", "Discuss: <1>", "part.1.mode", "Essay");
		r = post(q.poseInHtml("0", null, q.getVersion(), REQUEST), "0", "ans.0.1.value", "S1 < S2");
		fb = q.commentOnResponseInHtml(r, 0, q.getVersion(), ALWAYS);
		assertTrue(fb, fb.contains("S1 &lt; S2") && !fb.contains("S1 < S2"));
	}

	@Test
	public void inlinePartsShareOneVersionAndAreWeighted() throws Exception {
		// Parts are weighted 3 and 1. $a+1 in the text is substituted, not evaluated, so the page
		// shows "4+1". Part 2 is a multiple choice whose right answer is choice 2 (y).
		Question q = question("mode", "Inline", "question", "Pick <2> then $a+1 = <1>", "algorithm", "$a=4", "weighting", "3,1",
				"part.1.mode", "Numeric", "part.1.answer.num", "$a+1", "part.1.answer.units", "", "part.1.grading", "exact_value",
				"part.1.showUnits", "false", "part.2.choice.1", "x", "part.2.choice.2", "y", "part.2.answer", "2",
				"part.2.mode", "Multiple Choice", "part.2.name", "sro_id_2");
		Version v = q.getVersion();
		String html = q.poseInHtml("0", null, v, REQUEST);
		assertTrue(html, html.contains("then 4+1 = "));
		// Part fields sit under ans.0.<part>. Part 1 answered 5 and part 2 answered value 1
		// (choice 2) gives full credit.
		assertEquals(1.0, q.grade(post(html, "0", "ans.0.1.0", "5", "ans.0.2.value", "1"), v), 1e-9);
		Response r = post(html, "0", "ans.0.1.0", "5", "ans.0.2.value", "0");
		// Only part 2 is wrong, so the grade is the weight of part 1: 3 / (3+1) = 0.75.
		assertEquals(0.75, q.grade(r, v), 1e-9);
		String fb = q.commentOnResponseInHtml(r, 0.75, v, ALWAYS);
		// The feedback underlines the chosen "x" and shows the right "y" in italics within
		// parentheses.
		assertTrue(fb, fb.contains("<u>x</u> <i>(y)</i>"));
	}

	@Test
	public void adaptiveInlineShowsTheNextSectionOnceTheFirstIsRight() throws Exception {
		// The hr with class dynamic_section splits the text into sections. The test expects only
		// the first to be posed at first.
		Question q = question("mode", "Adaptive Inline", "question", "First <1><hr class=\"dynamic_section\">Then <2>",
				"part.1.mode", "Formula", "part.1.answer", "x", "part.2.mode", "Short Phrase", "part.2.answer", "ok");
		Version v = q.getVersion();
		String html = q.poseInHtml("0", null, v, REQUEST);
		assertFalse(html, html.contains("Then"));
		Response r = post(html, "0", "ans.0.1.0", "x");
		// Posed again with a response that answers part 1 right, the page shows the next section
		// and makes the answered field readonly.
		html = q.poseInHtml("0", r, v, REQUEST);
		assertTrue(html, html.contains("Then") && html.contains("readonly"));
		// Full marks although only part 2's field is set here, and "OK" matches "ok" regardless of
		// case.
		assertEquals(1.0, q.grade(post(html, "0", "ans.0.2.value", "OK"), v), 0);
	}

	@Test
	public void adaptiveMultipartWaitsForEachPart() throws Exception {
		// Two parts with their own text; P2 must not be posed before part 1 is answered.
		Question q = question("mode", "Adaptive", "question", "Two parts", "part.1.mode", "Formula", "part.1.question", "P1",
				"part.1.answer", "2x", "part.2.mode", "Short Phrase", "part.2.question", "P2", "part.2.answer", "yes");
		Version v = q.getVersion();
		assertFalse(q.poseInHtml("0", null, v, REQUEST).contains("P2"));
		Response r = post(q.poseInHtml("0", null, v, REQUEST), "0", "ans.0.1.0", "x+x");
		String html = q.poseInHtml("0", r, v, REQUEST);
		assertTrue(html.contains("P2"));
		// With only part 1 right the grade is already 0.5, one share of two.
		assertEquals(0.5, q.grade(r, v), 0);
		assertEquals(1.0, q.grade(post(html, "0", "ans.0.2.value", "yes"), v), 0);
	}

	@Test
	public void incompleteQuestionsSayWhatIsMissing() throws Exception {
		// Question.getQuestion with a mode name gives an empty question that init fills one key
		// path at a time.
		Question q = Question.getQuestion("Inline");
		q.init(new String[] { "question" }, "a <1> b <2>");
		q.init(new String[] { "part", "1", "mode" }, "Formula");
		q.init(new String[] { "part", "1", "answer" }, "x+");
		// Incomplete because <2> has no part and part 1's answer "x+" is malformed. The message
		// must mention both.
		assertFalse(q.isComplete());
		assertFalse(q.isComplete(q.getVersion()));
		assertTrue(q.getIncompleteMsg(), q.getIncompleteMsg().contains("2") && q.getIncompleteMsg().contains("x+"));
		// A multiple choice with only its text and no choices or answer is incomplete too.
		q = Question.getQuestion("Multiple Choice");
		q.init(new String[] { "question" }, "Q");
		assertFalse(q.isComplete());
	}
}
