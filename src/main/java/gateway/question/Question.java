/*
 * Builds, configures, randomizes, renders and stores assessment questions, with concrete question
 * types extending the abstract class. A question is created from a mode string by the getQuestion
 * factory. It is then filled either tag by tag through init, or from a stored QuestionDTO through
 * load, which replays the DTO's packed fields through init. isComplete, usually reached through
 * initialize, builds the Randomizer from the algorithm text, so it must run before getVersion can
 * draw variables. Each Version's variables are then used to randomize hints, solutions and
 * feedback as they are rendered to HTML. The static saveToDB paths turn a Properties table into a
 * QuestionDTO and save it, replacing an existing stored question found by id or uid.
 */
package gateway.question;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.gateway.monitor.QuestionCache;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.question.IQuestionServiceProvider;
import com.tallezo.mapleta.persistence.service.questiongroup.IQuestionGroupServiceProvider;
import com.tallezo.mapleta.persistence.service.questiongroupmap.IQuestionGroupMapServiceProvider;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.QuestionDTO;
import com.tallezo.mapleta.pm.dto.QuestionGroupDTO;
import com.tallezo.mapleta.qbeditor.beans.ImportBean;

import dbEdit.AddQuestion;

import gateway.Assignment;
import gateway.Student;
import gateway.question.random.RandomizationException;
import gateway.question.random.RandomizationVariables;
import gateway.question.random.Randomizer;
import gateway.response.Response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import parser.Parser;

import server.cgi.CGI;

/**
 * Subclasses supply grading, posing in HTML, the response type, the answer and the size; the base
 * holds the shared text fields, the randomizer and the incompleteness messages.
 */
public abstract class Question implements Serializable, Cloneable {

	private static Log logger = LogFactory.getLog(Question.class);

	/**
	 * Styles for getDescription: NAME_AND_PAGEREF combines the name with the "pageref" information
	 * field, while NAME or any other value uses the name alone.
	 */
	public static final int NAME_AND_PAGEREF = 0;
	public static final int NAME = 1;

	private static final Pattern ACCEPTABLE_ID_PATTERN = Pattern.compile("[a-zA-Z][\\-0-9a-zA-Z]*");

	public static final String GLOBAL_STYLE_ENV = "global.style";
	static final long serialVersionUID = 7371577912017641038L;
	/**
	 * Normalized mode string, set only by the getQuestion(String) factory, and also what toString
	 * returns.
	 */
	private String mode;
	private String chainId;
	private long dbId; // question chain object db id
	private Long latestRevisionId; // question chain object id of latest
									// revision
	private long authId; // author id
	private String algStr;
	/**
	 * Built from algStr by isComplete; while it is null, getVersion passes its input variables
	 * through unchanged.
	 */
	private Randomizer rand;
	String comment;
	private String name;
	private String uid; // unique identifier
	private String editing = "useHTML";
	/**
	 * One-based hint tags map to zero-based slots here, and slots skipped by init stay null.
	 */
	private String[] hint = new String[0];
	private String solution;
	private Information info;
	private Question parent;
	private Properties environmentTable;
	private boolean isHumanGradable = false; // question which needs a
												// teacher to grade it
	private boolean blank;

	/**
	 * A grade at or above this value counts as right in feedback, so with the default 1.0 a grade
	 * of 0.5 is shown as incorrect.
	 */
	protected double passingScore = 1.0;

	/**
	 * Messages pile up across isComplete calls until resetIncompleteMsg clears them.
	 */
	protected StringBuffer incompleteMsg = new StringBuffer();
	protected boolean questionOK = false;

