/*
 * Builds and saves the editor page for an inline question, where answer blanks sit inside the
 * question text as markers like <2>. init loads values into the CGI map: the question as a
 * URL-encoded HTML document with applet objects, the escaped algorithm and the host. It also puts
 * a session info bean with randomized feedback, solution and hints. run sends a "Finish" action to
 * accept and anything else to display. display either rebuilds editable spans from the saved parts
 * through edit, or starts empty. accept parses the edited text back into fields, gathers the
 * per-part weightings into one list and saves.
 */
package dbEdit;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.qbeditor.mathml.MathRenderer;
import com.tallezo.mapleta.qbeditor.mathml.RenderedInfo;
import com.tallezo.mapleta.qbeditor.question.EssayQuestionType;
import com.tallezo.mapleta.qbeditor.question.FormulaQuestionType;
import com.tallezo.mapleta.qbeditor.question.ListQuestionType;
import com.tallezo.mapleta.qbeditor.question.MapleQuestionType;
import com.tallezo.mapleta.qbeditor.question.MultipleChoiceQuestionType;
import com.tallezo.mapleta.qbeditor.question.NumericQuestionType;
import com.tallezo.mapleta.qbeditor.question.QuestionInfoBean;
import com.tallezo.mapleta.qbeditor.question.SROQuestionType;
import com.tallezo.mapleta.qbeditor.struts.action.addquestion.InlineGenericForm;

import gateway.question.Blanks;
import gateway.question.Fields;
import gateway.question.InitException;
import gateway.question.random.RandomizationVariables;
import gateway.question.random.Randomizer;
import gateway.response.Response;
import gateway.util.Util;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

import server.cgi.CGI;
import server.cgi.JavaCGI;

public class AddInline extends AddQuestionModule
{
    private static final File DISPLAY = new File(DBEDIT, "addInline.html");

    /**
     * Matches a whole key such as "part.3.weighting", with group 1 holding the part number 3.
     */
    private static final Pattern weightPattern = Pattern.compile("part\\.(\\d+)\\.weighting");
    /**
     * Matches a blank marker such as "<2>" in the question text; the digits are the part number.
     */
    private static final Pattern sroPattern=Pattern.compile("<\\d+>");

    /**
     * Platform line separator, used only to split the algorithm into lines.
     */
    private static final String LINE_SEP = System.getProperty("line.separator");

    @Override
    public void init()
    {
        super.init();
        // questionToHTMLDoc changes fields as a side effect: it adds part.k.weighting keys and
        // removes "weighting". The later steps of init therefore see the per-part form.
        cgi.put("question as HTML", questionToHTMLDoc(fields));
        cgi.put("algorithm", escapeAlgorithm(fields));
        cgi.put("host", getServerURL().toString());
    	
        QuestionInfoBean infoBean = new QuestionInfoBean();
        RandomizationVariables rv;
        try
        {
            // One set of coefficients is shared by feedback, solution and hints, so the same
            // variable values show in all of them. If any step here throws, rv falls back to empty
            // variables, and feedback or solution may stay unset.
            rv = Randomizer.getInstance(fields.getProperty("algorithm", ""), "").getCoefficients();
            infoBean.setFeedback(Randomizer.randomize(MathRenderer.parse(fields.getProperty("comment", ""), 0).getQuestion(), rv, 0));
            infoBean.setSolution(Randomizer.randomize(MathRenderer.parse(fields.getProperty("solution", ""), 0).getQuestion(), rv, 0));
        }
        catch (Exception e)
        {
            rv = new RandomizationVariables();
        }
        // Single quotes become double quotes before the algorithm is split into one entry per
        // line.
        infoBean.setAlgorithm(fields.getProperty("algorithm", "").replaceAll("'", "\"").trim().split(LINE_SEP));        
        infoBean.setInfo(fields.getProperty("info", "").split("\\n"));

        ArrayList<String> hints = new ArrayList<String>();
        // Hints are read as hint.1, hint.2, and so on, and the loop stops at the first missing
        // number. With hint.1 and hint.3 present, only hint.1 is shown.
        for (int i = 1; ; i++)
        {
        	String hint = fields.getProperty("hint." + i);
            if (hint == null)
            {
                break;
            }
            try
            {
            	hints.add(Randomizer.randomize(MathRenderer.parse(hint, 0).getQuestion(), rv, 0));
            }
            catch (Exception e)
            {
            	// hints that fail to parse are skipped
            }
        }
        infoBean.setHints(hints);
        infoBean.setShowTab("feedback");
        getSession().setAttribute("infoBean", infoBean);
    }

