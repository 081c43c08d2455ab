/*
 * Defines a question whose answer is a number with optional units, graded by comparing parser
 * objects. Settings arrive one field at a time through init. isComplete(Version) then resolves the
 * units table and help file from the collected numeric.* entries and builds the instructor's
 * answer parser, caching it for non-algorithmic questions. The pose methods render two inputs
 * named ans.<id>.0 and ans.<id>.1. grade reads those two strings back, cleans the number with
 * getNumberForStudent, maps degC/degF to kelvin and compares a DimensionedParser of the response
 * with the one from getAnswerParser. gradingType, digit, errStr, perc and negStyle drive grading,
 * feedback formatting and writeFieldsTo alike.
 */
package gateway.question;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.gateway.system.SystemConf;

import gateway.Assignment;
import gateway.Student;
import gateway.question.random.RandomizationException;
import gateway.question.random.SignificantDouble;
import gateway.response.Response;
import gateway.response.StringListResponse;

import ia_math.IAMath;
import ia_math.RealInterval;

import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import parser.DimensionedParser;
import parser.Parser;
import parser.UnableToGradeException;

import server.Server;

/**
 * Question that accepts a number as an answer. Numbers may have units.
 */
@SuppressWarnings("serial")
public class NumericQuestion extends Question implements InlineQuestion {

    // Various number formats
    private static final DecimalFormat LONG_FORMAT       = new DecimalFormat("#,###.######"); // with thousands separators
    /**
     * numfmt picks this when acceptThousands is off, so the displayed answer uses only notation
     * the student may type. It shows up to six fraction digits, e.g. 1234.5 shows as 1234.5.
     */
    private static final DecimalFormat PLAIN_LONG_FORMAT = new DecimalFormat("#.######"); // without thousands separators
    /**
     * Up to six fraction digits in the mantissa, so 12345678901 shows as 1.234568E10.
     */
    private static final DecimalFormat SCI_FORMAT        = new DecimalFormat("0.######E0"); // scientific notation
    /**
     * numfmt switches to SCI_FORMAT only when acceptScientific is on and a nonzero magnitude lies
     * above MAX_LONG_FORMAT or below MIN_LONG_FORMAT; zero always takes a long format.
     */
    private static final double MAX_LONG_FORMAT = 1.0e9;
    private static final double MIN_LONG_FORMAT = 1.0e-3;

    /**
     * grade returns this when the value matches but the count of significant digits differs.
     * commentOnResponseInHtml tests a grade for exact equality with it to add the
     * significant-digits note.
     */
    private static final double BAD_SIG_FIG_PARTIAL_CREDIT = 0.5;

    // XML strings for the grading types
    public static final String EXACT_SIGD_STR = "exact_sigd";
    /**
     * These strings are matched by init's grading branch and written back by writeFieldsTo, so a
     * saved question reloads with the same type.
     */
    public static final String EXACT_VALUE_STR = "exact_value";
    public static final String TOLER_SIGD_STR = "toler_sigd";
    public static final String TOLER_PERC_STR = "toler_perc";
    public static final String TOLER_ABS_STR  = "toler_abs";

    /* Possible grading types */
    private static final int UNSET_TYPE    = -1;
    /**
     * UNSET_TYPE (-1) stays in gradingType until a grading field is read, and isComplete reports
     * the question as incomplete while it does.
     */
    public  static final int EXACT_SIGD    = 0;
    public  static final int EXACT_VALUE   = 1;
    public  static final int TOLER_ABS     = 2;
    public  static final int TOLER_PERC    = 3;
    public  static final int TOLER_SIGD    = 4;

    /* Possible ways to include negative numbers */
    public  static final int NEG_STYLE_MINUS = 0;
    /**
     * With PAREN a student writes (5) for -5, and a leading minus is rejected. BOTH accepts either
     * form.
     */
    public  static final int NEG_STYLE_PAREN = 1;
    public  static final int NEG_STYLE_BOTH  = 2;

    /**
     * Holds a number and its units as raw strings. It is used both for the stored answer and for
     * each parsed response. grade and getAnswerParser work on fresh instances, so rewriting num or
     * units there leaves the stored answer untouched.
     */
    static class NumberWithUnits {
        String num;    // number,  as a string
        /**
         * normalizeForParsing turns an empty units string into "1" before parsing, so unitless
         * means dimensionless.
         */
        String units;  // "" indicates unitless
        
        public String toString() {
            return num + " " + units;
        }
    }

    /*
     * Data stored in the question.
     */
    private String question;  // question statement
    /**
     * num and units stay null until init sets them, and isComplete flags the question while either
     * is null.
     */
    private NumberWithUnits answer = new NumberWithUnits();   // answer    , number and units
    /**
     * This is a key, not a table. isComplete looks up "numeric." + units and "numeric." + units +
     * ".help" in allUnits.
     */
    private String units;     // name of the units table to use

    private String help;      // html file for help for units
    /**
     * Each row is {unit, conversion} or {unit, conversion, description}, built by
     * getUnitsTableFrom. The field is null when no units name is set or a line failed to parse,
     * and it is handed as is to every DimensionedParser.
     */
    private String[][] unitsTable;
    /**
     * Collects every numeric.* entry, whether it came from init or setEnvironment, under its full
     * dotted key.
     */
    private Properties allUnits = new Properties();
    /**
     * This key comes from Server.persist. appendUnitsHelpLink reuses it while Server.restore still
     * finds the table.
     */
    private String unitsTableSessionRef;  // passes unitsTable to UnitsHelp

    private int gradingType  = UNSET_TYPE;
    private int digit        = 3;
    /**
     * Kept as text so algorithmic questions can run it through randomizeNumeric per version before
     * parsing.
     */
    private String errStr    = "1.0"; // absolute error, stored as string
    /**
     * May stay null. getPerc falls back to 5.0 when neither the literal nor the randomized text
     * parses.
     */
    private String perc;              // percentage error, stored as string
    private boolean showUnits = true;
    /**
     * Set by isComplete only for non-algorithmic questions. getAnswerParser then returns it
     * without rebuilding, so later changes to the answer fields are not seen until isComplete runs
     * again.
     */
    private Parser staticAnswerParser; // for efficiency
    private boolean appendUnits = false; // append missing units
    private boolean acceptThousands  = true; // accept , in number?
    private boolean acceptScientific = true; // accept scientific number notation (eg 1.23E4)
    private boolean acceptDollars    = true; // accept $ in number?
    private boolean acceptArithmetic = true; // accept arithmetic expressions for number?
    /**
     * isComplete overrides this to minus whenever acceptArithmetic is on.
     */
    private int negStyle = NEG_STYLE_MINUS;   // how to include negative numbers
    /**
     * Package-private. Every setting is filled in afterwards through init and setEnvironment.
     */
    NumericQuestion() {}

