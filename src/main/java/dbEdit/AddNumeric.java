/*
 * Edits a question whose answer is a number, with optional units, accepted input styles, a
 * negative number style and a grading rule. init loads each value, taking the request first and
 * then the stored fields, gathers the "numeric." unit entries and decodes grading; run passes
 * three formula-like modes on to AddFormula, loads only the tolerance parameters the chosen
 * grading needs, then goes back, accepts or displays. display writes the state back into the form,
 * and accept validates it and writes it into fields before calling the superclass.
 */
package dbEdit;

import com.tallezo.mapleta.application.MessageUtils;

import java.io.File;
import java.util.Enumeration;
import java.util.Properties;

/**
 * The <tt>controller</tt> part of the MVC which adds small question that
 * expects a numeric answer.
 * 
 * @see AddQuestionModule
 */
public class AddNumeric extends AddQuestionModule {

	private static final File DISPLAY = new File(DBEDIT,"addNumeric2.html");
	
	public static final String EXACT_SIGD_STR = "exact_sigd";
	public static final String EXACT_VALUE_STR = "exact_value";
	public static final String TOLER_SIGD_STR = "toler_sigd";
	public static final String TOLER_PERC_STR = "toler_perc";
	public static final String TOLER_ABS_STR = "toler_abs";
	/**
	 * Grading codes; getGrading maps the matching strings to them and maps any unknown or missing
	 * name to EXACT_VALUE.
	 */
	public static final int EXACT_SIGD = 0;
	public static final int EXACT_VALUE = 1;
	public static final int TOLER_ABS = 2;
	public static final int TOLER_PERC = 3;
	public static final int TOLER_SIGD = 4;
	
	public static final int NEG_STYLE_MINUS = 0;
	public static final int NEG_STYLE_PAREN = 1;
	public static final int NEG_STYLE_BOTH = 2;

	private String question;
	private String ansNum;
	private String ansUnits;
	private int grading;
	private int digit;
	private String errStr;
	private String perc;
	private String units;
	private boolean appendUnits;
	private boolean acceptThousands;
	private boolean acceptScientific;
	private boolean acceptDollars;
	private boolean acceptArithmetic;
	private int negStyle;
	
	private Properties allUnits = new Properties();

	public void init() {
		super.init();
		// Returns before reading anything when the stored mode is set to something other than
		// Numeric; a missing mode counts as Numeric.
		if(!fields.getProperty("mode", "Numeric").equals("Numeric")) {
			return;
		}
		question = getInitProperty("question", "").trim();
		ansNum = getInitProperty("answer.num", "").trim();
		ansUnits = getInitProperty("answer.units", "").trim();

		units = getInitProperty("units", "").trim();
		// Anything other than exactly "false" means true, so a missing value appends units.
		appendUnits = !getInitProperty("appendUnits", "").trim().equals("false");

		//collect all the numeric units hints
		@SuppressWarnings("rawtypes")
		Enumeration e = fields.keys();
		// Copies every stored key with the "numeric." prefix, ".help" entries included;
		// getUnitsList skips those later.
		while (e.hasMoreElements()) {
			String name = e.nextElement().toString();
			if (name.startsWith("numeric.")) {
				allUnits.put(name, fields.get(name));
			}
		}

		// grab the acceptable styles
		String s = getInitProperty("numStyle", "thousands scientific arithmetic dollars");
		// A substring test, so each style is on if its word appears anywhere; by default all four
		// are on.
		acceptThousands = s.indexOf("thousands") > -1;
		acceptScientific = s.indexOf("scientific") > -1;
		acceptDollars = s.indexOf("dollars") > -1;
		acceptArithmetic = s.indexOf("arithmetic") > -1;

		//get the negative style
		s = getInitProperty("negStyle", "");
		if (s.equals("both"))
			negStyle = NEG_STYLE_BOTH;
		else if (s.equals("paren"))
			negStyle = NEG_STYLE_PAREN;
		else negStyle = NEG_STYLE_MINUS;

		getGrading();
	}

	/**
	 * The request value wins, then the stored field, then the default.
	 */
	private String getInitProperty(String name, String deflt) {
		return cgi.getProperty(name, fields.getProperty(name, deflt));
	}