    public void run()
    {
    	// Does nothing, and forwards nowhere, when no test is loaded.
    	if(!isTestLoaded())return;

        String action = cgi.getProperty("actionID", "");
        if (action.equals("Finish"))
        {
            accept();
        }
        else
        {
            display();
        }
    }
    
    /**
     * Groups every key whose first dot-separated token is "part" by its part number, keeping the
     * full key. For example, "part.2.mode" lands in map["2"] under "part.2.mode". Other keys are
     * ignored. The entries are read from the fields member, and each group is a new map, so later
     * changes to a group leave fields untouched.
     */
    private Map<String,Map<String, String>> splitFields(Fields f)
    {
    	Map<String,Map<String, String>> map = new HashMap<String,Map<String, String>>();
    	for(Iterator iter = fields.keySet().iterator(); iter.hasNext(); )
    	{
    		String key = (String) iter.next();
    		String part = "";
    		String[] tokens = key.split("\\.");
    		if(tokens[0].equals("part")){
    			part = tokens[1];
    			Map<String, String> tmp = map.get(part);
    			if(tmp == null){
    				tmp = new HashMap<String, String>();
    				map.put(part, tmp);
    			}
    			tmp.put(key, fields.getProperty(key));
    		}
    	}
    	return map;
    }
    
    /**
     * Wraps the rendered body in a grey span whose id and class let the page find the part and its
     * type, followed by the literal text "Edit".
     */
    String generateSpan(String id, String body, String qType){
    	StringBuffer sb=new StringBuffer();
    	sb.append("<span id=\"").append(id).append("\" class=\"").append(qType).append("\" style=\"background:#eee;\">");
    	sb.append(body);
    	sb.append("Edit</span>");
    	return(sb.toString());
    }
    