	protected Question() {

	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	public abstract String commentOnResponseInHtml(Response response, double score, Version version, Assignment.FeedbackPolicy policy);

	public void setHumanGradable(boolean isHumanGradable) {
		this.isHumanGradable = isHumanGradable;
	}

	public boolean isHumanGradable() {
		return isHumanGradable;
	}

	/**
	 * Normalizes a mode name so that spelling variants match the factory's table. Whitespace, '-'
	 * and '_' act as separators, the first letter after a separator is upper-cased, and an
	 * upper-case letter inside a word starts a new word. For example "multiple_choice" and
	 * "MultipleChoice" both become "Multiple Choice". The leading space added before the first
	 * word is trimmed off at the end.
	 */
	private static String formatWhitespace(String s) {
		StringBuffer b = new StringBuffer(s.length());
		char c[] = s.toCharArray();
		boolean followingWhiteSpace = true;
		for (int i = 0; i < c.length; i++) {
			char ci = c[i];
			if (ci <= ' ' || ci == '-' || ci == '_') {
				followingWhiteSpace = true;
			} else {
				if (followingWhiteSpace) {
					b.append(' ');
					b.append(Character.toUpperCase(c[i]));
				} else if (ci >= 'A' && ci <= 'Z') {
					b.append(' ');
					b.append(ci);
				} else {
					b.append(ci);
				}
				followingWhiteSpace = false;
			}
		}
		return b.toString().trim();
	}

	public String getFormatErrors(Response r, Version v) {
		return null;
	}

	/**
	 * Returns a new array; a hint whose randomization throws any exception is returned as its raw
	 * text rather than failing the whole list.
	 */
	public String[] getHints(Version v) {
		String r[] = new String[hint.length];
		for (int i = 0; i < r.length; i++) {
			try {
				r[i] = Question.randomizeText(hint[i], v);
			} catch (Exception e) {
				r[i] = hint[i];
			}
		}
		return r;
	}

	public String getMode() {
		return mode;
	}

	/**
	 * Created lazily, so callers never see null here.
	 */
	public Information getInformation() {
		if (info == null)
			this.info = new Information();
		return info;
	}

	/**
	 * Checks every field, so a match is found even when several fields share the name and only a
	 * later one has the value.
	 */
	public boolean informationMatches(String name, String value) {
		for (int i = 0; i < getInformation().size(); i++) {
			InformationField inf = getInformation().getInformationField(i);
			if (inf.getName().equals(name)) {
				if (inf.getValue().equals(value))
					return true;
			}
		}
		return false;
	}

	/**
	 * Text and numeric randomization differ only in the style code (0 or 2) handed to
	 * Randomizer.randomize with the version's variables.
	 */
	public static String randomizeText(String s, Version v) throws RandomizationException {
		return randomize(s, v, 0);
	}

	public static String randomizeNumeric(String s, Version v) throws RandomizationException {
		return randomize(s, v, 2);
	}

	private static String randomize(String s, Version v, int style) throws RandomizationException {
		return Randomizer.randomize(s, v.getRandomization(), style);
	}

	/**
	 * Produces HTML that shows the localized field-error heading in red italics, the exception
	 * message inside an xmp block, and then the field's raw value, so the author can see the
	 * unrandomized source.
	 */
	public static String reportRandomizationError(String fieldName, String fieldValue, Exception e) {
		StringBuffer sb = new StringBuffer();

		sb.append("\n\n<font color=red>\n<i>\n");
		sb.append(MessageUtils.getMessage("Question.SyntaxErrorInField", new Object[] { fieldName }))
				.append("\n");
		sb.append("</i><br><xmp>    ");
		sb.append(e.getMessage());
		sb.append("</xmp>\n");
		sb.append("</font>\n\n");
		sb.append("<br><br>\n\n");
		sb.append(fieldValue);

		return sb.toString();
	}

	/**
	 * Goes through the shared QuestionCache; storeQuestion purges an id from it after overwriting
	 * that question.
	 */
	public static final Question getQuestion(long id) throws UnknownModeException, InitException, Exception {
		QuestionCache cache = QuestionCache.getInstance();
		return cache.getQuestion(id);
	}

	/**
	 * A missing DTO is reported as an unknown mode; otherwise the type is chosen from the DTO's
	 * mode, and load then fills it.
	 */
	public static final Question getQuestion(QuestionDTO questionDTO)
			throws UnknownModeException, InitException {
		if (questionDTO == null) {
			throw new UnknownModeException(MessageUtils.getMessage("Question.QuestionNotFound"));
		} else {
			Question qu = getQuestion(questionDTO.getMode());
			qu.load(questionDTO);
			return qu;
		}
	}

	/**
	 * Selects the concrete type by the normalized mode. Several names share a type: "True False"
	 * and "Non Permuting Multiple Choice", "Matching" and "Define Terms", "Ntuple" and "Multi
	 * Ntuple", and "Multipart Formula" and "Randomized Formula". The Maple type is reached only
	 * when the Maple property flag is on; otherwise "Maple" falls through to the class-name
	 * lookup.
	 */
	public static final Question getQuestion(final String rawMode)
			throws UnknownModeException {

		Question o;
		String mode = Question.formatWhitespace(rawMode);

		if (edu15.Properties.IS_MAPLE_ENABLED && mode.equals("Maple")) {
			o = new MapleQuestion();
		} else if (mode.equals("Multiple Choice")) {
			o = new MultChQuestion();
		} else if (mode.equals("Applet")) {
			o = new AppletQuestion();
		} else if (mode.equals("Palette")) {
			o = new PaletteQuestion();
		} else if (mode.equals("Multipart Formula")) {
			o = new RandomizedFormula();
		} else if (mode.equals("Matrix")) {
			o = new Matrix();
			// Multiple choices but not permuted
		} else if (mode.equals("Non Permuting Multiple Choice")) {
			o = new NonPermuteMultCh();
		} else if (mode.equals("True False")) {
			o = new NonPermuteMultCh();
		} else if (mode.equals("Multiple Selection")) {
			o = new MultSelectQuestion();
		} else if (mode.equals("Non Permuting Multiple Selection")) {
			o = new NonPermutMultSelect();
		} else if (mode.equals("Formula")) {
			o = new FormulaQuestion();
		} else if (mode.equals("Restricted Formula")) {
			o = new FormulaQuestion(Parser.RESTRICTED);
		} else if (mode.equals("Equation")) {
			o = new EquationQuestion();
		} else if (mode.equals("Plain Number")) {
			o = new PlainNumberQuestion();
		} else if (mode.equals("Formula Mod C")) {
			o = new FormulaModCQuestion();
		} else if (mode.equals("Multi Formula")) {
			o = new MultiFormulaQuestion();
		} else if (mode.equals("Ntuple")) {
			o = new NTupleQuestion();
		} else if (mode.equals("Formula List")) {
			o = new FormulaListQuestion();
		} else if (mode.equals("Dimensioned Number")) {
			o = new DimensionedNumberQuestion(false);
		} else if (mode.equals("Dimensioned Formula")) {
			o = new DimensionedNumberQuestion(true);
		} else if (mode.equals("Numeric")) {
			o = new NumericQuestion();
		} else if (mode.equals("Clickable Image")) {
			o = new ClickableImageQuestion();
		} else if (mode.equals("Matching")) {
			o = new DefTermsQuestion();
		} else if (mode.equals("Complete Sentence") || mode.equals("Blanks")) {
			o = new CompleteSentence();
		} else if (mode.equals("Inline") || mode.equals("New Blanks")) {
			o = new Blanks();
		} else if (mode.equals("Adaptive Inline")) {
			o = new DynamicInline();
		} else if (mode.equals("List") || mode.equals("List Question")) {
			o = new ListBasedPartialCreditQuestion();
		} else if (mode.equals("Short Phrase")) {
			o = new ShortPhrase();
		} else if (mode.equals("Key Words")) {
			o = new KeyWords();
		} else if (mode.equals("Essay")) {
			o = new Essay();
		} else if (mode.equals("Multipart")) {
			o = new MultipartQuestion();
		} else if (mode.equals("Adaptive")) {
			o = new DynamicQuestion();
		} else if (mode.equals("Sketch")) {
			o = new SketchingQuestion();
		} else if (mode.equals("Spreadsheet")) {
			o = new SpreadsheetQuestion();
		} else if (mode.equals("Flash")) {
			o = new FlashQuestion();
		} else if (mode.equals("Broken")) {
			o = new BrokenQuestion();
		} else if (mode.equals("Multi Ntuple")) {
			o = new NTupleQuestion();
		} else if (mode.equals("Define Terms")) {
			o = new DefTermsQuestion();
		} else if (mode.equals("Randomized Formula")) {
			o = new RandomizedFormula();
		} else {
			// Anything not listed is tried as a class name. Class.forName receives rawMode, not the
			// normalised string. Any failure here, including a class that is not a Question, is
			// reported as UnknownModeException.
			try {
				Class cl = Class.forName(rawMode);
				if (Question.class.isAssignableFrom(cl))
					o = (Question) cl.newInstance();
				else
					throw new UnknownModeException(mode);
			} catch (Exception e) {
				throw new UnknownModeException(mode);
			}
		}

		// The stored mode is the normalized form, so writeFieldsTo and toString report the
		// canonical name rather than the caller's spelling.
		o.mode = mode;

		return o;
	}

	protected abstract String getResponseType();

	/**
	 * The hidden field is named "ans.<id>.type" and carries the subclass's response type, so the
	 * form post says how the answer under that id should be read.
	 */
	final String getResponseTypeTag(String id) {
		StringBuffer sb = new StringBuffer();

		sb.append("<input type=hidden name=\"ans.");
		sb.append(id);
		sb.append(".type\" value=\"");
		sb.append(getResponseType());
		sb.append("\">\n\n");

		return sb.toString();
	}

	/**
	 * Returns null when no solution is set; a randomization failure yields the error report HTML
	 * in place of the solution.
	 */
	public String getSolution(Version v) {
		if (solution != null) {
			try {
				return Question.randomizeText(solution, v);
			} catch (RandomizationException e) {
				return Question.reportRandomizationError(MessageUtils
						.getMessage("Question.SolutionError"), solution, e);
			}
		} else {
			return null;
		}
	}

	public final Version getVersion() {
		return getVersion(new RandomizationVariables());
	}

	/**
	 * When the randomizer fails, the version still gets the caller's variables unchanged, with the
	 * error message recorded on it rather than thrown.
	 */
	public final Version getVersion(RandomizationVariables env) {
		Version v = new Version();
		RandomizationVariables vars = env;

		if (rand != null) {
			try {
				vars = rand.getCoefficients(env);
			} catch (RandomizationException e) {
				v.setErrorMessage(e.getMessage());
			}
		}

		v.setRandomization(vars);
		v.setLocal(getLocalVersion(vars));
		return v;
	}

	/**
	 * The base class has no per-version state and returns "*"; subclasses can derive one from the
	 * variables.
	 */
	String getLocalVersion(RandomizationVariables rv) {
		return "*";
	}

	public abstract double grade(Response r, Version v);

	/**
	 * fields holds the tag split on '.', for example "hint.2" arrives as {"hint","2"}. Both
	 * "random" and "algorithm" replace algStr outright, unlike setAlgStr, which prepends. Tags
	 * this level does not know, including "mode" and "question", are ignored here.
	 */
	public void init(String fields[], String value) throws InitException {
		String tag = fields[0];
		if (tag.equals("comment")) {
			comment = (value.trim().length() > 0) ? value : null;
		} else if (tag.equals("id")) {
			chainId = value.trim();
		} else if (tag.equals("random")) {
			algStr = value;
		} else if (tag.equals("algorithm")) {
			algStr = value;
		} else if (tag.equals("hint")) {
			// Grows the array to fit, so "hint.3" on an empty array gives length 3 with slots 0
			// and 1 left null, and isComplete later reports those slots as missing.
			int k = Integer.parseInt(fields[1]) - 1;
			if (k >= hint.length) {
				String newHint[] = new String[k + 1];
				System.arraycopy(hint, 0, newHint, 0, hint.length);
				hint = newHint;
			}
			hint[k] = value;
		} else if (tag.equals("solution")) {
			solution = value;
		} else if (tag.equals("name")) {
			this.name = value.trim();
			if (name.length() == 0)
				name = null;
		} else if (tag.equals("info")) {
			info = new Information(value);
		} else if (tag.equals("editing")) {
			editing = value;
		} else if (tag.equals("uid")) {
			setUid(value);
		} else if (tag.equals("mode")) {
		}
	}

	/**
	 * Appends to incompleteMsg without clearing it first, which is why initialize resets the
	 * buffer before calling it. It rebuilds rand from algStr on every call, and test-draws
	 * coefficients only for questions without a parent. A BrokenQuestion is always incomplete.
	 */
	public boolean isComplete() {
		if (!(this instanceof BrokenQuestion)) {

			for (int i = 0; i < hint.length; i++) {
				if (hint[i] == null) {
					incompleteMsg.append(MessageUtils
							.getMessage("Question.MissingHint")
							+ " " + i + "<br>");
				}
			}
			RandomizationVariables rv = new RandomizationVariables();

			if (algStr != null) {
				rand = Randomizer.getInstance(algStr, rv);
			}

			if (rand != null && parent == null) {
				try {
					rand.getCoefficients();
				} catch (Exception r) {
					incompleteMsg.append(MessageUtils
							.getMessage("Question.RandomizationProblem")
							+ name
							+ "<br>"
							+ r.getMessage() + "<br>");
				}
			}

			if (info == null)
				info = new Information();
		} else
			incompleteMsg.append(MessageUtils
					.getMessage("Question.InvalidQuestionReference"));

		// Complete means no messages are pending, including any left over from earlier calls.
		return incompleteMsg.length() == 0;
	}

	public boolean isQuestionOK() {
		return questionOK;
	}

	public String getIncompleteMsg() {
		return incompleteMsg.toString();
	}

	public void resetIncompleteMsg() {
		incompleteMsg.delete(0, incompleteMsg.length());
	}

	@SuppressWarnings("unused")
	private boolean isAcceptableID(String s) {
		// A null id counts as acceptable; otherwise it must start with a letter and continue with
		// letters, digits or '-'.
		if (s != null && !ACCEPTABLE_ID_PATTERN.matcher(s).matches()) {
			return false;
		} else {
			return true;
		}
	}

	public boolean isComplete(Version v) {
		return true;
	}

	/**
	 * initialize() sets the object to an internally consistent state. It throws
	 * away error messages, then initializes the object at both the question
	 * level and the version level.
	 */
	public void initialize() {
		// The order matters: isComplete builds the randomizer that getVersion then uses to draw
		// the version checked by isComplete(Version).
		resetIncompleteMsg();
		isComplete();
		isComplete(getVersion());
	}

	public void setEnvironment(Properties properties) {
		environmentTable = properties;
	}

	/**
	 * The default is returned both when no environment was set and when the key is absent from it.
	 */
	public String getEnv(String name, String deflt) {
		if (environmentTable == null)
			return deflt;
		return environmentTable.getProperty(name, deflt);
	}

	public abstract String poseInHtml(String id, Response resp, Version v, HttpServletRequest httpServletRequest);

	/**
	 * Hint links are appended after the question's HTML only when showHints is set.
	 */
	public String poseInHtml(String id, Response prevResponse,
			Version v, boolean showHints, int qIndex, HttpServletRequest httpServletRequest) {
		String s = poseInHtml(id, prevResponse, v, httpServletRequest);
		if (showHints) {
			s += "<BR>" + getHintsLinks(id, getHints(v), qIndex);
		}
		return s;
	}

	/**
	 * For each non-null hint, the URL-escaped text is stored in a uniquely named JavaScript
	 * variable, and a link passes that variable and the escaped key 'id.qIndex.i' to showHint.
	 * Links are labelled from 1, and each hint after index 0 is preceded by " | ". An empty array
	 * yields an empty string.
	 */
	String getHintsLinks(String id, String[] hints, int qIndex) {

		if (hints.length == 0)
			return "";

		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < hints.length; i++) {

			if (hints[i] != null) {
				String var = CGI.getUniqueVarName();

				sb.append("<SCRIPT LANGUAGE=\"JavaScript\">\n");
				sb.append(var).append(" = \"").append(
						CGI.urlEscape(hints[i])).append("\";\n");
				sb.append("</SCRIPT>\n");

				sb.append((i > 0) ? " | " : "");

				sb.append("<A HREF=\"javascript:showHint(").append(var).append(
						",").append(
						CGI.urlEscape("'" + id + "." + qIndex + "." + i + "'"))
						.append(");\">");

				sb.append(MessageUtils.getMessage("Question.Hint") + " ")
						.append(i + 1).append("</A>");
			}
		}
		return sb.toString();
	}

