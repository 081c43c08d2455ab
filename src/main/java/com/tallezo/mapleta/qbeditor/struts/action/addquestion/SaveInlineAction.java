package com.tallezo.mapleta.qbeditor.struts.action.addquestion;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.qbeditor.question.SROQuestionType;

import gateway.Gateway;
import gateway.question.Fields;
import gateway.question.InitException;
import gateway.question.Question;
import gateway.question.util.FCKEditorUtility;
import gateway.util.Util;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.action.DynaActionForm;

import server.cgi.CGI;

/**
 * Turns inline question text with highlighted response spans into question properties. It builds a
 * Question from them to check it, and returns to the add form with a message on any failure.
 */
public class SaveInlineAction extends Action {

	private static Log log = LogFactory.getLog(SaveInlineAction.class);

    public static final String LINE_SEP = System.getProperty("line.separator");
    /**
     * Every line break is removed, so the order of the alternatives does not change the result.
     */
    public static final Pattern CRLF = Pattern.compile("(\r\n|\r|\n|\n\r)");
    protected static final String MISSING_SRO = "missing.sro";
    protected static final String MISSING_SECTION = "missing.section";
    /**
     * The reluctant .*? ends the match at the first closing span tag, so a span nested inside a
     * response span cuts the match short.
     */
    private static final Pattern spanPattern = Pattern.compile("<(span|SPAN) [^<>]+sro_id_[^<>]+>.*?</(span|SPAN)>");
    /**
     * The matched id, for example "sro_id_12", is the key into the session's questionModels map.
     */
    private static final Pattern idPattern = Pattern.compile("sro_id_\\d+");
    public static final Pattern hrPattern = Pattern.compile("<span[^<>]*class=\"dynamic_section\""+
    														"[^<>]*><input[^<>]*>[^<>]*Edit[^<>]*</span>");
    /**
     *
     * @param mapping  The ActionMapping used to select this instance
     * @param form     The optional ActionForm bean for this request (if any)
     * @param request  The HTTP request we are processing
     * @param response The HTTP response we are creating
     * @return ActionForward The action forward. Used to identify which page of the SaveInlineAction to go to.
     * @throws Exception If an error occurs
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    throws Exception {

    	DynaActionForm bean = (DynaActionForm)form;
        String question = (String)bean.get("question");
        String id = (String)bean.get("id");
        String ques = parseQuestion(question, request);
        if(ques == null || ques.equals( MISSING_SECTION ) || ques.equals(MISSING_SRO) ) {
        	//Missing either the SRO or the Adaptive Section. 
        	//Don't allow "accept to be run, don't display "add to database" buttons."
        	//On Refresh won't know what to refresh to.
        	ActionMessages messages = new ActionMessages();
        	if(ques.equals( MISSING_SECTION )) {
      		  if (log.isDebugEnabled())  {
    	        log.debug("No Adaptive Section found in question: \"" + question + "\"" );
              }
        		messages.add("org.apache.struts.action.ERROR", new ActionMessage("AddInlineForm.question.section.error"));
    	    } else {
    	    	if (log.isDebugEnabled())  {
        	        log.debug("No SRO found in question: \"" + question + "\"" );
                  }
    	    	messages.add("org.apache.struts.action.ERROR", new ActionMessage("AddInlineForm.question.sro.error"));
    	    }
        	saveErrors(request,messages); //Add the error to the request.
        	//Return the data submitted by the user to the AddInlineForm.
        	request.setAttribute("question",question);  
        	request.setAttribute("id",id);
        	// An id of "0" marks a question that is not yet saved, which has its own return page.
        	return mapping.findForward("0".equals(id)?"success_new":"success");
        } else { //All is well.
            try {
            		Fields fields = (Fields)request.getSession().getAttribute("fields");
            		Gateway.clean(fields);

                    //Convert the editor markup, including MathML, back into question text
                    ques = FCKEditorUtility.parseStringFromFCK(ques, Gateway.getMathMLMap(true,request.getSession()));

                    // Use CGI to put the question description and actions into the fields object so that
                    // Question.constructQuestion() can use them
                    Properties p = CGI.load(new StringReader(ques));
                    // convert entities in the question text
                    p.put("question", Gateway.convertEntities(p.getProperty("question")));

                    Iterator it = p.keySet().iterator();
                    Map weights = new HashMap();  //map of weights by part
                    Pattern weightPattern = Pattern.compile("part\\.(\\d+)\\.weighting");
                    // Keys "part.N.weighting" go into a map keyed by N. All other properties are
                    // copied into fields, including the top-level "weighting" line, which is
                    // overwritten below.
                    while(it.hasNext()) {
                        Object key = it.next();
                        Object val = p.get(key);
                        Matcher weightMatcher = weightPattern.matcher((String)key);
                        if( weightMatcher.matches() )
                        {
                            Integer index = Integer.valueOf(weightMatcher.group(1));
                            weights.put(index, val);
                        }
                        else
                        {
                            fields.put(key, val);
                        }
                    }
                    if(fields.get("part.1.mode") == null){ //There must be at least one student response
                    	throw new InitException(MessageUtils.getMessage("AddInline.Error.MustHighlightStudentResponse"));                    	
                    }

                    // Expects parts numbered 1..n with no gaps. A gap would index past the array,
                    // and a non-numeric weight fails parseInt. Both land in the catch below.
                    // Example: part.1=2 and part.2=1 give "2,1" after the list conversion.
                    int[] weightValues = new int[weights.size()];
                    Iterator<Map.Entry<Integer,Object>> iter = weights.entrySet().iterator();
                    while(iter.hasNext())
                    {
                        Map.Entry entry = iter.next();
                        //arrays are 0 based, but parameter names are 1 based
                        int index = ((Integer)entry.getKey()).intValue() - 1; //unwrap the Integer as an int
                        weightValues[index] = Integer.parseInt((String)entry.getValue());
                    }
                    fields.put("weighting", Util.intArrayToStringList(weightValues));

                    //make sure the question is complete and valid -- throws exception otherwise
                    Question qu = Question.constructQuestion(fields);
                    // Completeness is checked both in general and for the current version.
                    if(!qu.isComplete() || !qu.isComplete(qu.getVersion())) {
                        throw new Exception(qu.getIncompleteMsg());
                    }
            } catch (Exception e) { //Trap the error and return to the add inline form.
            		//Add the message to the request
            		ActionMessages messages = new ActionMessages();
              	  	messages.add("org.apache.struts.action.ERROR", 
              	  			new ActionMessage("AddInlineForm.syntax.error", e.getMessage()));
              	  	saveErrors(request,messages); //Add the error to the request
              	  	//Return the data that the user submitted to the AddInlineForm.
              	  	request.setAttribute("question",question);
              	  	request.setAttribute("id",id);
              	  	return mapping.findForward("0".equals(id)?"success_new":"success"); //Back to the AddInlineForm
            }
            request.setAttribute("actionID","Finish");
            request.setAttribute("question",ques);
            request.setAttribute("id",id);
            // The form is cleared only after a successful check, so that errors keep the user's
            // input.
            bean.set("question", "");
            bean.set("id","");
            request.setAttribute("AddInlineForm",bean);
            return mapping.findForward("accept");
        }
    }
    
    String getMode() {
        return "mode=Inline@";
    }

    /**
     *
     * Parse the question string and convert it to a java.lang.String containing
     * each SRO definition and a field called "question" containing the text of the question.
     *
     * @param question the String found in the question bank file containing all of the SRO's
     * @param request  The HTTP request we are processing
     * @return String the field array describing this question, or MISSING_SRO if no SRO was found
     */
    protected String parseQuestion( String question, HttpServletRequest request) throws Exception {

        StringBuffer ques = new StringBuffer();
        StringBuffer parts = new StringBuffer();
        StringBuffer weights = new StringBuffer();


        // The output has this shape: "mode=Inline@", then "question=text <1> text@", then part
        // lines, then "weighting=w1,w2,@". Each weight is followed by a comma.
        ques.append(getMode()).append(LINE_SEP);
		ques.append("question=");

        //ALL carriage returns and newline characters are replaced with an empty string.
        Matcher crlfMatcher = CRLF.matcher(question);
        if(crlfMatcher.find()) {
            question = crlfMatcher.replaceAll("");
        }

        // Only MISSING_SRO is returned as an error here. Without a response span nothing past the
        // question header is built.
        if( !findSROs(question,request, ques, parts, weights) )
        {
            return MISSING_SRO; //Return error.
        }

		ques.append("@").append(LINE_SEP); //Terminate the question
		ques.append(parts.toString());
		ques.append("weighting=").append(weights.toString()).append("@").append(LINE_SEP);

        return ques.toString();
    }