    /** initialize tag field with value
     * @throws InitException 
     */
    public void init(String[] fields, String value) throws InitException {
        // fields[0] selects the setting and later entries refine it, e.g. answer then num for the
        // answer.num key written by writeFieldsTo.
        String field = fields[0];

        // Yes, the following is just one huge if/else statement;  it's a lot more readable this way.

        if (field.equals("question")) question = value;
        else if (field.equals("answer")) {
            // Only num and units are valid under answer. Any other sub-field aborts loading with
            // an InitException.
            if (       fields[1].equals("num"))   answer.num   = value.trim();
            else if (  fields[1].equals("units")) answer.units = value.trim();
            else {
                throw new InitException(MessageUtils.getMessage("NumericQuestion.UnknownField") + " answer." + fields[1]);
            }
        }
        else if (field.equals("units"))      units = value.trim();
        else if (field.equals("grading")) {
            // The value is matched exactly without trimming, unlike most fields here, and an
            // unknown name throws.
            if (value.equals(EXACT_SIGD_STR))         gradingType = EXACT_SIGD;
            else if (value.equals(EXACT_VALUE_STR))   gradingType = EXACT_VALUE;
            else if (value.equals(TOLER_ABS_STR))     gradingType = TOLER_ABS;
            else if (value.equals(TOLER_PERC_STR))    gradingType = TOLER_PERC;
            else if (value.equals(TOLER_SIGD_STR))    gradingType = TOLER_SIGD;
            else {
                throw new InitException(MessageUtils.getMessage("NumericQuestion.UnknownGradingType") + " " + value);
            }
        }
        else if (field.equals("digit"))      digit       = Integer.parseInt(value.trim());
        else if (field.equals("err"))        errStr      = value.trim();
        else if (field.equals("perc"))       perc        = value.trim();
        else if (field.equals("showUnits"))  showUnits   = ! value.trim().equalsIgnoreCase("false");
        else if (field.equals("appendUnits")) appendUnits = value.trim().equalsIgnoreCase("true");
        else if (field.equals("negStyle"))    {
            // Any value other than both or paren, including a typo, falls back to minus without an
            // error.
            String s = value.trim().toLowerCase();
            if      (s.equals("both"))   negStyle = NEG_STYLE_BOTH;
            else if (s.equals("paren"))  negStyle = NEG_STYLE_PAREN;
            else                         negStyle = NEG_STYLE_MINUS;
        }
        else if (field.equals("numStyle")) {
            // Each flag is a substring test on the whole value, so a listed word turns its feature
            // on and every unlisted one off. For example "thousands scientific" disables dollars
            // and arithmetic.
            acceptThousands  = value.indexOf("thousands")  > -1;
            acceptScientific = value.indexOf("scientific") > -1;
            acceptDollars    = value.indexOf("dollars")    > -1;
            acceptArithmetic = value.indexOf("arithmetic") > -1;
        }
        else if (field.equals("numeric")) {
            // numeric.<name>.help stores the help file for a table and numeric.<name> stores the
            // table itself. Keys with more parts that do not end in help are collapsed to their
            // first two parts.
            if (fields.length == 3 && fields[2].equals("help")) {
                allUnits.put(fields[0] + "." + fields[1] + "." + fields[2], value);
            } else {
                allUnits.put(fields[0] + "." + fields[1], value);
            }
        }
        else {
            // Fields not handled here, such as the shared ones, go to Question.
            super.init(fields, value);
        }
    }

    public boolean isComplete() {
        // Clears messages left from an earlier check before delegating to the base class.
        resetIncompleteMsg();
        return super.isComplete();
    }

    /**
     * Must run before posing or grading with units, since it fills unitsTable and help, which
     * appendUnitsHelpLink, poseInHtml and every DimensionedParser read.
     */
    public boolean isComplete(Version v) {
        if (units != null) {
            unitsTable = getUnitsTableFrom(allUnits.getProperty("numeric." + units, null));
            help = allUnits.getProperty("numeric." + units + ".help", null);  // help file
            if (help != null) help = help.trim();
        }

        if (acceptArithmetic) negStyle = NEG_STYLE_MINUS;// arithmetic input only allows a minus sign for negatives

        // A blank question gets placeholder text. Otherwise a missing statement makes the question
        // incomplete.
        if (question == null)
            if (isBlank()) question = MessageUtils.getMessage("NumericQuestion.Unset");
            else           incompleteMsg.append(MessageUtils.getMessage("NumericQuestion.QuestionFieldUnset")).append("\n");
        if (answer.num == null || answer.units == null) 
            incompleteMsg.append(MessageUtils.getMessage("NumericQuestion.AnswerFieldUnset")).append("\n");
        if (gradingType==UNSET_TYPE) 
            incompleteMsg.append(MessageUtils.getMessage("NumericQuestion.GradingTypeUnset")).append("\n");

        // Building the parser here turns a bad answer number, unit or error margin into an
        // incomplete message. For algorithmic questions the parser is thrown away and rebuilt per
        // version at grading time.
        try {
            Parser p = getAnswerParser(v);
            if (!isAlgorithmic()) {
                staticAnswerParser = p;
            }
        } catch (Exception e) {
            incompleteMsg.append(e.getMessage());
        }

        // Complete only when no step above appended a message. The outcome is also stored in
        // questionOK.
        boolean complete = incompleteMsg.length() == 0;
        questionOK = complete;
        return complete;
    }

