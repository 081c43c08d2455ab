package server.cgi;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.session.SessionManager;
import com.tallezo.mapleta.utilities.web.UTF8Encoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;
import java.util.Vector;

import mml.GraphicRenderer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import server.Server;

/**
 * The CGI class provides a set of methods for simplifying interactions with Server side HTML. It is the super class
 * for all Server side interaction. Subclasses should remain high-level interfaces which allow a user to retrieve
 * values via a property list (defined in the CGIProperties class), set key values as hidden and the like.
 */
public class CGI {

    protected static Log log = LogFactory.getLog(CGI.class);

    public CGIProperties cgi;

    protected StringBuffer html_out = new StringBuffer();

    Stack popupStack = new Stack();    // popups should not iterfere with HTML output

    private GraphicRenderer mathRenderer;
    private Hashtable<String, File> includeFromTable = new Hashtable<String, File>();

    private boolean printStreamOn = true;
    private HashMap<String, String[]> hidden = new HashMap<String, String[]>();

    private boolean renderMathML = true;

    class ConditionState {

        private final int UNSET = 0;
        private final int IF_STATE = 1;
        private final int ELIF_STATE = 2;
        private final int ELSE_STATE = 3;
        private final int FI_STATE = 4;

        private boolean parentState = true;
        private boolean previouslyMet = false;
        private boolean current = false;

        private int lastStateSet = UNSET;

        ConditionState(ConditionState parent) {
            this();
            parentState = parent.getState();
        }

        ConditionState() {
        }

        void setIfState(boolean x) {
            if (lastStateSet != UNSET) {
                throw new IllegalArgumentException(
                        MessageUtils.getMessage("Server.CGI.Error.RepeatedCallToIf"));
            }
            current = x;
            lastStateSet = IF_STATE;
        }

        // condition of an 'elif' call
        void setElifState(boolean x) {
            if (lastStateSet != IF_STATE && lastStateSet != ELIF_STATE) {
                throw new IllegalArgumentException(
                        MessageUtils.getMessage("Server.CGI.Error.ElifCallWithoutIf"));
            }
            previouslyMet |= current;
            current = x;
            lastStateSet = ELIF_STATE;
        }

        void setElseState() {
            // Had an else statement
            if (lastStateSet != IF_STATE && lastStateSet != ELIF_STATE) {
                throw new IllegalArgumentException(
                        MessageUtils.getMessage("Server.CGI.Error.ElseCallWithoutIf"));
            }
            previouslyMet |= current;
            lastStateSet = ELSE_STATE;
        }

        void setFiState() {
            lastStateSet = FI_STATE;
        }

        boolean getState() {
            switch (lastStateSet) {
                case IF_STATE:
                    return current & parentState;
                case ELIF_STATE:
                    return current & !previouslyMet & parentState;
                case ELSE_STATE:
                    return !previouslyMet & parentState;
                case FI_STATE:
                    return parentState;
            }
            throw new IllegalArgumentException("Call to getState w/o initializing");
        }
    }

    private Stack cstack = new Stack();
    private ConditionState cstate;

    private static char[] uniqueVarNameArr = new char[3];

    class CgiFormatException extends IllegalArgumentException {
    }

    // Hide the constructor from outside the module.
    CGI() {
    }

    public StringBuffer debug() {
        StringBuffer sb = new StringBuffer();
        Enumeration e = cgi.keys();
        sb.append("<p><hr><p><center>");
        sb.append("<table border=\"2\" cellpadding=\"3\">\n");
        sb.append("<tr align=\"center\"><th>Variable</th><th>Value</th></tr>");

        while (e.hasMoreElements()) {
            String variable = (String) e.nextElement();
            Object value = cgi.get(variable);
            if (value instanceof Vector) {
                Enumeration values = ((Vector) value).elements();
                while (values.hasMoreElements()) {
                    sb.append("<tr align=\"center\"><td>" + variable + "</td><td>" +
                            (String) values.nextElement() + "</td></tr>\n");
                }
            } else {
                sb.append("<tr align=\"center\"><td>" + variable + "</td><td>" + value +
                        "</td></tr>\n");
            }
        }

        sb.append("</table>\n");
        sb.append("</center><p><hr><p>");

        return sb;
    }