    /**
     * Replaces each blank marker in the stored question with an editable span. Each span is built
     * from a question model for that part, and the models are stored in the session keyed by span
     * id.
     */
    protected void edit(){

    	String q = fields.getProperty("question");
        String question = q;

    	Map<String,Map<String, String>> fieldsMap = splitFields(fields);
    	Map<String, Object> qModels = new HashMap<String, Object>();
    	
        int sro_id=1;
        // Matching runs over the unchanged q while replacements go into question, so match offsets
        // stay valid. String.replace swaps every copy of the same marker at once.
        Matcher sroMatcher = sroPattern.matcher(q);
        while(sroMatcher.find()){
        	int start=sroMatcher.start();
        	int end=sroMatcher.end();
        	String part = q.substring(start+1 , end-1);
            String id = "sro_id_" + part;
        	String prefix="part."+part+".";

        	String mode=fields.getProperty(prefix + "mode" );

    		String span="";
    		
    		// sro_id ends one above the largest part number seen. Markers <1> and <3> give 4.
    		if(Integer.parseInt(part) >= sro_id) sro_id=Integer.parseInt(part)+1;
    		
    		// "Formula", "Ntuple" or "Equation" anywhere in the mode picks the formula model.
    		// Maple, Numeric, List and Essay must match exactly. Any other mode is treated as
    		// multiple choice.
    		if(mode.contains("Formula") || mode.contains("Ntuple") || mode.contains("Equation")){
    			FormulaQuestionType fModel=new FormulaQuestionType();
    			fModel.setState(fieldsMap.get(part));
    		    qModels.put(id, fModel);
    			span=generateSpan(id,fModel.getHTML(), "formula");
    		}else if(mode.equals("Maple")){
    			MapleQuestionType mModel=new MapleQuestionType();
    			mModel.setState(fieldsMap.get(part));

    		    qModels.put(id, mModel);
    			span=generateSpan(id,mModel.getHTML(), "maple");

    		}else if(mode.equals("Numeric")){
    			NumericQuestionType nModel=new NumericQuestionType();
    			nModel.setState(fieldsMap.get(part));

    		    qModels.put(id, nModel);
    			span=generateSpan(id,nModel.getHTML(), "numeric");
    			
    		}else if(mode.equals("List")){
    			ListQuestionType lModel=new ListQuestionType();
    			lModel.setState(fieldsMap.get(part));

    		    qModels.put(id, lModel);
    			span=generateSpan(id,lModel.getHTML(), "list");    			
    			
    		}else if(mode.equals("Essay")){
                EssayQuestionType eModel = new EssayQuestionType();

    		    eModel.setState(fieldsMap.get(part));

    		    qModels.put(id, eModel);    		
    		    span = generateSpan(id,eModel.getHTML(), "essay");
    		    
            }else{
                MultipleChoiceQuestionType mModel = new MultipleChoiceQuestionType();
                Map<String, String> m = fieldsMap.get(part);


                // Each choice is rendered through MathRenderer, starting its numbering at the
                // current size of the shared MathML map so new ids follow existing ones. The
                // rendered text replaces the choice in the part map.
                Map<String, String> mml_map = (Map<String, String>) getSession().getAttribute("MathML_map");
                if(mml_map == null) mml_map = new HashMap<String, String>();
                for(Iterator iter = m.keySet().iterator(); iter.hasNext();){
                    String key = (String) iter.next();
                    if(key.contains("choice.")){
                        String val = m.get(key);
                        RenderedInfo ri = MathRenderer.parse(val, mml_map.size());
                        m.put(key, ri.getQuestion());
                        mml_map.putAll(ri.getMap());
                    }
                }
                getSession().setAttribute("MathML_map", mml_map);
                // Stores the next free MathML index, which equals the map size after this part's
                // choices are added.
                getSession().setAttribute("MML_ID_", new Integer(mml_map.size()));
                mModel.setState(m);

                qModels.put(id, mModel);
                span = generateSpan(id,mModel.getHTML(), "multiCh");
            }
    		question = question.replace(q.substring(start, end),span);
        }
        getSession().setAttribute("questionModels" , qModels);
        getSession().setAttribute("sro_id", sro_id);
        cgi.put("question", parseQuestionForEditing(question));
    }
    

    /**
     * Parses the edited question, merges its properties into the fields
     * (collecting the per-part weightings into the "weighting" list)
     * and saves the question.
     */