	public abstract String poseInStaticHtml(Version v);

	@Override
	public String toString() {
		return mode;
	}

	/**
	 * Writes the fields in the same tag form that init reads back. Hints use one-based keys such
	 * as "hint.1", and info becomes "  name=value;" lines. The algorithm is written from rand, so
	 * it appears only once isComplete has built the randomizer.
	 */
	void writeFieldsTo(Hashtable t) {
		t.put("mode",
				Question.formatWhitespace(mode));
		if (chainId != null)
			t.put("id", chainId);
		if (name != null)
			t.put("name", name);
		if (comment != null)
			t.put("comment", comment);
		if (editing != null && editing.length() > 0)
			t.put("editing", editing);
		for (int i = 0; i < hint.length; i++) {
			t.put("hint." + (i + 1), hint[i]);
		}
		if (solution != null)
			t.put("solution", solution);
		if (rand != null) {
			t.put("algorithm", rand.toString());
		}
		if (getUid() != null)
			t.put("uid", getUid());
		if (getInformation().size() > 0) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < getInformation().size(); i++) {
				InformationField f = getInformation().getInformationField(i);
				sb.append("  ").append(f.getName()).append("=").append(
						f.getValue()).append(";\n");
			}
			t.put("info", sb.toString());
		}
	}

	public String getDescription() {
		return getDescription(NAME_AND_PAGEREF, getMode());
	}

	/**
	 * With NAME_AND_PAGEREF, a name "Q1" and a pageref "4.2" give "Q1 (4.2)". Either one alone is
	 * returned as is, and with neither the alternate is returned.
	 */
	public String getDescription(int style, String alternate) {
		switch (style) {
		case NAME_AND_PAGEREF:
			String s = getInformation().getInformationField("pageref");
			if (name == null && s == null)
				return alternate;
			if (s == null)
				return name;
			if (name == null)
				return s;
			StringBuffer sb = new StringBuffer();
			sb.append(name);
			sb.append(" (").append(s).append(")");
			return sb.toString();
		default:
			return name == null ? alternate : name;
		}

	}

	/**
	 * Walks up the parent chain and returns true if any level has non-empty algorithm text or a
	 * randomizer with at least one variable.
	 */
	public boolean isAlgorithmic() {
		for (Question q = this; q != null; q = q.parent) {
			if (q.algStr != null && q.algStr.length() > 0)
				return true;
			else if (q.rand != null) {
				if (q.rand.getVars().hasMoreElements()) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isComment() {
		// An empty comment counts as no comment, as an empty solution does in isSolution.
		if (comment == null || "".equals(comment)) {
			return false;
		}
		return true;
	}

	public boolean isHint() {
		// True for any non-empty hint array, even when some slots are null.
		if (hint.length <= 0) {
			return false;
		}
		return true;
	}

	public boolean isSolution() {
		if (solution == null || "".equals(solution)) {
			return false;
		}
		return true;
	}

	public boolean isNamed() {
		if (name == null) {
			return false;
		} else {
			return true;
		}
	}

	public String getID() {
		return chainId;
	}

	/**
	 * Marks the question as a blank when its parent is an inline container (Blanks or
	 * DynamicInline), and isBlank reports this.
	 */
	final void setParent(Question parent) {
		this.parent = parent;

		blank = (parent instanceof Blanks) || (parent instanceof DynamicInline);
	}

	final boolean isBlank() {
		return blank;
	}

	/**
	 * Lists only the hints the student has already opened in the active test, wrapped in one table
	 * row. The buffer is empty when there is no response, no active test or no referenced hint.
	 */
	public StringBuffer getRefdHintsAsHtml(Response resp) {

		StringBuffer sb = new StringBuffer();

		if (resp != null) {
			Student.ActiveTestRecord active = resp.getStudent().getActive();

			if (active != null) {
				int qIndex = active.getQuestionIndex(this.getID());

				if (active.isHintReferenced(qIndex)) {
					ArrayList hints = active.getReferencedHints(qIndex);

					sb.append("<tr><td>");
					sb.append(this.getHintsLinks(getID(),
							(String[]) hints.toArray(new String[hints.size()]),
							qIndex));

					sb.append("</td></tr>");

				} // if hints found
			} // if active not null
		} // if response != null

		return sb;
	}

	public String getAlgStr() {
		return algStr;
	}

	/**
	 * New text goes before the existing text with a ';' between them, so adding "b=2" to "a=1"
	 * gives "b=2;a=1". A null argument is ignored.
	 */
	public void setAlgStr(String algStr) {

		if (algStr != null) {
			if (this.algStr != null) {
				this.algStr = algStr + ";" + this.algStr;

			} else {
				this.algStr = algStr;
			}
		}

	}

	public abstract String[] getAnswer();

	public abstract int getSize();

	/**
	 * The import path differs from the plain one only in copying the bean's private and deleted
	 * flags onto the DTO before storing.
	 */
	public static QuestionDTO saveToDB(long id, Properties t, ImportBean importBean) throws Exception {
		QuestionDTO question = new QuestionDTO();
		question.setQuestionPrivate(importBean.isPrivate());
		question.setDeleted(importBean.isDeleted());
		storeQuestion(id, t, importBean.getAuthor(), question);
		return question;
	}

	public static QuestionDTO saveToDB(long id, Properties t, ClassDTO author) throws Exception {
		QuestionDTO question = new QuestionDTO();
		storeQuestion(id, t, author, question);
		return question;
	}

	/**
	 * Builds an in-memory question from a Properties table without touching the database: the DTO
	 * is filled, and the factory then chooses the type from its mode and loads it.
	 */
	public static Question constructQuestion(Properties t) throws Exception {
		QuestionDTO questionDTO = new QuestionDTO();
		fillQuestion(t, questionDTO, "");
		return getQuestion(questionDTO);
	}

	/**
	 * Known keys map to DTO properties. Hints are joined with ";;" and every other key is packed
	 * as "key=value@" into the question fields, which load later splits on '@' and the first '='.
	 * The annotation argument is returned unless an "annotation" key overrides it. The name falls
	 * back to the mode.
	 */
	private static String fillQuestion(Properties t, QuestionDTO question,
			String annotation) {
		StringBuffer hints = new StringBuffer();
		StringBuffer questionFields = new StringBuffer();
		Enumeration tags = t.keys();
		while (tags.hasMoreElements()) {
			String key = (String) tags.nextElement();
			String value = t.getProperty(key.trim());
			if (key.equals("mode")) {
				question.setMode(value);
				// The stored mode description falls back to the raw mode when no description is
				// registered for it.
				String modeDescription = AddQuestion
						.getModeDescriptions().getProperty(value);
				question
						.setModeDescription(modeDescription == null ? value : modeDescription);
			} else if (key.equals("name")) {
				question.setName(value == null ? "" : value);
			} else if (key.equals("question")) {
				question.setQuestionText(value);
			} else if (key.equals("algorithm")) {
				question.setAlgorithm(value);
			} else if (key.startsWith("hint.")) {
				hints.append(value).append(";;");
			} else if (key.equals("comment")) {
				question.setComment(value);
			} else if (key.equals("info")) {
				question.setInfo(value);
			} else if (key.equals("solution")) {
				question.setSolution(value);
			} else if (key.equals("private")) {
				question.setQuestionPrivate(Boolean.parseBoolean(value));
			} else if (key.equals("annotation")) {
				annotation = value;
			} else if (key.equals("uid")) {
				question.setUid(value);
			} else {
				questionFields.append(key).append("=").append(value).append(
						"@");
			}
		}

		question.setHint(hints.toString());
		question.setQuestionFields(questionFields.toString());
		question.setTags("");
		question.setDescription("");
		question.setName(question.getName() == null ? question.getMode()
				: question.getName());
		return annotation;
	}

	/**
	 * Any exception from the services is logged and passed on to the caller.
	 */
	private static void storeQuestion(long id, Properties t, ClassDTO author, QuestionDTO question) throws Exception {
		// Both timestamps share one Date; when an older question is replaced, the creation time is
		// then overwritten with the old one.
		Date date = new Date();
		question.setCreated(date);
		question.setLastModified(date);

		// process the attributes and fields of the question

		String annotation = fillQuestion(t, question, "");

		try {
			question.setAuthor(author);
			IQuestionServiceProvider questionService = ServiceFactory.questionService();

			// Without an explicit id, an existing question with the same uid in the author's class
			// is looked up, so a re-import replaces that question instead of adding a copy.
			if (id <= 0) {
				id = questionService.getQuestionIdByUidInClass(question, question.getAuthorId());
			}

			if (id > 0) {
				IQuestionGroupServiceProvider questionGroupService = ServiceFactory.questionGroupService();
				IQuestionGroupMapServiceProvider  questionGroupMapService = ServiceFactory.questionGroupMapService();
				// A question with no recorded latest revision is treated as its own latest
				// revision, both for its group memberships and for its revision link.
				QuestionDTO oldQuestion = questionService.getQuestion(id);
				QuestionDTO oldLatestRevision = oldQuestion.getLatestRevision();
				if (oldLatestRevision == null)
					oldLatestRevision = oldQuestion;

				oldQuestion.setLastModified(date);

				if (oldQuestion.getLatestRevisionId() == null) {
					oldQuestion.setLatestRevision(oldQuestion);
				}

				/*
				 * This gets ready to save over. In this case, we'd like to
				 * update any revisions that have been entered
				 */

				oldQuestion.setAnnotation(annotation);

				questionService.saveQuestion(oldQuestion);

				// The new row inherits the old creation date and uid before it is saved, and only
				// then are the revisions linked.
				question.setCreated(oldQuestion.getCreated());
				question.setUid(oldQuestion.getUid());

				questionService.saveQuestion(question);
				questionService.updateRevisions(oldQuestion, question);

				List<QuestionGroupDTO> groups = questionGroupService.getGroupsByQuestion(oldLatestRevision);
				// Each group membership moves from the old latest revision to the new question, so
				// groups keep pointing at the current version.
				for (QuestionGroupDTO group:groups) {
					questionGroupMapService.addQuestionToGroup(question, group);
					questionGroupMapService.removeQuestionFromGroup(oldLatestRevision, group);
				}

				// The cached copy under the old id is dropped so that getQuestion(long) reloads
				// it.
				QuestionCache.getInstance().purgeQuestion(id);
			} else {
				questionService.saveQuestion(question);
			}
		} catch (Exception e) {
			logger.error(MessageUtils.getMessage("Question.ErrorSavingQuestion"), e);
			throw e;
		}
	}

	/**
	 * Splits on the ";;" separator that fillQuestion writes; String.split drops trailing empty
	 * strings, so "a;;b;;" gives {"a","b"}. Blank input leaves the current hint array unchanged.
	 */
	private void loadHints(String hints) {
		if (hints == null || hints.trim().length() == 0)
			hints = null;
		else
			this.hint = hints.split(";;");
	}

	/**
	 * Copies the stored columns first, then replays the question text and each packed field
	 * through init, so subclasses rebuild their own fields by the same path as tag-based input.
	 */
	public void load(QuestionDTO question) throws InitException {
		this.comment = question.getComment();
		this.algStr = question.getAlgorithm();
		this.solution = question.getSolution();
		this.name = question.getName();
		this.info = new Information(question.getInfo());
		this.dbId = question.getId();
		this.latestRevisionId = question.getLatestRevisionId();
		this.authId = question.getAuthorId();
		this.setUid(question.getUid());
		loadHints(question.getHint());

		String[] fields = { "question" };
		this.init(fields, question.getQuestionText());

		// Restore the fields
		StringTokenizer st = new StringTokenizer(question.getQuestionFields(),
				"@");
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			// The key is the text before the first '=' and the value everything after it, so a
			// value may itself contain '='. A token with no '=' makes substring throw.
			String key = token.substring(0, token.indexOf("="));
			String value = token.substring(token.indexOf("=") + 1);
			// A key such as "hint.2" becomes {"hint","2"}, the form init expects.
			StringTokenizer tk1 = new StringTokenizer(key, ".", false);
			fields = new String[tk1.countTokens()];
			for (int k = 0; k < fields.length; k++) {
				fields[k] = tk1.nextToken();
			}
			this.init(fields, value);
		}

	}

	/** True when a feedback policy (0 always, 1 on a right response, 2 on a wrong one) shows its item. */
	static boolean shows(int policy, boolean right) {
		return policy == Assignment.FeedbackPolicy.ALWAYS
				|| policy == (right ? Assignment.FeedbackPolicy.CORRECT_RESPONSE : Assignment.FeedbackPolicy.INCORRECT_RESPONSE);
	}

	/**
	 * Feedback of the question types: the (randomized) question html, right or wrong, the response
	 * and, as the policy allows, the answer and the comment. A null response or answer leaves its
	 * row out.
	 */
	String feedback(String text, double grade, Version v, Assignment.FeedbackPolicy p, String response, String answer) {
		// A null policy shows both the answer and the comment. The comment is randomized for the
		// version; if that fails, the error report wraps the HTML built so far.
		boolean right = grade >= passingScore;
		StringBuffer sb = new StringBuffer("\n<table>\n<tr><td>");
		try {
			sb.append(text).append("</td><td width=20></td><td><div align='center'>");
			sb.append(right ? "<img src=\"modules/skin/images/grading/correct.gif\"><br><b><font color='#006600'>"
					+ MessageUtils.getMessage("Button.Correct.Label")
					: "<img src=\"modules/skin/images/grading/incorrect.gif\"><br><b><font color='#CC0000'>"
							+ MessageUtils.getMessage("Button.Incorrect.Label"));
			sb.append("</font></b></div></td></tr>\n</table>\n<table>\n");
			if (response != null)
				feedbackRow(sb, "Question.YourAnswer", response);
			if (answer != null && shows(p == null ? Assignment.FeedbackPolicy.ALWAYS : p.getAnswerPolicy(), right))
				feedbackRow(sb, "Question.CorrectAnswer", answer);
			if (comment != null && shows(p == null ? Assignment.FeedbackPolicy.ALWAYS : p.getCommentPolicy(), right))
				feedbackRow(sb, "Question.Comment", randomizeText(comment, v));
		} catch (RandomizationException e) {
			return reportRandomizationError(MessageUtils.getMessage("Question.FeedbackError"), sb.toString(), e);
		}
		return sb.append("</table>\n").toString();
	}

	/** Feedback of a question that shows its response and answer as an inline part does. */
	String feedback(String text, Response r, double grade, Version v, Assignment.FeedbackPolicy p, InlineQuestion q) {
		// The question text is randomized before the grade row is built, and the inline part
		// supplies the response and answer strings; a randomization failure reports the
		// unrandomized text.
		try {
			return feedback(randomizeText(text, v), grade, v, p, q.getResponseForFeedback(r, v), q.getAnswerForFeedback(r, v));
		} catch (RandomizationException e) {
			return reportRandomizationError(MessageUtils.getMessage("Question.FeedbackError"), text, e);
		}
	}

	/** The text randomized for v, or the report of the failure. */
	String randomized(String text, Version v) {
		try {
			return randomizeText(text, v);
		} catch (RandomizationException e) {
			return reportRandomizationError(MessageUtils.getMessage("Question.QuestionError"), text, e);
		}
	}

	/**
	 * The key is a message key, localized here, and the value is appended as HTML without
	 * escaping.
	 */
	private static void feedbackRow(StringBuffer sb, String key, String value) {
		sb.append("<tr valign=top><td align=right><b>").append(MessageUtils.getMessage(key))
				.append("</b></td><td>").append(value).append("</td></tr>\n");
	}

	public long getDbId() {
		return dbId;
	}

	public void setDbId(long dbId) {
		this.dbId = dbId;
	}

	public Long getLatestRevisionId() {
		return latestRevisionId;
	}

	public void setLatestRevisionId(Long latestRevision) {
		this.latestRevisionId = latestRevision;
	}

	public long getAuthId() {
		return authId;
	}

	/**
	 * Values shorter than 36 characters count as no uid, and longer ones are cut to their first
	 * 36.
	 */
	public String getUid() {
		if (uid == null || uid.length() < 36)
			return null;
		else
			return uid.substring(0, 36);
	}

	public void setUid(String uid) {
		if (uid == null || uid.length() < 36)
			this.uid = null;
		else
			this.uid = uid.substring(0, 36);
	}

}