    public static void debug(Object obj) {
        if (!log.isDebugEnabled()) {
            return;
        }

        StringWriter strw = new StringWriter();
        (new Throwable()).printStackTrace(new PrintWriter(strw));
        String message = strw.toString();
        int i = message.indexOf("at ");
        i = message.indexOf("at ", i + 1) + 3;
        int j = message.indexOf("\n", i);
        Server.debug.println(message.substring(i, j) + ">> " + obj.toString());
    }

    public void errorMessage(Exception e) {
        try {
            PrintWriter out = cgi.getResponse().getWriter();
            out.print("<pre>");
            e.printStackTrace(out);
            out.println("</pre>");
        } catch (IOException iox) {
            iox.printStackTrace();
        }
    }

    /**
     * Generate a URLencoded query string for a series of key value pairs which have been tagged as hidden.
     * If there are no hidden keys then an empty string is returned. <b>Note</b> - this is just the query
     * string which has no domain name and may need to be prefixed with one. This method will not generate the
     * hiddens either, view the hide method for that functionality.
     *
     * @return URLencoded query string for a series of key value pairs.
     */
    public String getHiddenDataAsQueryString() {
        StringBuffer query = new StringBuffer();

        for (Map.Entry<String, String[]> entry : hidden.entrySet()) {
            for (String s : entry.getValue()) {
                query.append(urlEscape(entry.getKey()));
                query.append('=');
                query.append(urlEscape(s));
                query.append('&');
            }
        }

        return query.toString();
    }

    /**
     * Retrieve the value for a hidden property.
     *
     * @param name
     * @return value if found, null if the property does not exist or has more than one value.
     */
    public String getHiddenProperty(String name) {
        String[] vals = hidden.get(name);

        return vals == null || vals.length != 1 ? null : vals[0];
    }

    /**
     * Get a read-only view of the hidden Map
     *
     * @return an unmodifiable view of the map of hidden values for this session
     */
    public Map<String, String[]> getHiddenMap() {
        return Collections.unmodifiableMap(hidden);
    }

    /**
     * Mark a variable to be retained between submittions of data through the server. The current value is
     * removed from the cgi properties and stored as a hidden value, which is written to the page as a hidden
     * input field by the <code>hidden</code> instruction.
     *
     * @param variable key associated with the value to store
     */
    public void hide(String variable) {
        Object value = cgi.remove(variable);
        if (value instanceof Vector) {
            hideIt(variable, (String[]) ((Vector) value).toArray(new String[0]));
        } else {
            hideIt(variable, (String) value);
        }
    }

    /**
     * Remove the hidden property. Watch out, I won't warn you if the property listed does not currently
     * exist in the hidden list. Think of this method as returning the hidden list to the state it was in
     * before the property existed.
     *
     * @param variable hidden property to remove.
     */
    public void unhide(String variable) {
        hidden.remove(variable);
    }

    /**
     * Mark a variable to be retained between submittions of data through the server. Similar to the
     * hide(String) method but in this case you may set the hidden value for the key to anything.
     *
     * @param variable key associated with the value to store
     * @param value    value to store
     * @see server.cgi.CGI#hide(String)
     */
    public void hide(String variable, String value) {
        hideIt(variable, value);
        cgi.remove(variable);
    }

    public void hide(String variable, String[] values) {
        hideIt(variable, values);
    }

    /**
     * Sets the value for the hidden property. The interface is that of a hashmap, so if two puts to the same
     * value are hidden then the second overwrites the first.
     *
     * @param variable name of value to hide
     * @param value    new value
     */
    private void hideIt(String variable, String value) {
        hidden.put(variable, new String[]{value});
    }

    private void hideIt(String variable, String[] values) {
        hidden.put(variable, values);
    }

    /**
     * Mark a series of values to be retained between submittions of data through the server. Mostly used
     * as "hide everything except these" but it is just a wrapper of <a href="#hide(String)">hide(String)</a>
     *
     * @param variables key associated with the values to store
     */
    public void hide(String[] variables) {
        for (int i = 0; i < variables.length; ) {
            hide(variables[i++]);
        }
    }

    /**
     * Associate a file with a key, for use by the <code>includefrom</code> instruction.
     *
     * @param key key of file in table
     * @param f   file to include
     */
    public void includeFromKey(String key, File f) {
        includeFromTable.put(key, f);
    }