    @Override
    protected void accept()
    {
        clean(fields);
    	try {
            
            // The edited question comes back from the form, is converted from its editing form,
            // and is loaded as properties.
            String q = cgi.getProperty("question");
            q=parseQuestionFromEditing(q);
            Properties p = CGI.load(new StringReader(q));

            p.put("question", convertEntities(p.getProperty("question")));
            
            Iterator it = p.keySet().iterator();
            HashMap weights = new HashMap();
            while(it.hasNext())
            {
                Object key = it.next();
                Object val = p.get(key);
                // Weighting keys are held aside by part number instead of being copied. All other
                // keys overwrite the matching entries in fields.
                Matcher m = weightPattern.matcher((String) key);
                if (m.matches())
                {
                    Integer index = Integer.valueOf(m.group(1));
                    weights.put(index, val);
                }
                else
                {
                    fields.put(key, val);
                }
            }

            // At least part 1 must have a mode, meaning one answer blank was marked. Otherwise the
            // InitException reaches the outer catch and ends in die.
            if(fields.get("part.1.mode") == null)
            {
                throw new InitException(MessageUtils.getMessage("AddInline.Error.MustHighlightStudentResponse"));
            }

            // The array is sized by the number of weightings and filled at part number minus one.
            // Parts 1, 2 and 3 fill positions 0, 1 and 2.
            int[] weightArray = new int[weights.size()];
            it = weights.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry entry = (Map.Entry) it.next();
                int index = ((Integer)entry.getKey()).intValue() - 1;
                weightArray[index] = Integer.parseInt((String) entry.getValue());
            }

            // Rejoins the weightings into a single list, the form that questionToHTMLDoc splits on
            // commas. Weights 2 and 1 for parts 1 and 2 become one "weighting" entry.
            fields.put("weighting", Util.intArrayToStringList(weightArray));

            // These session entries are cleared before saving. If the save fails, display rebuilds
            // them through edit or resets them.
            getHttpServletRequest().getSession().removeAttribute("questionModels");
            getHttpServletRequest().getSession().removeAttribute("sro_id");

            // Save errors are shown as a Struts error message with the exception text and the page
            // is shown again. Parse and validation errors go to the outer catch, which calls die.
            try {
                super.accept();
                super.exit();
            } catch(Exception e) {
                ActionMessages messages = new ActionMessages();
                messages.add("org.apache.struts.action.ERROR", new ActionMessage("AddInlineForm.syntax.error", e.getMessage()));
                getHttpServletRequest().setAttribute("org.apache.struts.action.ERROR", messages);
                display();
            }
            
    	} catch (Exception e) {
    	    e.printStackTrace();
            die(MessageUtils.getMessage("AddInline.Error.InitializingQuestion") + e.getMessage());	        
    	}
    }
 
    void display()
    {
      // With a stored question, edit builds the spans. Without one, the page starts empty with no
      // models and the next blank id at 1.
      if(fields.getProperty("question") != null) {
          edit();
      } else {
    	  cgi.put("question", "");
	      Map<String, Object> qModels = new HashMap<String, Object>();
	      getSession().setAttribute("questionModels" , qModels);
	      getSession().setAttribute("sro_id", 1);
      }
      // The inline form bean always starts with the formula type selected before the request is
      // forwarded to the Struts path from getForward.
      InlineGenericForm bean = new InlineGenericForm();
      bean.setQuestionType("formula");
      getSession().setAttribute("InlineForm", bean);
      JavaCGI.forward(getForward(),
		      getHttpServletRequest(),
	 	      getHttpServletResponse());
    }

    String getForward()
    {
		return "/qbeditor/AddInline.do";
    }

    /**
     * questionToHTMLDoc - utility method to write out the embedded applet document that we pass into the applet
     * for initial loading. Here we transform all
     * the question parts into the applet parts.
     */

    private String questionToHTMLDoc(Properties p)
    {
    	// With no question, returns "" and leaves "weighting" untouched. Otherwise the weighting
    	// list is spread into per-part keys, the inverse of accept. "3,1" gives part.1.weighting=3
    	// and part.2.weighting=1.
    	String q = p.getProperty("question");
        if (q == null) return "";

        
        int weights[] = Util.stringListTointArray(fields.getProperty("weighting"), ",");
        for (int i = 1; i <= weights.length; i++)
        {
            p.put("part." + i + ".weighting", String.valueOf(weights[i-1]));
        }
        p.remove("weighting");
        
        
    	StringWriter sw = new StringWriter();
    	PrintWriter out = new PrintWriter(sw);
    	
    	out.println("<HTML>");
    	out.println("  <BODY>");

    	// The iterator yields text as Strings and blanks as zero-based Integers. A blank with
    	// index 0 becomes part 1.
    	for(Blanks.QuestionTextIterator it = new Blanks.QuestionTextIterator(q); it.hasNext();)
    	{
            Object tok = it.next();
            if(tok instanceof String) {
                    String s = (String) tok;
                    // MathML is turned into display objects first, then $name references in the
                    // remaining text become algorithm objects.
                    s = filterMathML(s);
                    s = filterAlgorithmicVariables(s);
                    out.println(s);
            } else {
                int k = ((Integer) tok).intValue() + 1;
                out.println("<OBJECT CLASSID=\"applets.dbEdit.inline.SROBlank\">");
                out.println(param("name", k + ""));
                // The applet's label is the part's name, or "[BLANK]" when the part has none.
                out.println(param("text", p.getProperty("part." + k + ".name", "[BLANK]")));
                out.println(param("state", getState(k, p)));
                out.println("</OBJECT>");
            }
    	}
    	
 	out.println("  </BODY>");		
    	out.println("</HTML>");

    	out.flush();
    	try {
    	    // The whole document is URL-encoded as UTF-8. Every Java platform must support UTF-8,
    	    // so the "" fallback is only there to satisfy the checked exception.
    	    return URLEncoder.encode(sw.toString(), "UTF-8");
    	} catch(UnsupportedEncodingException e) {
    	    return "";
    	}
    }

    String escapeAlgorithm(Properties p)
    {
        String q = p.getProperty("algorithm");
        if (q == null) return "";
    	try {
    	    return URLEncoder.encode(q, "UTF-8");
    	} catch(UnsupportedEncodingException e) {
    	    return "";
    	}
    }

    
    private String param(String name, String value)
    {
    	return "<PARAM NAME=\"" + name + "\" VALUE=\"" + value + "\">";
    }

    /**
     * Serializes every part.k.* entry with the prefix removed, as escaped var=val pairs each
     * ending in ";". For example, part.2.mode=Numeric gives "mode=Numeric;". The order follows map
     * iteration, and any weighting key added by questionToHTMLDoc is included.
     */
    private String getState(int k, Map p)
    {
        StringBuffer sb = new StringBuffer();
        for(Iterator it = p.keySet().iterator(); it.hasNext();)
        {
    		String key = (String) it.next();
    		String pre = "part." + k + ".";
    		if(key.startsWith(pre)) {
                    String var = key.substring(pre.length());
                    String val = p.get(key).toString();
                    sb.append(Response.escape(var)).append("=").append(Response.escape(val)).append(";");
    		}
    	}
        return sb.toString();
    }

    String filterMathML(String s){
    	StringBuffer sb=new StringBuffer();
    	// The non-greedy match with DOTALL takes each <math>...</math> element separately, even
    	// across lines, in any letter case. Text between matches is copied unchanged.
    	Pattern MML_PATTERN=Pattern.compile("(<math[^>]*>.*?</math>)",
                                          Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    	Matcher m=MML_PATTERN.matcher(s);
    	int last=0;
    	while(m.find()){
    		sb.append(s.substring(last,m.start()));
    		// The object name uses the match's start offset within this text segment.
    		sb.append(mathToObject(s.substring(m.start(),m.end()),m.start()));
    		last=m.end();
    	}
    	sb.append(s.substring(last,s.length()));
    	return(sb.toString());
    }
    
    String mathToObject(String s,int k){
    	StringBuffer sb=new StringBuffer();
    	sb.append("<OBJECT CLASSID=\"applets.dbEdit.inline.mml.MathMLDisplay\">");
    	sb.append(param("name","math-"+k));
    	sb.append(param("mml", urlEscape(s)));
    	sb.append("</OBJECT>&nbsp;");
    	return(sb.toString());
    }
    
    String filterAlgorithmicVariables(String s){
    	StringBuffer sb=new StringBuffer();
    	// Matches $ followed by a letter and then letters, digits or underscores. In "$x1+2", the
    	// group is "x1".
    	Pattern NAME_PATTERN = Pattern.compile("\\$([a-zA-Z][a-zA-Z0-9_]*)",
                                               Pattern.DOTALL);
    	Matcher m=NAME_PATTERN.matcher(s);
    	int last=0;
    	while(m.find()){
    		sb.append(s.substring(last,m.start()));
    		// The $ is dropped: only the variable name becomes the object's text, and the name
    		// comes from the match offset, such as "algo-0".
    		sb.append(algorithmObject(m.group(1),m.start()));
    		last=m.end();
    	}
    	sb.append(s.substring(last,s.length()));
    	return(sb.toString());
    }
    
    String algorithmObject(String s, int k){
    	StringBuffer sb=new StringBuffer();
    	sb.append("<OBJECT CLASSID=\"applets.dbEdit.inline.AlgoBlank\">");
    	sb.append(param("name","algo-" + k));
    	sb.append(param("text", s));
    	sb.append(param("state", ""));
    	sb.append("</OBJECT>&nbsp;");
    	return(sb.toString());
    }
}