    boolean findSROs(String question,HttpServletRequest request,
                   StringBuffer ques, StringBuffer parts, StringBuffer weights) {


        boolean sroFound = false;
    	
    	int part = 1;
        Matcher spanMatcher = spanPattern.matcher(question);
        int start;
        int end;
        int position = 0; //position is used to keep track of the character position
                          //in the question string of the previous match
        while(spanMatcher.find()) {
            sroFound = true;
            start = spanMatcher.start();
            end = spanMatcher.end();

            //If there were non-SRO elements in the string between the current SRO and
            //the previous SRO then add those elements to the question. Set the global position
            //to be the end of the current element.
            if (start > position) {
                ques.append(question.subSequence(position, start));
            }
            //Add an SRO placeholder tag to the question description for
            //the created question. For the first SRO in the string the tag
            //will be <1>. The second SRO will result in a tag of
            //<2>, and so on for all subsequent SROs
            ques.append("<").append(part).append(">");

            position = end; // Set position to end of SRO.
            // Extract the matched SRO span.
            String span = (String)question.subSequence(start, end);

            //Look for id in span Element
            Matcher idMatcher = idPattern.matcher(span);
            if(idMatcher.find()) {
                start = idMatcher.start();
                end = idMatcher.end();
                String id = span.substring(start, end);
                parts.append(getQuestion(id,part,weights,request));
            }
            part++;
        }
        // Appends the text after the last span. If there are no spans, this appends the whole
        // question.
        ques.append(question.subSequence(position, question.length()));
        return sroFound;
    }