    /**
     * Parses a table such as "km=1000 m, kilometre; cm=0.01 m" into {km, 1000 m, kilometre} and
     * {cm, 0.01 m}. A line without '=' makes substring throw, which logs the whole table and
     * returns null for all of it.
     */
    private String[][] getUnitsTableFrom(String table) {
        if (table == null) return null;

        StringTokenizer stz = new StringTokenizer(table, ";");
        Vector v = new Vector();
        while (stz.hasMoreTokens()) {
            String line = stz.nextToken().trim();
            // Empty segments are skipped, so a trailing ';' adds no row.
            if (line.length() > 0)  v.add(line);
        }

        String[][] utab = new String[v.size()][];

        for (int i = 0; i < v.size(); i++) {
            String line = v.get(i).toString();
            try {
                // The description starts at the first comma, so a conversion cannot contain one.
                int k = line.indexOf(",");
                if (k>=0) {
                    utab[i] = new String[3];
                    utab[i][2] = line.substring(k+1).trim(); // description
                    line = line.substring(0, k);
                } else {
                    utab[i] = new String[2];
                }
                // The unit is split from its conversion at the first '='.
                k = line.indexOf("=");
                utab[i][0] = line.substring(0, k).trim(); // unit
                utab[i][1] = line.substring(k+1).trim();  // conversion
            } catch (Exception e) {
                Server.err.println(MessageUtils.getMessage("NumericQuestion.ErrorReadingLine", new Object[] {i}) + "\n" + table);
                return null;
            }
        }
        return utab;
    }

    // Write both fields common to all Questions and fields unique to this NumericQuestion
    void writeFieldsTo(Hashtable table) {
        // Keys mirror the names init reads, so this table can be fed back through init to rebuild
        // the question.
        table.put("question", question);
        table.put("answer.num", answer.num);
        table.put("answer.units", answer.units);
        table.put("showUnits", showUnits?"true":"false");
        // Only the settings used by the grading type are written. Both EXACT_VALUE and the unset
        // type are saved as exact_value, so an unset question reloads as exact-value graded.
        switch (gradingType) {
            case EXACT_SIGD:
                table.put("grading", EXACT_SIGD_STR);
                table.put("digit", ""+digit);
                break;
            case TOLER_ABS:
                table.put("grading",   TOLER_ABS_STR);
                table.put("err", ""+errStr);
                break;
            case TOLER_PERC:
                table.put("grading", TOLER_PERC_STR);
                table.put("perc", perc);
                break;
            case TOLER_SIGD:
                table.put("grading", TOLER_SIGD_STR);
                table.put("digit", ""+digit);
                table.put("err", ""+errStr);                
                break;
            case EXACT_VALUE:
            default:
                table.put("grading", EXACT_VALUE_STR);
                break;
        }
        // appendUnits is saved only when a units table is named.
        if (units != null) {
            table.put("units", units);
            table.put("appendUnits", appendUnits?"true":"false");
        }
        switch (negStyle) {// how to include negative numbers
            case NEG_STYLE_PAREN:
                table.put("negStyle", "paren");
                break;
            case NEG_STYLE_BOTH:
                table.put("negStyle", "both");
                break;
            default:
                table.put("negStyle", "minus");
                break;
        }

        // Copies all numeric.* entries, including those from setEnvironment, so the unit tables
        // travel with the question.
        Enumeration e = allUnits.keys();
        while (e.hasMoreElements()) {
            String name = e.nextElement().toString();
            table.put(name, allUnits.get(name));
        }
        // Disabled words leave empty slots between the spaces, e.g. "   arithmetic". init's
        // indexOf tests ignore those slots.
        table.put("numStyle", (acceptThousands?"thousands":"") + " "
                            + (acceptScientific?"scientific":"") + " "
                            + (acceptDollars?"dollars":"") + " "
                            + (acceptArithmetic?"arithmetic":""));
        // The base class writes its common fields last, so any key it shares with the ones above
        // replaces them.
        super.writeFieldsTo(table);
    }

    public String getResponseType() {
        return StringListResponse.getType();
    }

    /**
     * A null response becomes two empty strings so callers can test lengths without null checks.
     * Otherwise entry 0 is the number and entry 1 the units, matching the ans.<id>.0 and
     * ans.<id>.1 inputs.
     */
    private NumberWithUnits getResponse(Response r) {
        NumberWithUnits n = new NumberWithUnits();
        if (r == null) {
            n.num = "";
            n.units = "";
        } else {
            StringListResponse resp = (StringListResponse)r;
            n.num = ((String)resp.getValue(0)).trim();
            n.units = ((String)resp.getValue(1)).trim();
        }
        return n;
    }