	private void getGrading() {
		String s = getInitProperty("grading", "");
		if (s.equals(EXACT_SIGD_STR))
			grading = EXACT_SIGD;
		else if (s.equals(EXACT_VALUE_STR))
			grading = EXACT_VALUE;
		else if (s.equals(TOLER_ABS_STR))
			grading = TOLER_ABS;
		else if (s.equals(TOLER_PERC_STR))
			grading = TOLER_PERC;
		else if (s.equals(TOLER_SIGD_STR))
			grading = TOLER_SIGD;
		else
			grading = EXACT_VALUE;
	}

	/**
	 * Each grading has its own form input, "digit1" for EXACT_SIGD and "digit2" for TOLER_SIGD,
	 * with the stored "digit" as fallback; any other grading returns and leaves digit at its
	 * current value.
	 */
	private void getDigit() {
		String digStr = fields.getProperty("digit", "0");
		String cgiSrc = null;
		switch (grading) {
		case EXACT_SIGD:
			cgiSrc = "digit1";
			break;
		case TOLER_SIGD:
			cgiSrc = "digit2";
			break;
		default:
			return;
		}
		digit = Integer.parseInt(cgi.getProperty(cgiSrc, digStr));
	}

	/**
	 * As with getDigit, "err1" serves TOLER_ABS and "err2" serves TOLER_SIGD, with stored "err" as
	 * fallback.
	 */
	private void getErr() {
		String err = fields.getProperty("err", "0.0");
		String errSrc = null;
		switch (grading) {
		case TOLER_ABS:
			errSrc = "err1";
			break;
		case TOLER_SIGD:
			errSrc = "err2";
			break;
		default:
			return;
		}
		errStr = cgi.getProperty(errSrc, err);
	}

	private void getPerc() {
		String percStr = fields.getProperty("perc", "0.0");
		perc = cgi.getProperty("perc", percStr);
	}

	/**
	 * What we do when this module runs
	 */
	public void run() {
		if(!isTestLoaded()) return;
		// check to see if we should pass on to a different module
		String mode = fields.getProperty("mode", "");
		// These modes are edited by AddFormula instead; the other page's absolute path is stored
		// in the session under "DISPLAY" before that module runs.
		if (mode.equals("Dimensioned Formula") ||
			mode.equals("Dimensioned Number") || 
			mode.equals("Plain Number")) {
			File f = new File(DBEDIT,"addNumeric.html");
			getSession().setAttribute("DISPLAY", f.getAbsolutePath());
			run(AddFormula.class);
			return;
		}
		// Only the parameters for the current grading are read here, so fields for the other
		// gradings stay unset and display and accept write just the matching ones.
		switch (grading) {
		case EXACT_SIGD:
			getDigit();
			break;
		case TOLER_ABS:
			getErr();
			break;
		case TOLER_PERC:
			getPerc();
			break;
		case TOLER_SIGD:
			getDigit();
			getErr();
			break;
		default:
			break;
		}
		String action = cgi.getProperty("actionID", "");
		if (action.equals("Back"))
			super.back();
		else if (action.equals("Finish"))
			accept();
		else
			display();
	}

	/**
	 * Display this modules html page
	 */
	private void display() {
		// EXACT_VALUE needs no parameter, so only the grading name is written for it.
		cgi.put("question", prepareToEdit(question));
		cgi.put("answer.num", ansNum);
		cgi.put("answer.units", ansUnits);
		switch (grading) {
		case EXACT_SIGD:
			cgi.put("grading", EXACT_SIGD_STR);
			cgi.put("digit1", String.valueOf(digit));
			break;
		case EXACT_VALUE:
			cgi.put("grading", EXACT_VALUE_STR);
			break;
		case TOLER_ABS:
			cgi.put("grading", TOLER_ABS_STR);
			cgi.put("err1", errStr);
			break;
		case TOLER_PERC:
			cgi.put("grading", TOLER_PERC_STR);
			cgi.put("perc", perc);
			break;
		case TOLER_SIGD:
			cgi.put("grading", TOLER_SIGD_STR);
			cgi.put("digit2", String.valueOf(digit));
			cgi.put("err2", errStr);
			break;
		}

		// Style flags are put only when true, so an absent key stands for an unchecked option.
		cgi.put("units list", getUnitsList());
		if (appendUnits)
			cgi.put("appendUnits", "true");
		if (acceptThousands)
			cgi.put("acceptThousands", "true");
		if (acceptScientific)
			cgi.put("acceptScientific", "true");
		if (acceptDollars)
			cgi.put("acceptDollars", "true");
		if (acceptArithmetic)
			cgi.put("acceptArithmetic", "true");
		switch(negStyle) {
		case NEG_STYLE_PAREN:
			cgi.put("negStyle", "paren");
			break;
		case NEG_STYLE_BOTH:
			cgi.put("negStyle", "both");
			break;
		default:
			cgi.put("negStyle", "minus");
			break;
		}
		fr.setContent(DISPLAY);
		fr.addScript("modules/mathEditor/mathEdit.js");
		fr.addStyle("modules/skin/css/mathEditor.css");
		fr.addButton("finish", MessageUtils.getMessage("AddNumeric.Button.Finish.Label"), "doAction('Finish')", MessageUtils.getMessage("AddNumeric.Button.Finish.Comment"));
		fr.manage();
	}

