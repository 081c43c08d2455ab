package gateway.question;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.gateway.GatewayService;
import com.tallezo.mathdoc.util.WmiMathTools;
import com.tallezo.server.router.MapleCall;

import edu15.Properties;

import gateway.response.StringListResponse;
import gateway.util.UserAgent;

import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import mml.GraphicRenderer;

import parser.MathMLParser;

import server.cgi.CGI;
import server.cgi.Cookie;

/**
 * <p>
 * This class is intended to be a superclass for all question types that are 
 * based in mathematics. It allows them to share some of the features that 
 * are common to many questions, such as toggling between MathML and text 
 * input.
 * </p>
 */
public abstract class MathQuestion extends Question {   

    /* 
     * Help link for the 2D symbol entry mode.
     */
    private static final String SYMBOL_MODE_HELP_URL = new StringBuilder(
        "javascript:getHelp('math_symbol_mode','")
            .append(GatewayService.getServerURL()).append("')").toString(); 

    private static final String TEXT_MODE_HELP_URL = new StringBuilder(
        "javascript:getHelp('math_text_mode','")
            .append(GatewayService.getServerURL()).append("')").toString();

    /**
     * Default font size for input controls.
     */
    private static final int DEFAULT_EDITOR_POINT_SIZE = 18;

    /**
     * XSL stylesheet to translate mathml into our 1D style Maple syntax.
     */
    private static final String MML_TO_FORMULA_XSL_URL = "/mml/mml2formula.xsl";

    /** XML defintion of the palette to use in the 2-D input controls */ 
    private static final String TOOLBAR_DEF_URL =
        "/gateway/question/mathQuestionToolbar.xml"; 
    private static final String TOOLBAR_DEF;
    static {
        TOOLBAR_DEF = readResourceAsString(TOOLBAR_DEF_URL);
    }
    /** String which can be overridden to define the toolbar pallette to use */
    private String toolbarDef; 

    /** URL for the MathML entity definitions. */
    private static final String MML_ENTITY_DEF_URL = "/mml/mml.dtd";
    private static final String MML_ENTITY_DEF;
 
    /** MathML type */
    static final int PRESENTATION_MML = 0;
    static final int CONTENT_MML = 1;