    /**
     * Replaces the five characters with special meaning in HTML text and attribute values, so a
     * previous answer containing quotes or angle brackets stays inside its VALUE attribute. null
     * is returned unchanged.
     */
    private static String escapeHtml(String s) {
        if (s == null) return null;
        StringBuffer out = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&':  out.append("&amp;");  break;
                case '<':  out.append("&lt;");   break;
                case '>':  out.append("&gt;");   break;
                case '"':  out.append("&quot;"); break;
                case '\'': out.append("&#39;");  break;
                default:   out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * The hidden length field tells the form reader the response has two entries. Without units
     * the second input is a hidden "1", which keeps grade's empty-units check from scoring the
     * answer 0.
     */
    public final String poseInlineHtml(String id, Response prevResponse, Version v, HttpServletRequest request, boolean disable) throws RandomizationException {
        NumberWithUnits nwu = getResponse(prevResponse);
        StringBuffer sb = new StringBuffer();
        sb.append(this.getResponseTypeTag(id));
        sb.append("<INPUT TYPE=\"hidden\"  NAME=\"ans.").append(id).append(".length\" VALUE=\"2\">");
        sb.append("<SPAN STYLE=\"white-space:nowrap\">");
        sb.append("<INPUT TYPE=\"text\" NAME=\"ans.").append(id).append(".0\" ");
        // readonly still lets the browser submit the values, so a disabled question keeps its
        // previous response.
        if (disable) {
            sb.append(" readonly=\"readonly\" ");
        }
        sb.append("VALUE=\"").append(escapeHtml(nwu.num)).append("\" SIZE=\"8\">");
        if (showUnits) {
            appendNumberHelpLink(sb, "[" + MessageUtils.getMessage("NumericQuestion.Num") + "]");
            sb.append(" <INPUT TYPE=\"text\" NAME=\"ans.").append(id).append(".1\" ");
            if (disable) {
                sb.append(" readonly=\"readonly\" ");
            }
            sb.append("VALUE=\"").append(escapeHtml(nwu.units)).append("\" SIZE=\"12\">");
            appendUnitsHelpLink(sb, "[" + MessageUtils.getMessage("NumericQuestion.Units") + "]");
        } else {
            // The constant "1" is read as a dimensionless unit when grading.
            sb.append("<INPUT TYPE=\"hidden\" NAME=\"ans.").append(id).append(".1\" ").append("VALUE=\"1\" SIZE=\"12\">");
        }
        sb.append("</SPAN>");

        return randomizeText(sb.toString(), v);
    }

    /**
     * Re-emits the previous response as hidden inputs with the same names poseInlineHtml uses, so
     * a hidden question still submits its last answer.
     */
    public String hideInlineHtml(String id, Response prev, Version v, HttpServletRequest request) throws RandomizationException {
        StringBuffer target = new StringBuffer();
        String name = "ans." + id + ".0";

        NumberWithUnits nwu = getResponse(prev);

        target.append(this.getResponseTypeTag(id));
        target.append("<input type=\"hidden\" name=\"ans.").append(id).append(".length\" ");
        target.append("value=\"").append(2).append("\">");
        target.append("<input type=\"hidden\" ");
        target.append("name=\"").append(name).append("\" ");
        target.append("value=\"").append(escapeHtml(nwu.num)).append("\">\n");
        if (showUnits) {
            target.append("<INPUT TYPE=\"hidden\" NAME=\"ans.").append(id).append(".1\" ");
            target.append("VALUE=\"").append(escapeHtml(nwu.units)).append("\"/>");
        } else {
            target.append("<INPUT TYPE=\"hidden\" NAME=\"ans.").append(id).append(".1\" ").append("VALUE=\"1\"/>");
        }

        return target.toString();
    }

    /**
     * Pose whole question in html.
     */
    public String poseInHtml(String id, Response prevResponse, Version v, HttpServletRequest request) {
        NumberWithUnits nwu = getResponse(prevResponse);
        StringBuffer sb = new StringBuffer();
        sb.append(this.getResponseTypeTag(id));
        sb.append("<INPUT TYPE=\"hidden\"  NAME=\"ans.").append(id).append(".length\" VALUE=\"2\">");
        sb.append(question);
        sb.append("<P>\n");
        sb.append("<TABLE>\n");
        sb.append("<TR>\n");
        sb.append("<TD>");
        sb.append("<INPUT TYPE=\"text\" NAME=\"ans.").append(id).append(".0\" ");
        sb.append("VALUE=\"").append(escapeHtml(nwu.num)).append("\" SIZE=\"8\">");
        sb.append("</TD>\n");
        sb.append("<TD>");
        if (showUnits) {
            sb.append("<INPUT TYPE=\"text\" NAME=\"ans.").append(id).append(".1\" ");
            sb.append("VALUE=\"").append(escapeHtml(nwu.units)).append("\" SIZE=\"12\">");
        } else {
            sb.append("<INPUT TYPE=\"hidden\" NAME=\"ans.").append(id).append(".1\" ").append("VALUE=\"1\" SIZE=\"12\">");
        }
        sb.append("</TD>\n");
        sb.append("</TR>\n");
        sb.append("<TR>\n");
        sb.append("<TD>");
        appendNumberHelpLink(sb, MessageUtils.getMessage("NumericQuestion.Number"));
        sb.append("</TD><TD>");
        if (showUnits) {
            if (help != null) {
                // help comes from the numeric.<units>.help entry and is placed into the script
                // string as given.
                sb.append("<A HREF=\"#\" onclick=\"openWindow('").append(help);
                sb.append("', 'unitshelp', 'width=450,height=250,scrollbars'); return false;\">");
                sb.append(MessageUtils.getMessage("NumericQuestion.Units")).append("</A>");
            } else {
                appendUnitsHelpLink(sb, MessageUtils.getMessage("NumericQuestion.Units"));
            }
        }
        sb.append("</TD>\n");
        sb.append("</TR>\n");
        sb.append("</TABLE>\n");
        try {
            return randomizeText(sb.toString(), v);
        } catch (Exception e) {
            return reportRandomizationError(MessageUtils.getMessage("NumericQuestion.QuestionError"), question, e);
        }
    }

    /**
     * Static output shows only the randomized question text, with no inputs.
     */
    public String poseInStaticHtml(Version v) {
        try {
            return randomizeText(question, v);
        } catch (RandomizationException e) {
            return reportRandomizationError(MessageUtils.getMessage("NumericQuestion.QuestionError"), question, e);
        }
    }

    /**
     * Static inline output is a fixed blank line, whatever the version.
     */
    public final String poseStaticInlineHtml(Version v) throws RandomizationException {
        return "____________";
    }

    /**
     * Returns a message or null. The digit count is taken from the raw string, so with digit 3,
     * "2.50" passes and "2.5" is reported. An empty number is reported before that check.
     */
    public String getFormatErrors(Response r, Version v) {
        NumberWithUnits nwu = getResponse(r);
        if (nwu.num.length() == 0)       return MessageUtils.getMessage("NumericQuestion.EmptyResponseField");
        if ((gradingType == TOLER_SIGD || gradingType == EXACT_SIGD) && getSigDig(nwu.num) != digit)
            return MessageUtils.getMessage("NumericQuestion.IncorrectNumberOfSignificantDigits");
        return null;
    }

    /*
     * Go through student number and return what the system sees.  At this stage we:
     *  > return any problems if necessary
     *  > remove "$"  and "," for representation of thousands, big numbers etc.
     *  > replace any "e" with "E"
     */
    private String getNumberForStudent(String s) throws BadNumberException {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case 'e':
                case 'E':  if (acceptScientific) sb.append("E"); else throw new BadNumberException(MessageUtils.getMessage("NumericQuestion.ScientificNotationNotAllowed")); break;
                case '$':  if (!acceptDollars)    throw new BadNumberException(MessageUtils.getMessage("NumericQuestion.SollarSignsNotAllowed")); break;
                case ',':  if (!acceptThousands)  throw new BadNumberException(MessageUtils.getMessage("NumericQuestion.ThousandsSeparatorsNotAllowed")); break;
                default:   sb.append(c);
            }
        }
        s = sb.toString().trim();
            