	/**
	 * Strips the 8-character "numeric." prefix to get each unit name, skips ".help" entries and
	 * marks the one equal to units as selected. If no unit was added it returns "" rather than the
	 * header option alone; option order follows the Properties key order.
	 */
	private String getUnitsList() {
		StringBuffer sb = new StringBuffer();
		@SuppressWarnings("rawtypes")
		Enumeration e = allUnits.keys();
		boolean isEmptyList = true;
		
		sb.append("<OPTION VALUE=\"\"> -- System Units -- </OPTION>\n");
		while (e.hasMoreElements()) {
			String name = e.nextElement().toString();
			// we ignore anything that does not start with numeric. and any .help entries
			if (!name.startsWith("numeric.") || name.endsWith(".help"))
				continue;

			String var = name.substring(8);
			sb.append("<OPTION VALUE=\"").append(var);
			sb.append(units.equals(var) ? "\" SELECTED>" : "\">");
			sb.append(var);
			sb.append("</OPTION>\n");
			isEmptyList = false;
		}
		return isEmptyList ? "" : sb.toString();
	}

	/**
	 * Action to perform when accept linked to the finish button is pressed
	 */
	protected void accept() {
		// Question text and numeric answer are both required; either missing reopens the page with
		// a message.
		if (question == null || question.length() == 0) {
			popup(MessageUtils.getMessage("AddNumeric.Error.MustEnterQuestionText"));
			display();
			return;
		}
		if (ansNum == null || ansNum.length() == 0) {
			popup(MessageUtils.getMessage("AddNumeric.Error.MustEnterNumericAnswer"));
			display();
			return;
		}
		fields.put("question", prepareToAccept(question));
		fields.put("mode", "Numeric");
		fields.put("answer.num", ansNum);
		fields.put("answer.units", ansUnits);
		fields.put("showUnits", ansUnits.length() > 0 ? "true" : "false");
		// Units, and the appendUnits flag with them, are stored only when a unit is chosen;
		// otherwise any stored unit is removed.
		if (units != null && units.length() > 0) {
			fields.put("units", units);
			fields.put("appendUnits", appendUnits ? "true" : "false");
		} else
			fields.remove("units");
		switch(negStyle) {
		case NEG_STYLE_PAREN:
			fields.put("negStyle", "paren");
			break;
		case NEG_STYLE_BOTH:
			fields.put("negStyle", "both");
			break;
		default:
			fields.put("negStyle", "minus");
			break;
		}
		// Always four space-separated slots, empty when off; only scientific gives " scientific
		// ", which init reads back through its substring tests.
		fields.put("numStyle",
				(acceptThousands ? "thousands" : "") + " "
						+ (acceptScientific ? "scientific" : "") + " "
						+ (acceptDollars ? "dollars" : "") + " "
						+ (acceptArithmetic ? "arithmetic" : ""));

		// Unlike display, the default branch also covers an unknown code and stores it as
		// exact_value.
		switch (grading) {
		case EXACT_SIGD:
			fields.put("grading", EXACT_SIGD_STR);
			fields.put("digit", String.valueOf(digit));
			break;
		case TOLER_ABS:
			fields.put("grading", TOLER_ABS_STR);
			fields.put("err", errStr);
			break;
		case TOLER_PERC:
			fields.put("grading", TOLER_PERC_STR);
			fields.put("perc", perc);
			break;
		case TOLER_SIGD:
			fields.put("grading", TOLER_SIGD_STR);
			fields.put("digit", String.valueOf(digit));
			fields.put("err", errStr);
			break;
		default:
			fields.put("grading", EXACT_VALUE_STR);
			break;
		}

		try {
			super.accept();
			super.exit();
		} catch (Exception e) {
			question = fields.getProperty("question");
			popup(MessageUtils.getMessage("AddNumeric.Error.QuestionSyntax") + ":\n\"" + e.getMessage() + "\"");
			display();
		}
	}
}