    /**
     * Return the part definition for the SRO of interest, one property per line.
     *
     * @param id String unique identifier for the SRO of interest
     * @param part int indicating the part of the question this question description is for
     * @param weights StringBuffer where the question weightings get stored as a comma delimited list
     * @param request  The HTTP request we are processing
     * @return String the part properties of the SRO
     */
    private String getQuestion(String id, int part, StringBuffer weights, HttpServletRequest request) {

        // An id with no model in questionModels (or none at all) gives no part; the check of the
        // question then reports the missing part.
        Map models = (Map)request.getSession().getAttribute("questionModels");
        SROQuestionType qModel = models == null ? null : (SROQuestionType)models.get(id);
        if (qModel == null) return "";
        Map state = qModel.getState();
        String prefix = "part." + part + ".";
        StringBuffer sb = new StringBuffer();
        sb.append(prefix).append("name=").append(id).append("@").append(LINE_SEP);

        Iterator iter = state.keySet().iterator();
        while(iter.hasNext()) {
            String key = (String)iter.next();
            // Each state entry becomes a line "part.N.key=value@".
            sb.append(prefix).append(key).append("=").append(state.get(key)).append("@").append(LINE_SEP);
            if( key.equals("weighting") )
            {
                // Also recorded for the top-level weighting line, always followed by a comma.
                weights.append(state.get(key)).append(",");
            }
        }

        return sb.toString();
    }
}