        // Checked after trimming, so "  -5" is also rejected under paren style.
        if (negStyle == NEG_STYLE_PAREN && s.startsWith("-")) {
        	throw new BadNumberException(MessageUtils.getMessage("NumericQuestion.InvalidNegativeNumber"));
        }

        // "(12)" becomes "-12". isComplete forces minus style whenever arithmetic is on, so after
        // that this rewrite only meets plain numbers.
        if ((negStyle == NEG_STYLE_PAREN || negStyle == NEG_STYLE_BOTH) 
                && s.startsWith("(") && s.endsWith(")")) {
            s = "-" + s.substring(1, s.length()-1);
        }

        // The expression is evaluated with no variables. A parse failure and a non-interval result
        // both give the same syntax error.
        if (acceptArithmetic) {
            Object x;
            try {
                Parser p = new Parser(s);
                x = p.eval(new String[0], new double[0]);
            } catch (Exception e) {
                throw new BadNumberException(MessageUtils.getMessage("NumericQuestion.SyntaxErrorInArithmetic") + " " + s);
            }
            if (x instanceof RealInterval) return s;
            else throw new BadNumberException(MessageUtils.getMessage("NumericQuestion.SyntaxErrorInArithmetic") + " " + s);
        } else {
            try {
                // This only validates the string, so "1/2" is rejected here while arithmetic mode
                // would accept it.
                Double.parseDouble(s);
            } catch (NumberFormatException e) {
                throw new BadNumberException(MessageUtils.getMessage("NumericQuestion.SyntaxErrorInNumber") + " " + s);
            }
        }
        return s;
    }

    /**
     * The query mirrors negStyle and the accept flags so the NumberHelp page can describe only the
     * forms allowed. An unknown negStyle is sent as both.
     */
    private void appendNumberHelpLink(StringBuffer sb, String text) {
        sb.append("<A HREF=\"#\" onclick=\"openWindow(getBaseURL()+'modules/gateway.question.NumberHelp?");
        switch (negStyle) {
            case NEG_STYLE_MINUS:   sb.append("negStyle=minus"); break;
            case NEG_STYLE_PAREN:   sb.append("negStyle=paren"); break;
            case NEG_STYLE_BOTH:
            default:                sb.append("negStyle=both"); break;
        }
        if (acceptThousands)  sb.append("&thousands=true");
        if (acceptScientific) sb.append("&scientific=true");
        if (acceptDollars)    sb.append("&dollars=true");
        if (acceptArithmetic) sb.append("&arithmetic=true");
        sb.append("', 'numerichelp', 'width=450,height=400,scrollbars'); return false;\">");
        sb.append(text).append("</A>");
    }

    /**
     * The table is passed by a persisted key rather than in the URL. When Server.restore finds
     * nothing under the current ref, the table is persisted again and the new key kept. Without a
     * table the key is left empty.
     */
    private void appendUnitsHelpLink(StringBuffer sb, String text) {
        String query = "key=";
        if (unitsTable != null) {
            if (Server.restore(unitsTableSessionRef, true) == null) {
                unitsTableSessionRef = Server.persist(unitsTable, SystemConf.getTestPersist());
            }
            query += unitsTableSessionRef;
        }
        if (appendUnits) query += "&appendUnits=true";
        sb.append("<A HREF=\"#\" onclick=\"openWindow(getBaseURL()+'modules/gateway.question.UnitsHelp?").append(query);
        sb.append("', 'numerichelp', 'width=450,height=650,scrollbars'); return false;\">");
        sb.append(text).append("</A>");
    }

    /*
     * Go through instructor number and return its value.
     */
    private double getNumberForInstructor(String s) throws BadNumberException {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case 'e':
                case 'E':  sb.append("E");     break;
                case '$':  break;
                case ',':  break;
                default:   sb.append(c);
            }
        }
        s = sb.toString().trim();
            
        if ((negStyle == NEG_STYLE_PAREN || negStyle == NEG_STYLE_BOTH) 
                && s.startsWith("(") && s.endsWith(")")) {
            s = "-" + s.substring(1, s.length()-1);
        }

        Object x;
        try {
            Parser p = new Parser(s, Parser.TOLERANCE);
            x = p.eval(new String[0], new double[0]);
        } catch (Exception e) {
            throw new BadNumberException(MessageUtils.getMessage("NumericQuestion.SyntaxErrorInArithmetic") + " " + s);
        }
        // Taking lo of the midpoint interval reduces the result to a single double.
        if (x instanceof RealInterval) return IAMath.midpoint((RealInterval)x).lo();
        throw new BadNumberException(MessageUtils.getMessage("NumericQuestion.SyntaxErrorInArithmetic") + " " + sb.toString());
    }

    /**
     * Returns 1.0, BAD_SIG_FIG_PARTIAL_CREDIT or 0. Any failure to read the number or the units
     * scores 0 rather than throwing.
     */
    public double grade(Response r, Version v) {
        NumberWithUnits nwu = getResponse(r);
        // Empty units score 0. When showUnits is off, the hidden "1" input supplies units so this
        // check passes.
        if (nwu.num == null || nwu.num.trim().length()   == 0 || 
            nwu.units.trim().length() == 0) { 
            return 0.0;
        }
        // Translate units, after the number is checked, before building the response text so that
        // "degC"/"degF" responses are compared in kelvin.
        nwu.units = normalizeForParsing(nwu.units);
        String respStr;
        try {
            // A format the student is not allowed to use, e.g. a ',' when thousands are off,
            // throws BadNumberException and scores 0.
            nwu.num = getNumberForStudent(nwu.num);
            handleUnitsWithTranslations(nwu);
            // Parentheses keep each part whole, e.g. "-3" and "m/s" give "(-3) (m/s)".
            respStr = "(" + nwu.num + ") (" + nwu.units + ")";
        } catch (BadNumberException e) {
            return 0.0;
        }
        Parser responseParser;
        try {
            // This mode must match the one getAnswerParser uses, or equal values could compare
            // unequal.
            int mode = appendUnits ? DimensionedParser.APPEND_UNITS : 0;
            // Unknown or malformed units raise NumberFormatException here.
            responseParser = new DimensionedParser(respStr, mode, unitsTable);
        } catch (NumberFormatException e) {
            return 0.0; // incorrect format of units
        }
        Parser ansParser = getAnswerParser(v);
        switch (gradingType) {
            case EXACT_SIGD:
            case TOLER_SIGD:
                // The value must match first. Then the raw typed string is counted, since nwu.num
                // was rewritten. With digit 3, an answer of 2.50 and a typed "2.5", the values
                // match but the count is 2, so the grade is 0.5.
                if (!ansParser.equals(responseParser)) return 0;
                if (getSigDig(getResponse(r).num) != digit) return BAD_SIG_FIG_PARTIAL_CREDIT;
                return 1.0;
            case EXACT_VALUE:
            case TOLER_PERC:
            case TOLER_ABS:
                try {
                    // Comparing with a tolerance answer can raise UnableToGradeException, which
                    // counts as wrong.
                    return ansParser.equals(responseParser) ? 1.0 : 0;
                } catch (UnableToGradeException e) {
                    return 0;
                }
            // An unset grading type scores 0.
            default: return 0;
        }
    }

    /*
     * Deal with situations where a period may be the last character...
     */
    private String normalizeForParsing(String s) {
        if (s == null || (s = s.trim()).length() == 0) return "1";
        if (s.endsWith(".") && s.length() > 1) return s.substring(0, s.length()-1);
        return s;
    }

    /**
     * Only exact "degC" and "degF" are rewritten, to kelvin expressions. For example, 25 degC
     * becomes "(25) +273.15" K, which is 298.15, and 212 degF becomes (5/9)(180)+273.15, which is
     * 373.15. Applying this to both answer and response lets temperatures compare on one scale.
     */
    private void handleUnitsWithTranslations(NumberWithUnits nwu) {
        if (nwu.units.equals("degC")) {
            // Convert tempC to tempK
            nwu.num = "(" + nwu.num + ") +273.15";
            nwu.units =   "K";
        } else if (nwu.units.equals("degF")) {
            // Convert tempF to tempK
            nwu.num   = "(5/9)((" + nwu.num + ") - 32) +273.15";
            nwu.units = "K";
        }
    }

    /**
     * For algorithmic questions it randomizes the number and error margin for version v on every
     * call. An unreadable margin throws NumberFormatException, which isComplete turns into a
     * message. Static questions reuse the cached parser once isComplete has set it.
     */
    private Parser getAnswerParser(Version v) {
        NumberWithUnits nwu = new NumberWithUnits();
        double err;
        if (isAlgorithmic()) {
            try {
                nwu.num = randomizeNumeric(answer.num, v);
            } catch (RandomizationException e) {
                // If the number cannot be randomized, the unrandomized template text is used
                // instead.
                nwu.num = answer.num;
            }
            try {
                err = Double.parseDouble(randomizeNumeric(errStr, v));
            } catch (Exception e) {
                throw new NumberFormatException(MessageUtils.getMessage("NumericQuestion.CannotUnderstandErrorMargin") + " " + errStr);
            }
        } else {
            if (staticAnswerParser != null) return staticAnswerParser;
            // A non-numeric err throws NumberFormatException here, even for grading types that
            // never use it.
            err   = Double.parseDouble(errStr);
            nwu.num = answer.num;
        }
        try { 
            nwu.num = normalizeForParsing(nwu.num); // deal with situations where period is last character
            // Replaces the text with its evaluated value, e.g. "1,000" becomes "1000.0". If
            // evaluation fails, the normalized text is kept.
            nwu.num = getNumberForInstructor(nwu.num) + "";
        } catch (BadNumberException e) {
            // keep the number as given if it cannot be parsed
        }
        // The units are never randomized. They always come from the stored answer.
        nwu.units = normalizeForParsing(answer.units);  // deal with situations where period is last character
        handleUnitsWithTranslations(nwu);
        // APPEND_UNITS is set exactly when appendUnits is on, and must match the mode used for
        // the response in grade. Only the three tolerance types add TOLERANCE.
        int mode = appendUnits ? DimensionedParser.APPEND_UNITS : 0;

        switch (gradingType) {
            // The answer is rounded to digit significant figures before comparison, so a correctly
            // rounded response matches the rounded value rather than the full-precision one. If
            // the number does not parse, it is used unrounded.
            case EXACT_SIGD: {
                try {
                    double x = Double.parseDouble(nwu.num);
                    SignificantDouble sgd = new SignificantDouble(digit, x);
                    nwu.num = sgd.toString(0);
                } catch (NumberFormatException e) { }
                String s = "(" + nwu.num + ") (" + nwu.units + ")";
                mode |= 0;
                return new DimensionedParser(s, mode, unitsTable);
            } case EXACT_VALUE: {
                String r= "(" + nwu.num + ") (" + nwu.units + ")";
                mode |= 0;
                return new DimensionedParser(r, mode, unitsTable);
            } case TOLER_ABS: {
                // For example, 9.81 with err 0.05 and units m/s^2 builds "(9.81 ? 0.05) (m/s^2)".
                String s = "(" + nwu.num + " ? " + err + ") (" + nwu.units + ")";
                mode |= Parser.TOLERANCE;
                return new DimensionedParser(s, mode, unitsTable);
            } case TOLER_PERC: {
                // The percentage is a unit-free factor, e.g. 5% adds "(1 ? 0.05)", so the allowed
                // band scales with the answer.
                String s = "(" + nwu.num + ") (" + nwu.units + ") (1 ? " + (getPerc(v)/100.0) + ")";
                mode |= Parser.TOLERANCE;
                return new DimensionedParser(s, mode, unitsTable);
            } case TOLER_SIGD: {
                // The width is err multiples of the last significant place. For 800 with digit 3
                // and err 1, getLSU gives 1, building "(800.0 ? 1.0) (units)".
                String s = "(" + nwu.num + " ? " + err * getLSU(digit, nwu.num) + ") (" + nwu.units + ")";
                mode |= Parser.TOLERANCE;
                return new DimensionedParser(s, mode, unitsTable);
            } default: 
                return null;
        }
    }

    /**
     * Counts significant digits in a typed number and stops at an exponent. Leading zeros are
     * skipped. Zeros after the last nonzero digit count only after a decimal point, which resets
     * the trailing count. Examples: "0.00250" gives 3, "2500" gives 2, "2500." gives 4 and "1.2E5"
     * gives 2. Signs, '$' and ',' are ignored.
     */
    private static int getSigDig(String s) {
        boolean isAfterDecimalPoint = false;
        int trailingZeros = 0;
        int d = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ('1'<=c && c<='9') {
                d++;
                trailingZeros=0;
            } else if (c == '0') {
                if (d!=0) {  //don't count leading zeros
                    d++;
                    if (!isAfterDecimalPoint) {
                        trailingZeros++; //track how many zeros follow the last non-zero digit n ###.#0000
                    }
                }
            } else if (c == '.') {
                isAfterDecimalPoint = true;
                trailingZeros = 0;
            } else if (c == 'e' || c == 'E') {
                break;
            }
        }
        return d - trailingZeros;
    }

    /**
     * Size of one unit in the k-th significant place: 10^(exp-k+1), where exp is
     * SignificantDouble.log10(|x|) floored. With 800 (exp 2) and k 3 the result is 1. A zero value
     * uses exp 0, giving 10^(1-k). val must be a plain number, or parseDouble throws.
     */
    private double getLSU(int k, String val) {
        double x = Double.parseDouble(val);
        long exp = x == 0.0 ? 0 : (long) Math.floor(SignificantDouble.log10(Math.abs(x)));
        return Math.pow(10.0, exp-k+1);
    }

    /**
     * Builds a two-table feedback block: the question with a correct or incorrect badge, then the
     * student's answer and, by policy, the correct answer, the comment and any linked hints.
     */
    public String commentOnResponseInHtml(Response r, double grade, Version v, Assignment.FeedbackPolicy fbPolicy) {
        NumberWithUnits nwu = getResponse(r);
        StringBuffer sb = new StringBuffer();
        int ansPolicy;
        int cmtPolicy;
        if (fbPolicy == null) {
            ansPolicy = Assignment.FeedbackPolicy.ALWAYS;
            cmtPolicy = Assignment.FeedbackPolicy.ALWAYS;
        } else {
            ansPolicy = fbPolicy.getAnswerPolicy();
            cmtPolicy = fbPolicy.getCommentPolicy();
        }
        
        // passingScore is refreshed from the response only when a student with an active test
        // record is present. Otherwise the value already held is used.
        Student student = r != null ? r.getStudent() : null;
    	if(student != null ){
    		Student.ActiveTestRecord active = student.getActive();
    		if(active != null){
    			passingScore = r.getPassingScore(active.getQuestionIndex(getID()));    			
    		}
    	}
        
        sb.append("\n\n<table>\n<tr>\n<td width=20></td>\n");
        try {
            sb.append("<td>").append(randomizeText(question, v)).append("</td>\n");
        } catch (Exception e) {
            return reportRandomizationError(MessageUtils.getMessage("NumericQuestion.FeedbackError"), sb.toString(), e);
        }
        sb.append("<td width=20></td>\n");
        sb.append("<td>");
        // The badge uses passingScore, not 1.0, so partial credit at or above the threshold shows
        // as correct.
        sb.append(grade >= passingScore ?
                "<div align='center'><img src=\"modules/skin/images/grading/correct.gif\"><br><b><font color='#006600'>" + MessageUtils.getMessage("Button.Correct.Label") + "</font></b></div>" :
                "<div align='center'><img src=\"modules/skin/images/grading/incorrect.gif\"><br><b><font color='#CC0000'>" + MessageUtils.getMessage("Button.Incorrect.Label") + "</font></b></div>");
        sb.append("</td>\n</tr>\n</table>\n\n");
        sb.append("<table>\n");

        sb.append("<tr valign=to><td align=right><b>")
                .append(MessageUtils.getMessage("NumericQuestion.YourAnswer")).append("</b></td>\n");
        sb.append("<td>");
        sb.append(escapeHtml(nwu.num));
        if (showUnits) sb.append(" ").append(escapeHtml(nwu.units));
        // A grade exactly equal to BAD_SIG_FIG_PARTIAL_CREDIT adds the significant-digits note.
        if (grade == BAD_SIG_FIG_PARTIAL_CREDIT) sb.append(" - ")
                                                   .append(MessageUtils.getMessage("NumericQuestion.IncorrectSignificantDigits"));
        sb.append("</td>");
        sb.append("</tr>\n");

        if (grade >= passingScore) {
            // ALWAYS shows the item always, CORRECT_RESPONSE only when the grade reaches
            // passingScore, and INCORRECT_RESPONSE only when it does not. A null fbPolicy counts as
            // ALWAYS.
            boolean ansOk = ansPolicy == Assignment.FeedbackPolicy.ALWAYS || ansPolicy == Assignment.FeedbackPolicy.CORRECT_RESPONSE;
            if (ansOk) {
                sb.append("<tr><td align=right><b>")
                    .append(MessageUtils.getMessage("NumericQuestion.CorrectAnswer")).append("</b></td><td>");
                try {
                    // If formatting the correct answer throws, the raw answer template is shown
                    // instead.
                    sb.append(getAnswerForFeedback(r, v));
                } catch (Exception e) {
                    sb.append(answer.num);
                }
                sb.append("</td></tr>\n");
            }

            boolean cmtOk = cmtPolicy == Assignment.FeedbackPolicy.ALWAYS || cmtPolicy == Assignment.FeedbackPolicy.CORRECT_RESPONSE;
            if (cmtOk && comment != null) {
                sb.append("<tr valign=top><td align=right><b>")
                    .append(MessageUtils.getMessage("NumericQuestion.Comment")).append("</b></td><td>");
                try {
                    sb.append(randomizeText(comment, v));
                } catch (Exception e) {
                    return reportRandomizationError(MessageUtils.getMessage("NumericQuestion.FeedbackError"), sb.toString(), e);
                }
                sb.append("</td></tr>\n");
            }
        } else {
            // The wrong-answer branch mirrors the one above, with INCORRECT_RESPONSE taking the
            // place of CORRECT_RESPONSE.
            boolean ansOk = ansPolicy == Assignment.FeedbackPolicy.ALWAYS || ansPolicy == Assignment.FeedbackPolicy.INCORRECT_RESPONSE;
            if (ansOk) {
                sb.append("<tr><td align=right><b>")
                    .append(MessageUtils.getMessage("NumericQuestion.CorrectAnswer")).append("</b></td><td>");
                try {
                    sb.append(getAnswerForFeedback(r, v));
                } catch (Exception e) {
                    sb.append(answer.num);
                }
                sb.append("</td></tr>\n");
            }

            boolean cmtOk = cmtPolicy == Assignment.FeedbackPolicy.ALWAYS || cmtPolicy == Assignment.FeedbackPolicy.INCORRECT_RESPONSE;
            if (cmtOk && comment != null) {
                sb.append("<tr valign=top><td align=right><b>")
                    .append(MessageUtils.getMessage("NumericQuestion.Comment")).append("</b></td><td>");
                try {
                    sb.append(randomizeText(comment, v));
                } catch (Exception e) {
                    return reportRandomizationError(MessageUtils.getMessage("NumericQuestion.FeedbackError"), sb.toString(), e);
                }
                sb.append("</td></tr>\n");
            }
        }
        
        //Now include any hints that might be indexed to the current response.
        if(student!=null)
            sb.append(getRefdHintsAsHtml(r));

        sb.append("</table>\n\n");
        return sb.toString();
    }

    /**
     * Return the formatted correct answer as a string using current numeric settings.
     * 
     */
    public String getAnswerForFeedback(Response r, Version v) throws RandomizationException {
        return format(randomizeNumeric(answer.num, v), answer.units, true, v);
    }

    /**
     * Echoes the student's typed text escaped, without reformatting or units translation.
     */
    public String getResponseForFeedback(Response r, Version v) throws RandomizationException {
        NumberWithUnits nwu = getResponse(r);
        StringBuffer sb = new StringBuffer();
        sb.append(escapeHtml(nwu.num));
        if (showUnits) sb.append(" ").append(escapeHtml(nwu.units));
        return sb.toString();
    }

    /**
     * Sig-digit types show the value through SignificantDouble, other types through numfmt, and
     * non-numeric text unchanged. With showTolerance on, the margin is appended. For example,
     * TOLER_ABS with 9.81, err 0.05 and units m gives "9.81&plusmn;0.05&nbsp;m".
     */
    private String format(String num, String units, boolean showTolerance, Version v) {
        String fmtNum;
        try {
            double x = Double.parseDouble(num);
            if (gradingType == EXACT_SIGD || gradingType == TOLER_SIGD) {
                SignificantDouble sgd = new SignificantDouble(digit, x);
                fmtNum = sgd.toString();
            } else {
                fmtNum = numfmt(x);
            }
        } catch (Exception e) {
            fmtNum = num;
        }
        try {
            if (showTolerance && gradingType == TOLER_ABS) {
                double err = Double.parseDouble(randomizeNumeric(errStr, v));
                fmtNum += "&plusmn;" + numfmt(err);
            } else if (showTolerance && gradingType == TOLER_SIGD) {
                double err = Double.parseDouble(randomizeNumeric(errStr, v));
                // getLSU needs num to be a plain number. If it is not, the exception is swallowed
                // and no margin is shown.
                fmtNum += "&plusmn;" + numfmt(err * getLSU(digit, num));
            }
        } catch (Exception e) {}
        // An empty units string is shown as a no-units label rather than nothing.
        if (showUnits) fmtNum += "&nbsp;" + (units.length() == 0 ? "[" + MessageUtils.getMessage("NumericQuestion.NoUnits") + "]" :
                                                                          units);
        if (showTolerance && gradingType == TOLER_PERC) fmtNum += "&nbsp;&plusmn;&nbsp;" + Double.toString(getPerc(v)) + "%";
        if (showTolerance && (gradingType == TOLER_SIGD || gradingType == EXACT_SIGD)) {
            fmtNum += "&nbsp;[" + MessageUtils.getMessage("NumericQuestion.SignificantDigitsRequired", new Object[] {digit}) + "]";
        }
        return fmtNum;
    }

    /**
     * Tries the literal perc first, then its randomized form for this version, and keeps 5.0 when
     * neither parses.
     */
    private double getPerc(Version v) {
        double p = 5.0;
        try {
            p = Double.valueOf(perc).doubleValue();
        } catch(NumberFormatException e) {
            try {
                p = Double.valueOf(randomizeNumeric(perc, v)).doubleValue();
            } catch (RandomizationException e1) {
            } catch (NumberFormatException e1) {
            }
        }
        return p;
    }

    /**
     * Formats the magnitude, then adds the sign in the question's style, with BOTH using a minus.
     * For example, -1234.5 with thousands on and paren style gives "(1,234.5)", and 0.0005 with
     * scientific on gives "5E-4".
     */
    private String numfmt(double x) {
        double a = Math.abs(x);
        DecimalFormat fmt;
        if (acceptScientific && a != 0.0 && (a > MAX_LONG_FORMAT || a < MIN_LONG_FORMAT))  fmt = SCI_FORMAT; 
        else if (acceptThousands) fmt = LONG_FORMAT;
        else                      fmt = PLAIN_LONG_FORMAT;

        String s;
        // The formats are shared statics and DecimalFormat is not thread-safe, so each use locks
        // the chosen instance.
        synchronized (fmt) {
            s = fmt.format(a);
        }
        if (x<0) {
            switch (negStyle) {
                case NEG_STYLE_PAREN: s = "(" + s + ")"; break;
                case NEG_STYLE_BOTH:  
                case NEG_STYLE_MINUS:
                default:              s = "-" + s;       break;
            }
        }
        return s;
    }

    /**
     * A single entry of the number and units joined by a space. getSize therefore always returns
     * 1.
     */
    public String[] getAnswer() {
        String[] ans = { answer.toString() };
        return ans;
    }

    public int getSize() {
        return getAnswer().length;
    }

    /**
     * Copies only numeric.* keys into allUnits and ignores a null set. Calling it before
     * isComplete lets those tables be found by the units lookup.
     */
    public void setEnvironment(Properties p) {
        if (p == null) return;
        Enumeration e = p.keys();
        while (e.hasMoreElements()) {
            String name = e.nextElement().toString();
            if (name.startsWith("numeric.")) {
                allUnits.put(name, p.get(name));
            }
        }
    }
}