    /*
     * The following variables will be used in converting unicode characters
     * (for greek letters and infinity) to ASCII. 
     */
    private static final char ALPHA = 0x3B1;
    private static final char OMEGA = 0x3C9;
    private static final char INFIN = 0x221E; 
    private static final String LCGREEK[] = {"alpha", "beta", "gamma", 
                                             "delta", "epsilon", "zeta", "eta",
                                             "theta", "iota", "kappa", "lambda", 
                                             "mu", "nu" , "xi", "omicron", 
                                             "pi","rho", "sigma", "sigma", 
                                             "tau", "upsilon", "phi", "chi",
                                             "psi", "omega",};
    /**
     * XSL transformer object that is used to translate MathML into our
     * style of Maple formulas.
     */
    private static Transformer STD_XSL_TRANS;
    /**
     * Loads the stylesheet used by mmlToFormula.
     */
    static {
        try {
            // setup the stylesheet...
            TransformerFactory tFact = TransformerFactory.newInstance();            
            URL u = MathQuestion.class.getResource(MML_TO_FORMULA_XSL_URL);
            STD_XSL_TRANS = tFact.newTransformer(new StreamSource(u.openStream()));
            
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** 
     * String containing the definitions for the entity classes defined in the 
     * MATHML DTD. Entities declared in MathML must be declared before any 
     * XML can be parsed.
     */  
    static {
        String e = readResourceAsString(MML_ENTITY_DEF_URL);
        
        MML_ENTITY_DEF = new StringBuilder()
            .append("<?xml version=\"1.0\"?>\n")
            .append("<!DOCTYPE math [\n")
            .append(e).append("\n]>\n").toString();
            
    }

    private int inputControlPadding = 20;
    private int inputControlFontSize = 14;
    private boolean inputControlDisplayStyle = true;
    private boolean autoitalics = true;
    private int mmlMode = CONTENT_MML;
    private Transformer xslTrans = STD_XSL_TRANS;

    /**
     * Reads the specified resource from the class loader as a string.
     * 
     * @param resURL
     *            A URL reference to the resource to read.
     * 
     * @return A string containing the resource.
     */
    public static String readResourceAsString(String resURL) {
        try {
            URL u = MathQuestion.class.getResource(resURL);
            StringWriter sw = new StringWriter();
            Reader in = new InputStreamReader(u.openStream());
            char[] buf = new char[1024];
            int read;            
            while ( ( read = in.read(buf) ) != -1 ) {
                sw.write( buf, 0, read );
            }
            in.close();
            
            return sw.toString();            

        } catch (IOException e) {
            return "";
        }
    }

    boolean isMathMLEnabled(HttpServletRequest request) {
        UserAgent ua = new UserAgent(request.getHeader("USER-AGENT"));
        if (ua.isLiveConnectEnabled() && Properties.USE_MATHML) {
            return true;
        }

        return false;
    }

    boolean useMathML(HttpServletRequest request) {

        String use2dEditor = Cookie.getCookieValue(request.getCookies(),
                                               "useMathEditor", "false");
     
        boolean is2dEnabled = Boolean.parseBoolean(use2dEditor);

        // only do it if we are enabled to

        if (is2dEnabled && isMathMLEnabled(request))
                return true;
        return false;
    }

    /**
     * Gets the current definition of toolbar content used ina Java 2D 
     * input control.
     * @return 
     *   the toolbar definition to use for any java applet based input controls
     */
    private String getToolbarDef() {
        if(toolbarDef == null) {
            return TOOLBAR_DEF;
        }
        return toolbarDef;
    }
    
    /**
     * Sets the current definition of toolbar content used in a Java 2D input
     * control.
     * @param def
     *   a string containing a toolbar definition, or <code>null</code>
     *   indicating default behavior
     */
    void setToolbarDef(String def) {
        this.toolbarDef = def;
    }

    /**
     * Gets the current padding for a 2D input control.
     * @return 
     *   the number of pixels of padding for input controls of this type
     */
    int getInputControlPadding() {
        return inputControlPadding;
    }
    

    /**
     * Sets the current padding for a 2D input control.
     * @param padding
     *   the number of pixels of padding to use for input controls of this type
     */
    void setInputControlPadding(int padding) {
        this.inputControlPadding = padding;
    }

    int getInputControlFontSize() {
        return inputControlFontSize;
    }

    void setInputControlFontSize(int fontSize) {
        this.inputControlFontSize = fontSize;
    }

    boolean isInputControlDisplayStyle() {
        return inputControlDisplayStyle;
    }

    void setInputControlDisplayStyle(boolean displayStyle) {
        this.inputControlDisplayStyle = displayStyle;
    }

    void setAutoItalics(boolean autoItalics) {
        this.autoitalics = autoItalics;
    }

    void setMMLMode(int mode) { mmlMode = mode; };

    void setTransformer(Transformer transformer) { xslTrans = transformer ; };
    
    /**
     * Converts the given string representation of the mathematical expression 
     * to MathML.
     *
     * @param value
     *   a string representation of the mathematical expression in the style 
     *   used by the classic 1D entry field. This could also be a valid MathML 
     *   string.
     *
     * @return
     *   a string containing MathML for the given expression, or an empty 
     *   string if the conversion fails.
     */
    String toMathML(String value, int type) {
        String mmlText;
        try {
            if (type == CONTENT_MML) { 
                MapleCall call = new MapleCall();
                if ((value != null) && (value.trim().length() != 0)) {
                    // escape the value so it stays inside the Maple string literal
                    String escaped = value.replace("\\", "\\\\").replace("\"", "\\\"");
                    mmlText = call.execute("value := \"" + escaped + "\": printf(StringTools[RegSubs]( `<math [^>]*>` = `<math>` , MathML[ExportPresentation](parse(value))) )"); 
                } else {
                    return "";
                }
            } else { // it's MathML        
                MathMLParser mml = new MathMLParser(value);
                GraphicRenderer.getInstance();
                mmlText = new StringBuilder()
                    .append("<math>").append(mml.toMathML()).append("</math>")
                    .toString();
            }
            
            StringBuffer b = new StringBuffer();    
            for (int c = 0; c < mmlText.length(); c++) {
                char encodedChar = mmlText.charAt(c);
                if (encodedChar > 0x80) {
                    b.append("&#").append((int)encodedChar).append(";");
                } else {
                    b.append(encodedChar);
                }
            }    
            mmlText = b.toString();
            
            mmlText = mmlText.replaceAll("\\s+\\+\\s+", "+");
            mmlText = mmlText.replaceAll("\\s+\\-\\s+", "-");
            mmlText = mmlText.replaceAll("\\&\\#x2062\\;", "&sdot;");
            
            return mmlText;
            
        } catch (Exception e) { 
            mmlText = "";
        }
        
        return mmlText;
    }

    /**
     * inserts an HTML fragment that will invoke the 2D mathematical equation 
     * editor.
     *
     * @param target
     *   a <code>StringBuffer</code> object in which to write the HTML
     * @param id
     *   an unique identifier for the question
     * @param i
     *   an index identifying which blank in the question we are currently 
     *   looking at
     * @param size
     *   the total number of blanks in this question
     * @param prev
     *   the previous response recorded for the student. This may be 
     *   <code>null</code> if there hasn't been a previous response saved
     */
    void insertAppletEntryField(StringBuffer target, String id, int i, 
                                int size, StringListResponse prev,
                                int minWidth, int minHeight, int type)
    {
        String value = prev == null ? "" : (String)prev.getValue(i);

        if (i == 0) {
            target.append(getResponseTypeTag(id));
            target.append("<input type=\"hidden\" name=\"ans.").append(id)
              .append(".length\" ");
            target.append("value=\"").append(size).append("\">");
        }

        target.append("<table cellpadding=2 border=0 class=\"mathedittable\">");
        target.append("<tr><td valign=top>");
        target.append("<span class=\"mathedit\">")
              .append(MessageUtils.getMessage("MathQuestion.EquationEditor"))
              .append("</span></td>")
              .append("<td align=right><span class=\"mathedithelp\"><a href=\"javascript:getHelp('student_math_editor','")
                      .append(GatewayService.getServerURL()).append("');\">")
              .append(MessageUtils.getMessage("MathQuestion.Help"))
              .append("</a></span></td>");
        target.append("</tr><tr><td colspan=2>");
        target.append("<applet code=\"applets.twodeeeditor.mathEditor\"");
        target.append(" width=\"").append(minWidth);
        target.append("\" height=\"").append(minHeight).append("\" ");
        target.append(" align=\"middle\"");
        String mtaContextName = GatewayService.getContextName();
        target.append(" name=\"ans.").append(id).append(".").append(i);          
        target.append(".sro\" ").append("archive=\"/")
              .append(mtaContextName)
              .append("/modules/applets.jar, /").append(mtaContextName)
              .append("/modules/MapleViewer11.jar\">\n");

        target.append("<PARAM NAME=\"codebase_lookup\" value=\"false\" />");
        target.append("<param name=\"paletteContent\" value=\"")
              .append(getToolbarDef()).append("\">\n");
        target.append("<param name=\"helpURL\" value=\"")
              .append(SYMBOL_MODE_HELP_URL).append("\">\n");
        target.append("<param name=\"padding\" value=\"")
              .append(getInputControlPadding()).append("\">\n");
        target.append("<param name=\"size\" value=\"")
              .append(getInputControlFontSize()).append("\">\n");
        target.append("<param name=\"displaystyle\" value=\"")
              .append(isInputControlDisplayStyle() ? "true" : "false")
              .append("\">\n");
        target.append("<param name=\"mathmlWidth\" value=\"")
              .append(minWidth - 20).append("\">\n");
        target.append("<param name=\"mathmlHeight\" value=\"")
              .append(minHeight - 20).append("\">\n");
        target.append("<PARAM NAME=\"application\" VALUE=\"")
            .append(autoitalics ? "mapleta" : "mapleta-noitalics").append("\">\n");
        target.append("<PARAM NAME=\"tooltip\" VALUE=\"")
              .append(MessageUtils.getMessage("MathQuestion.RightClickToAccessPalette")).append("\">\n");
        target.append("<param name=\"disableMacButtons\" value=\"true\">\n");
        target.append("<param name=\"scriptable\" value=\"true\">\n");
        if (autoitalics == false)
          target.append("<PARAM NAME=\"autoitalics\" VALUE=\"false\">\n");
        if (Properties.MML_STRETCHY == false)
          target.append("<PARAM NAME=\"disableStretchyOperators\" value=\"true\">\n");
        
        if (value.startsWith("<math")) {
            // value is in MathML format, skip conversion to MathML
            String s = CGI.urlEscape(value);
            target.append("<param name=\"mathml\" value=\"").append(s)
              .append("\">\n");
        } else {
            // translate to MathML first
            String mmlText = toMathML(value, type);
            
            mmlText = CGI.urlEscape(mmlText);
            // the value attribute is quoted with single quotes, so none may
            // remain inside it
            mmlText = mmlText.replaceAll("'", "\"");
            target.append("<param name=\"mathml\" value='")
                  .append(mmlText).append("'>\n");
        }
        
        target.append("</applet>\n");
        target.append("</td></tr></table>");

        // add a dummy hidden input field for the answer
        target.append("<input type=hidden name=\"");
        target.append("ans.").append(id).append(".").append(i);
        target.append("\">\n");
    }

    /**
     * Measure the size of the mathml to determine if applet needs to be
     * resized or not.
     *
     * Currently always returns the minimum size.
     */
    public static Dimension sizeMML(String mml, int minWidth, int minHeight)
    {
        return new Dimension(minWidth, minHeight);
    }

    /**
     * inserts an HTML fragment that will invoke a single line input field.
     *
     * @param target
     *   a <code>StringBuffer</code> object in which to write the HTML
     * @param id
     *   an unique identifier for the question
     * @param i
     *   an index identifying which blank in the question we are currently 
     *   looking at
     * @param size
     *   the total number of blanks in this question
     * @param prev
     *   the previous response recorded for the student. This may be 
     *   <code>null</code> if there hasn't been a previous response saved
     * @param minFieldSize
     *   the minimum size in characters for the input field
     * @param disable
     *   a flag which toggles whether the input control should be disabled 
     *   (ie. not editable)
     */
    void insertTextEntryField(StringBuffer target, String id, int i, 
                              int size, StringListResponse prev, 
                              int minFieldSize, boolean disable)
    {

        String name = new StringBuilder().append("ans.").append(id).append(".").append(i).toString();
        String objectName = new StringBuilder().append("ans_").append(id).append("_").append(i).toString();

        String value;
        try {

            value = prev == null ? "" : getMathResponse(i, prev);
        } catch (MathQuestionException e) {
            value = "";
        }

        int width = 8 * (1 + value.length()/8);
        width = (width > minFieldSize) ? width : minFieldSize;
        if (i == 0) {
            target.append(getResponseTypeTag(id));
            target.append("<input type=\"hidden\" name=\"ans.").append(id)
                  .append(".length\" ");
            target.append("value=\"").append(size).append("\">");
        }
        target.append("<input type=\"text\" ");

        if (disable) {
            target.append(" readonly=\"readonly\" ");
        }
        target.append("name=\"").append(name).append("\" ");
        // check for embedded quotes!!!
        target.append("value=\"").append(CGI.quoteEscape(value)).append("\" ");
        target.append("size=\"").append(width).append("\">\n");
    }

    /**
     * Gets the MIME type for the StringList response
     *
     * @return
     *   the MIME type for a string list response
     */
    @Override
    final public String getResponseType()
    {
        return StringListResponse.getType();
    }

    /**
     * Utility function to get a response that has been formatted expression
     * response.
     *
     * @param i
     *   the index of the blank that we are concerned with
     * @param r
     *   the response reference
     *
     * @return
     *   the previous response recorded a string. This may be an empty 
     *   string.
     */  
    String getMathResponse(int i, StringListResponse r)
        throws MathQuestionException
    {
        String resp = (r == null) ? "" : (String)r.getValue(i);
        if (resp.startsWith("text:")) {
            return resp.substring(5);
        
        } else if (resp.startsWith("<math")) {

            return mmlToFormula(resp, this.xslTrans, this.mmlMode); 

        } else if (resp.startsWith("error:")) {
            throw new MathQuestionException(resp.substring(6));
        }

        return resp;
    }

    /**
     * Returns an HTML-formated string that is sutible for displaying on
     * the answer summary.
     *
     *
     * @param i
     *    the index of the blank in question
     * @param r
     *    The response for the question
     *
     * @return
     *    an HTML-formatted string representation of the response for the given 
     *    blank in question.
     */
    final String getDisplayMathResponse(int i, StringListResponse r) 
    {
        String resp;
        if ((r == null) || ((resp = (String)r.getValue(i)) == null) 
            || (resp.trim().length() == 0)) 
        {
            // no answer...
            return MessageUtils.getMessage("MathQuestion.NoAnswer");
        } else if (resp.startsWith("text:")) {
            return CGI.escapeHTML(resp.substring(5));  
        } else if (resp.startsWith("<math")) {
            return resp;

        } else if (resp.startsWith("error:")) {

            return CGI.escapeHTML(resp.substring(6));
        }
            
        return CGI.escapeHTML(resp);
    }

    /**
     * Comparison Response Summary Display support.
     *
     * In comparison responses there are some cases where the expected
     * answer is a subset of the entire question it is easier to extract
     * that answer here.
     */
    String getDisplayMathAnswer(String ans, int i, StringListResponse r)
    {
        if (isMathMLResponse(i, r)) {
            // generate mathml from ans if possible
            try {
                MathMLParser mml = new MathMLParser(ans);
                return new StringBuilder(" <math>")
                    .append(mml.toMathML()).append("</math>").toString();
                
            } catch (Exception e) {
                return new StringBuilder("<tt>")
                    .append(ans).append("</tt>").toString();
            }
        }
        
        return filterPlusMinus(ans);
    }

    /**
     * Converts occurrences of a plus/minus symbol
     * passed in as a '?' into an actual plus-or-minus character
     */
    private String filterPlusMinus(String s) 
    {
        StringBuffer sb = new StringBuffer();

        char c;
        for (int i = 0; i < s.length(); i++) 
        {
            if ((c = s.charAt(i)) == '?') {
                sb.append("&plusmn;");
            } else {
                sb.append(c);
            }
        }

        return sb.toString();
    }

    /**
     * Utility function for comparison answers to determine if we are
     * going to be receiving mathml as an answer.
     *
     * @param i
     *   the index of the answer blank that we are interested in
     * @param r
     *   the response reference
     *
     * @return
     *   <code>true</code> iff the expected answer for the given answer 
     *   blank is MathML
     */
    private final boolean isMathMLResponse(int i, StringListResponse r)
    {
        String resp;
        if ((r != null) && ((resp = (String)r.getValue(i)) != null) 
            && (resp.startsWith("<math"))) 
        {
            // we're MathML
            return true;
        }
        
        return false;
    }

    /**
     * A statically accesable version of mmlToFormula. 
     */
    public static String mmlToFormula(String mml) {

        return mmlToFormula(mml, STD_XSL_TRANS);
    }


    public static String mmlToFormula(String mml, Transformer xslTrans, int mode)
    {
        synchronized (xslTrans) {

            if (mode == CONTENT_MML)
              {

                String TypeMK = "";
                try {
                  TypeMK = WmiMathTools.convertMathMLToTypeMK(mml);
                  Matcher m = mspacedPattern.matcher(TypeMK);
                  TypeMK = m.replaceAll("");
                }
                catch (Exception e) { return ""; }
                try 
                  { 
                    MapleCall call = new MapleCall();
                    // pass the expression as a Maple string literal and parse it
                    String escaped = TypeMK.replace("\\", "\\\\").replace("\"", "\\\"");
                    mml = call.execute("value := \"" + escaped + "\": Typesetting:-ParseToMathMLContent(parse(value))");
                  }
                catch(Exception e) 
                  { 
                    return "";
                  }
                try {
                  mml = "<math>" + mml.substring(50, mml.length() - 1);
                }
                catch (java.lang.StringIndexOutOfBoundsException e) {
                  return "";
                }

              }
            return mmlToFormula(mml, xslTrans);

        }
    }

    private static String mmlToFormula(String mml, Transformer xslTrans)
    {
        
        synchronized (xslTrans) 
        {
            try {
            
                StringWriter out = new StringWriter();
                if(mml.indexOf("xmlns") == 6){
                  mml = "<math>" + mml.substring(49, mml.length());
                  
                  mml = mml.replaceAll("&larr;", "&lt;-");
                  mml = mml.replaceAll("&leftarrow;", "&lt;-");
                  mml = mml.replaceAll("&LeftArrow;", "&lt;-");
                  mml = mml.replaceAll("&slarr;", "&lt;-");
                 
                  mml = mml.replaceAll("&#8596;", "&lt;-&gt;");
                  mml = mml.replaceAll("&#x2194;", "&lt;-&gt;");
                  mml = mml.replaceAll("&harr;", "&lt;-&gt;");
                  mml = mml.replaceAll("&LeftRightArrow;", "&lt;-&gt;");

                  mml = mml.replaceAll("&#8660;", "&lt;=&gt;");
                  mml = mml.replaceAll("&#x21D4;", "&lt;=&gt;");
                  mml = mml.replaceAll("&hArr;", "&lt;=&gt;");
                  mml = mml.replaceAll("&Leftrightarrow;", "&lt;=&gt;");
                  mml = mml.replaceAll("&iff;", "&lt;=&gt;");
                  
                  mml = mml.replaceAll("&middot;", "*");
                  mml = mml.replaceAll("&sdot;", "*");
       
                  mml = mml.replaceAll("&ApplyFunction;", "");                   
                  
                  mml = mml.replaceAll("&srarr;", "-&gt;");
                  mml = mml.replaceAll("&rarr;", "-&gt;");
                  mml = mml.replaceAll("&rightarrow;", "-&gt;");
                  mml = mml.replaceAll("&RightArrow;", "-&gt;");
                  
                  // unescape the plus entity
                  mml = mml.replaceAll("&amp;plus;", "&plus;");

                }
                // setup the source and run the transform...                
                StringReader in = new StringReader(MML_ENTITY_DEF + mml);
                xslTrans.transform(new StreamSource(in), 
                                   new StreamResult(out));
                
                String s = out.toString();
                s = filterSciNot(s);
                s = filterSpecialCharacters(s);

                System.out.println(MessageUtils.getMessage("MathQuestion.Formula") + " -----------------------------------");
                System.out.println(s);

                return s;
                
            } catch (Exception e) {

                System.out.println(e.getMessage());

                return "";
            }
        }
    }

    // matches a decimal mantissa followed by a lowercase exponent marker
    private static final Pattern scientificNotation = 
        Pattern.compile("\\.\\d+e(-|\\+)\\d");
    static String filterSciNot(String s) {

        String newS = s;

        Matcher m = scientificNotation.matcher(s);
        while (m.find())
        {
            String sciNot = s.substring(m.start(), m.end());
            String newSciNot = sciNot.replace("e", "E");
                    
            newS = newS.replace(sciNot, newSciNot);
        }

        return newS;
    }

    private static String filterSpecialCharacters(String s) {
        StringBuffer sb = new StringBuffer();
        char c;

        for (int i = 0; i < s.length(); i++) {
            c = s.charAt(i);
            if (c >= ALPHA && c <= OMEGA) {
                sb.append(LCGREEK[c - ALPHA]);
            }
            else if (c == INFIN){
                sb.append("infinity");
            }
            else {
                sb.append(c);
            }
        }

        return sb.toString();
    }

    /**
     * return the url for the entry field help content:
     * symbol2D or text1D
     */
    String getMathHelpURL(HttpServletRequest request)
    {
        if (useMathML(request)) {
            return SYMBOL_MODE_HELP_URL;
        }
        return TEXT_MODE_HELP_URL;
    }

    private static final Pattern mspacedPattern = Pattern.compile("(Typesetting:-mspace\\(.+?\\),*)");

}