    /**
     * Read in a list of key-value pairs with a CGIReader.
     */
    public static Properties load(Reader r)
            throws IOException {
        Properties h = new Properties();
        CGIReader fr = new CGIReader(r);
        String[] pair;

        while ((pair = fr.readPair()) != null) {
            h.put(pair[0], pair[1]);
        }

        fr.close();

        return h;
    }

    private StringBuffer makePopup(String messg) {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < messg.length(); i++) {
            char c = messg.charAt(i);
            switch (c) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                default:
                    sb.append(c);
            }
        }

        StringBuffer popup = new StringBuffer("\n");
        popup.append(
                "<script language=JavaScript>\n"
                        + "<!--\n\n"
                        + "\talert(\"")
                .append(sb).append("\");\n")
                .append(
                        "\n"
                                + "//-->\n"
                                + "</script>\n");

        return popup;
    }

    public static synchronized String getUniqueVarName() {
        for (int i = 0; i < uniqueVarNameArr.length; i++) {
            char c = uniqueVarNameArr[i];
            if (c < 'a' || c >= 'z') {
                uniqueVarNameArr[i] = 'a';
            } else {
                uniqueVarNameArr[i]++;
                break;
            }
        }

        return new String(uniqueVarNameArr);
    }

    /**
     * Generate a URLencoded query string for a series of key value pairs inherent in the cgi properties file.
     * If there are no key values then an empty string is returned. <b>Note</b> - this is just the query
     * string which has no domain name and may need to be prefixed with one. This method will not generate the
     * hiddens either.
     *
     * @return URLencoded query string for a series of key value pairs.
     */
    public String storeEnvironmentAsQueryString() {
        StringBuffer query = new StringBuffer();
        Enumeration e = cgi.keys();

        while (e.hasMoreElements()) {
            String varName = (String) e.nextElement();
            Object value = cgi.get(varName);
            if (value instanceof String) {
                query.append(urlEscape(varName)).append('=').append(urlEscape((String) value));
            } else if (value instanceof Vector) {
                Vector list = (Vector) value;
                Enumeration f = list.elements();
                while (f.hasMoreElements()) {
                    query.append(urlEscape(varName)).append('=').append(urlEscape((String) f.nextElement()));
                    if (f.hasMoreElements()) {
                        query.append('&');
                    }
                }
            } else {
                query.append(urlEscape(varName)).append('=').append(urlEscape(value.toString()));
            }
            if (e.hasMoreElements()) {
                query.append('&');
            }
        }

        return query.toString();
    }

    public StringBuffer manage(File f) {
        BufferedReader in = null;
        StringBuffer html_out = new StringBuffer();

        try {
            in = new BufferedReader(new FileReader(f));
            manage(in, html_out);
            return html_out;
        } catch (IOException e) {
            html_out.append("<h1>Error</h1>");
            html_out.append(MessageUtils.getMessage("Server.CGI.ErrorHandlingFile"));
            html_out.append(f.getPath());
            html_out.append("<br>");
            html_out.append(e.getMessage());
            html_out.append("</body>");

            e.printStackTrace();

            return html_out;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void manage(BufferedReader in, StringBuffer html_out)
            throws IOException {
        boolean inOutputMode = true;
        boolean inMathMode = false;
        StringBuffer instructions = new StringBuffer();
        StringBuffer mathbuffer = new StringBuffer();
        char[] buff = new char[6];

        int c;
        int lineno = 1;
        try {
            while ((c = in.read()) != -1) {
                if (inOutputMode) {
                    switch (c) {
                        case '\r':
                            lineno += 1;
                            html_out.append('\r');
                            in.mark(1);
                            if ((c = in.read()) == '\n') {
                                html_out.append('\n');
                            } else {
                                in.reset();
                            }
                            break;
                        case '\n':
                            lineno += 1;
                            html_out.append('\n');
                            break;
                        case '<':
                            // Ensure that we detect the math close tag even if there is a start tag nested within
                            // the mathML.

                            in.mark(6);
                            int numRead = in.read(buff, 0, 6);
                            in.reset();
                            if (startsWith(buff, "!--", numRead)) {
                                in.skip(3);
                                inOutputMode = false;
                                instructions.setLength(0);
                            } else if (startsWith(buff, "math>", numRead)) {
                                inMathMode = true;
                                mathbuffer.setLength(0);
                                mathbuffer.append("<math>");
                                in.skip(5);
                            } else if (startsWith(buff, "math ", numRead)) {
                                inMathMode = true;
                                mathbuffer.setLength(0);
                                mathbuffer.append("<math ");
                                in.skip(5);
                            } else if (startsWith(buff, "/math>", numRead)) {
                                inMathMode = false;
                                mathbuffer.append("</math>");
                                in.skip(6);
                                if (printStreamOn) {
                                    if (!renderMathML) {
                                        html_out.append(mathbuffer.toString());
                                    } else {
                                        html_out.append(parseMathML(mathbuffer.toString()));
                                    }
                                }
                            } else if (inMathMode) {
                                mathbuffer.append('<');
                            } else if (printStreamOn) {
                                html_out.append('<');
                            }
                            break;
                        default:
                            if (inMathMode) {
                                mathbuffer.append((char) c);
                            } else if (printStreamOn) {
                                html_out.append((char) c);
                            }
                            break;
                    }
                } else {
                    // In instruction mode
                    if (c == '-') {
                        in.mark(2);
                        boolean end0, end1;

                        if ((end0 = (in.read() == '-')) & (end1 = (in.read() == '>'))) {
                            inOutputMode = true;
                            parseInstructions(instructions.toString(), html_out);
                        } else {
                            // Not an end instructions tag
                            instructions.append('-');
                            in.reset();
                        }
                    } else {
                        instructions.append((char) c);
                    }    // everything else
                }        // in instruction mode
            }            // while there is input
            if (mathRenderer != null)
                mathRenderer = null;
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(MessageUtils.getMessage("Server.CGI.ErrorInLine", new Object[]{lineno}) + e.getMessage());
        }
    }

    private static boolean startsWith(char[] buff, String startSegment, int len) {
        int n = startSegment.length();
        if (n > len) {
            return false;
        }
        for (int i = 0; i < n; i++) {
            if (buff[i] != startSegment.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    private String parseMathML(String s) {
        if (mathRenderer == null) {
            String userAgent = "";
            if (this instanceof JavaCGI) {
                userAgent = ((JavaCGI) this).getHttpServletRequest().getHeader("USER-AGENT");
            }
            try {
                mathRenderer = GraphicRenderer.getInstance();
            } catch (Throwable x){
                return "<img src=\"modules/mml/images/brokenMML.gif\">&nbsp;[" +
                        "Broken math renderer" +
                        "]";
            }
        }

        try {
            return mathRenderer.render(s);
        } catch (Exception e) { /* just in case */
            return "<img src=\"modules/mml/images/brokenMML.gif\">&nbsp;[" +
                    "Broken math tag" +
                    "]";
        }
    }

    /**
     * Parse each line of instructions, and take the appropriate action.
     *
     * @param instructions   Each line is an instruction of the form : key [value]
     * @param html_out HTML stream
     * @throws IOException Invalid instruction
     */
    private void parseInstructions(String instructions, StringBuffer html_out)
            throws IOException {
        Reader in = new StringReader(instructions);
        CGIStreamTokenizer t = new CGIStreamTokenizer(in, this);
        StringBuffer sb = new StringBuffer();
        String s;

        while (t.nextToken() != StreamTokenizer.TT_EOF) {
            s = t.sval;
            if (t.ttype == '%' && printStreamOn) {
                html_out.append("<!--");
                while ((t.ttype = in.read()) != -1) {
                    html_out.append((char) t.ttype);
                }
                html_out.append("-->");
                break; // nothing can come after %
            }

            if (t.ttype == StreamTokenizer.TT_WORD) {
                if (s.equals("if")) {
                    boolean value = t.conditionValue();

                    if (cstate == null) {
                        cstate = new ConditionState();
                    } else {
                        cstack.push(cstate);
                        cstate = new ConditionState(cstate);
                    }

                    cstate.setIfState(value);

                    printStreamOn = cstate.getState();
                } else if (s.equals("elif")) {
                    boolean value = t.conditionValue();

                    if (cstate == null) {
                        if (cstack.isEmpty()) {
                            throw new IOException(
                                    MessageUtils.getMessage("Server.CGI.Error.CalledElifWithoutIf"));
                        }

                        cstate = (ConditionState) cstack.pop();
                    }

                    cstate.setElifState(value);
                    printStreamOn = cstate.getState();
                } else if (s.equals("else")) {
                    if (cstate == null) {
                        if (cstack.isEmpty()) {
                            throw new IOException(MessageUtils.getMessage("Server.CGI.Error.CalledElseWithoutIf"));
                        }

                        cstate = (ConditionState) cstack.pop();
                    }

                    cstate.setElseState();
                    printStreamOn = cstate.getState();
                } else if (s.equals("fi")) {
                    if (cstate == null) {
                        throw new IOException(MessageUtils.getMessage("Server.CGI.Error.CalledFiWithoutIf"));
                    }
                    cstate.setFiState();
                    printStreamOn = cstate.getState();

                    if (cstack.isEmpty()) {
                        cstate = null;
                    } else {
                        cstate = (ConditionState) cstack.pop();
                    }
                } else if (s.equals("on")) {
                    if (cstate == null || cstate.getState()) {
                        printStreamOn = true;
                    }
                    cstate = null;
                } else if (s.equals("off")) {
                    if (cstate == null || cstate.getState()) {
                        printStreamOn = false;
                    }
                    cstate = null;
                } else if (printStreamOn) {

                    if (s.equals("print")) {
                        String key = t.getArg();
                        String deflt = getHiddenProperty(key) != null ? getHiddenProperty(key) : "";
                        String value = cgi.getProperty(key, deflt);

                        // CGI print statements can print html; a value as the request sent it is printed as text
                        manage(new LineNumberReader(new StringReader(
                                value.equals(cgi.getRequest().getParameter(key)) ? escapeHTML(value) : value)), html_out);
                    }
                    else if (s.equals("printmessagejsp")) {
                        String[] params = t.getArg().split(",");
                        trim(params);
                        String keyName = params[0];
                        String keyValue = new String();
                        int numAttributes = params.length - 1;
                        if (numAttributes == 0) {
                            keyValue = MessageUtils.getMessage(keyName);
                        } else { // we have attributes to insert to message text
                            String[] attributeNames = new String[numAttributes];
                            System.arraycopy(params, 1, attributeNames, 0, numAttributes);

                            String[] attributeValues = new String[numAttributes];
                            attributeValues = getAttributes(attributeNames);
                            for (int i = 0; i < attributeValues.length; ++i) {
                                attributeValues[i] = escapeHTML(attributeValues[i]);
                            }
                            keyValue = MessageUtils.getMessage(keyName, (Object[]) attributeValues);

                        }
                        html_out.append(keyValue);
                    } else if (s.equals("escape")) {
                        manage(new LineNumberReader(new StringReader(urlEscape(cgi.getProperty(t.getArg(), "")))),
                                html_out);
                    } else if (s.equals("include")) {
                        html_out.append(manage(new File(t.getArg())));
                    } else if (s.equals("includefrom")) {
                        File f = includeFromTable.get(t.getArg());

                        html_out.append(manage(f));
                    } else if (s.equals("mathmlon")) {
                        renderMathML = true;
                    } else if (s.equals("mathmloff")) {
                        renderMathML = false;
                    } else if (s.equals("hidden")) {                   // hidden special cases
                        if (hidden.size() > 0) {
                            doHide(hidden, html_out);
                        }

                        while (!popupStack.empty()) {
                            html_out.append(makePopup((String) popupStack.pop()));
                        }
                    } else {                                            // invalid command
                        t.error();
                    }
                }    // printStreamOn
            }        // TT_WORD
        }            // processTokens
    }

    private void doHide(Map<String, String[]> hidden, StringBuffer sb) {
        for (Map.Entry<String, String[]> entry : hidden.entrySet()) {
            for (String s : entry.getValue()) {
                if (s != null) {
                    sb.append("<input type=\"hidden\" name=\"").append(entry.getKey()).append("\" value=\"").append(quoteEscape(s)).append("\">");
                }
            }
        }
    }

    public void popup(String messg) {
        popupStack.push(messg);
    }

    public static String quoteEscape(String s) {
        return s.replaceAll("\"", "&quot;");
    }

    /** Puts a escape character before single quotes 
     * i.e. don't -> don\'t
     * @param s string to be escaped
     * @return s escaped
     */
    public static String singleQuoteEscape(String s) {
        StringBuffer sb = new StringBuffer();
        if (s.indexOf("\'") != -1) { // has one quote character
        
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '\'') {
                    sb.append("\\\'");
                } else {
                    sb.append(c);
                }
            }
            return sb.toString();
        } else { // return string as is
            return s;
        }

    }
    /**
     * Given a string, text, replace any strings with corresponding
     * html entities inside text. These text entities should
     * be replace inside broswers with their representative characters
     *
     * @param text String with text entities in html (i.e. &lt;)
     * @return string with representative characters (i.e <)
     */
    public static String unescapeHTML(String text) {
        //replace &amp; last, so that an escaped entity stays as its text
        String html = "";
        html = text.replace("&lt;", "<");
        html = html.replace("&gt;", ">");
        html = html.replace("&quot;", "\"");
        html = html.replace("&amp;", "&");
        return html;
    }

    /**
     * Given a string, text, replace any special characters
     * with corresponding html entities. These text entities should
     * be replace inside broswers with their representative characters
     * @param text String with special characters (i.e. < )
     * @return string with text entities (i.e &lt;)
     */
    public static String escapeHTML(String text) {
        //just replace & first then do other checks
        String html = "";
        html = text.replace("&", "&amp;");
        html = html.replace("<", "&lt;");
        html = html.replace(">", "&gt;");
        html = html.replace("\"", "&quot;");
        return html;
    }

    public static String textToHTML(String text) {
        boolean gotNewLine = false;
        StringWriter out = new StringWriter();
        BufferedReader in = new BufferedReader(new StringReader(text));
        char[] buff = new char[3];
        int c;
        int numRead;

        try {
            while ((c = in.read()) != -1) {
                switch (c) {
                    case '\r':
                        in.mark(1);
                        if (in.read() != '\n') {
                            in.reset();
                        }
                        // fall through
                    case '\n':
                        if (gotNewLine) {
                            out.write("<p>\n");
                            gotNewLine = false;
                        } else {
                            gotNewLine = true;
                        }
                        break;

                    case '&':
                        out.write("&amp;");
                        gotNewLine = false;
                        break;

                    case '<':
                        in.mark(3);
                        numRead = in.read(buff, 0, 3);
                        in.reset();

                        if (startsWith(buff, "br>", numRead)) {
                            in.skip(3);
                            out.write("<br>");
                            gotNewLine = false;
                        } else if (startsWith(buff, "p>", numRead)) {
                            in.skip(2);
                            out.write("<p>");
                            gotNewLine = false;
                        } else {
                            out.write("&lt;");
                            gotNewLine = false;
                        }
                        break;

                    case '>':
                        out.write("&gt;");
                        gotNewLine = false;
                        break;

                    default:
                        if (gotNewLine) {
                            out.write("<br>");
                        }
                        out.write(c);
                        gotNewLine = false;
                        break;
                }
            }
            return out.toString();
        } catch (IOException e) {
            return "IOException in server.cgi.CGI.textToHTML()";
        }
    }

    private String unescape(String s)
            throws CgiFormatException {
        return UTF8Encoder.unescape(s, true);
    }

    public static String urlEscape(String s) {
        if (s == null){
            return "";
        }
        return UTF8Encoder.escape(s, false);
    }

    public boolean isBBSession() {
        return SessionManager.isBBSession(cgi.getRequest());
    }

    public boolean isVistaSession() {
        return SessionManager.isVistaSession(cgi.getRequest().getSession(false));
    }

    public String getVistaGradeType() {
        return SessionManager.getVistaGradeType(cgi.getRequest().getSession(false));
    }

    /**
     * Calls trim on each element of the input array.
     * Any null element remains null after this method is called
     *
     * @param strings the array
     */
    public void trim(String[] strings) {
        int length = strings.length;
        for (int i = 0; i < length; i++) {
            if (strings[i] != null) {
                strings[i] = strings[i].trim();
            }
        }
    }

    /**
     * Pull values out of CGI for given names.
     * @param attrNames
     * @return String[] containing values in order
     */
    public String[] getAttributes(String[] attrNames) {
        int length = attrNames.length;
        String[] attrVals = new String[length];
        for (int i = 0; i < length; i++) {
            String name = attrNames[i];
            String deflt = getHiddenProperty(name) != null ? getHiddenProperty(name) : "";
            attrVals[i] = cgi.getProperty(name, deflt);
        }
        return attrVals;
    }


}
