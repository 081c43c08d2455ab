package com.tallezo.mapleta.qbeditor.struts.action.addquestion;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.qbeditor.Constants;
import com.tallezo.mapleta.qbeditor.question.MultipleChoiceQuestionType;
import com.tallezo.mapleta.qbeditor.question.SROQuestionType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.htmlparser.Node;
import org.htmlparser.Parser;
import org.htmlparser.filters.TagNameFilter;
import org.htmlparser.util.NodeIterator;
import org.htmlparser.util.NodeList;

/**
 * Handles the inline multiple-choice response editor. The action value decides the step: "reload",
 * "submit" (choices entered), "finish" (answers picked), or anything else, which sends a blank
 * form.
 */
public class InlineMultipleChoiceAction extends InlineGenericAction
{
    /**
     * Carries a localized message from answer validation in the "finish" step. It is caught there
     * and shown on the multiChoice page instead of failing the request.
     */
    private static class AnswerValidationError extends Exception {

        /**
         * Used to provide an error message specific to validation of the 
         * answer list.  
         */
        private static final long serialVersionUID = -246222343838434072L;

        public AnswerValidationError(String message) {
            super(message);
        }
    }

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    throws Exception
    {
        InlineMultipleChoiceForm bean = (InlineMultipleChoiceForm)form;
        Map<String, ? super SROQuestionType> qModels = (Map<String, ? super SROQuestionType>)request.getSession().getAttribute("questionModels");
        String action = bean.getAction();
        /*
         * If the struts dispatch action was used the action will not show up 
         * as an attribute "action" in form.  It will be in the request 
         * attribute "dispatch".
         */
        if(action == null)
            action = (String)request.getAttribute("dispatch");
        if(action.equals("reload"))
        {
            String sro_id = getSroId(bean.getQuestionId(), request);                           
            bean = (InlineMultipleChoiceForm)reload(sro_id, request);
            request.setAttribute("InlineMultipleChoiceForm",bean);
        }
        else if(action.equals("submit"))
        {
            String sro_id = getSroId(bean.getQuestionId(), request);
            SROQuestionType model = (SROQuestionType)qModels.get(sro_id);
            MultipleChoiceQuestionType mModel;
            // If the model stored under this id is another response type, it is replaced by a new
            // multiple-choice model, so its earlier settings are dropped.
            if(model!= null && model instanceof MultipleChoiceQuestionType)
                mModel = (MultipleChoiceQuestionType) model;
            else
                mModel = new MultipleChoiceQuestionType();
            
            mModel.setWeighting(bean.getWeighting() + "");

            // Parse the ordered list of choices into an ArrayList of strings
            ArrayList choices = parseMultiChoice(bean.getChoices());
            
            // null indicates failure
            if(choices == null)
                return mapping.findForward("success");
            
            // Choices must be set before the comment count is balanced, because the difference
            // below is taken from getChoices().
            mModel.setChoices(choices);
            mModel.setMultSel(bean.getSelection().equals("Multiple"));
            mModel.setPermute(bean.getPermute().equals("permuting"));
            mModel.setVertical(bean.getDisplay().equals("vertical"));
            // add or remove blank comments so that there is a comment for every choice
            int diff = mModel.getChoices().size() - mModel.getComments().size();
            if(diff >= 0)
                for(int i=0; i < diff; i++)
                    mModel.addComment("");
            else
                mModel.removeComments(diff*-1);
            // add an unmarked entry for every added choice, so that each choice has its mark
            while(mModel.getSelected().size() < mModel.getChoices().size())
                mModel.getSelected().add(false);
            // Stored back under sro_id so that the "finish" step finds this model.
            qModels.put(sro_id, mModel);
            request.setAttribute("mModel",mModel);
            bean.setQuestionId(sro_id);
            return mapping.findForward("multiChoice");
        }
        else if(action.equals("finish"))
        {
            String sro_id = getSroId(bean.getQuestionId(), request);
            // Expects the "submit" step to have stored a MultipleChoiceQuestionType under this id.
            MultipleChoiceQuestionType mModel = (MultipleChoiceQuestionType)qModels.get(sro_id);
            mModel.setResponseSpecific(bean.getResponseSpecific() != null);
            List<String> comments = new ArrayList<String>();
            List<Boolean> selected = new ArrayList<Boolean>();
            List<Integer> fixed = new ArrayList<Integer>();
            // Form keys are 1-based ("multi.1", "fixed.1", "comment.1"). Fixed positions are
            // stored 0-based, so a fixed third choice is stored as 2.
            for(int i=1; i <= mModel.getChoices().size(); i++) {
                if(mModel.isMultSel() )
                    selected.add(bean.getValue("multi." + i) != null);
                else
                    selected.add(bean.getValue("multi") != null
                                 && bean.getValue("multi").equals(i+""));

                // Comments are collected only when response-specific. Otherwise the empty list
                // replaces the model's comments below.
                if(mModel.isResponseSpecific())
                    comments.add(bean.getValue("comment." + i, ""));

                if(mModel.isPermute() && bean.getValue("fixed." + i) != null)
                    fixed.add(i-1);  // Permutation index starts at 0.
            }

            // Nothing from this step except the response-specific flag reaches the model until
            // validation passes, so a rejected answer leaves fixed, selected and comments as they
            // were.
            try {


                //Validate that the answer string is valid or empty

                if(!mModel.isMultSel() && bean.getAlgorithmicAnswer().length() > 0 && (bean.getAlgorithmicAnswer().indexOf(',') > 0
                        || selected.contains(true) && bean.getAlgorithmicAnswer().trim().length() > 0))
                    throw new AnswerValidationError(MessageUtils.getMessage("AddMultipleChoice.MultipleCorrectAnswer.Error.Message"));
                
                // If no options are selected and answer string is empty
                if(!selected.contains(true) && bean.getAlgorithmicAnswer().length() == 0)
                    throw new AnswerValidationError(MessageUtils.getMessage("AddMultipleChoice.Error.MustSpecifyCorrectResponse"));
                
                // If all we have an answer string always validate this
                if(bean.getAlgorithmicAnswer().length() > 0) {

                    //Store values in the set so there cannot be duplicates
                    Set<String> answers = new HashSet<String>(Arrays.asList(bean.getAlgorithmicAnswer().trim().split("\\s*,\\s*")));

                    // The pieces are trimmed by the split, so the same variable given twice
                    // collapses. The joined result follows set order, not input order.
                    for(Iterator <String> it = answers.iterator(); it.hasNext();) {
                        String val = it.next().trim();

                        // Remove empty answers
                        if(val.length() == 0) {
                            // Dropping empty pieces keeps the join from writing ",,". For example,
                            // "$a,,$b" becomes two answers.
                            it.remove();
                            continue;
                        }                     

                        // Algorithmic answers have to start with $
                        if(!val.startsWith("$"))
                            throw new AnswerValidationError(MessageUtils.getMessage("AddMultipleChoice.Error.InvalidAlgorithmicAnswer"));

                        // Answers have to be in the algorithm values zone
                        Map<String, String> fields = (Map<String, String>)request.getSession().getAttribute("fields");
                        String algorithm = fields.get("algorithm");

                        // The variable must appear whole in the algorithm text, not as the start of a
                        // longer name.
                        if( algorithm == null || !Pattern.compile(Pattern.quote(val) + "(?!\\w)").matcher(algorithm).find())
                            throw new AnswerValidationError(MessageUtils.getMessage("AddMultipleChoice.Error.InvalidAlgorithmicAnswer"));

                    }
                    // Reset the string to make sure duplicates are removed
                    bean.setAlgorithmicAnswer(StringUtils.join(answers.toArray(), ','));
                }
            } catch (AnswerValidationError e) {
                // The model goes back to the page so the choices can be redisplayed with the
                // error.
                request.setAttribute("mModel", mModel);
                request.setAttribute("validationError", e.getMessage());
                return mapping.findForward("multiChoice");
                
            }
            
            mModel.setFixed(fixed);
            mModel.setSelected(selected);
            mModel.setComments(comments);
            mModel.setAlgorithmicAnswer(bean.getAlgorithmicAnswer());
            qModels.put(sro_id, mModel);
            parseQuestion(mModel, request, sro_id);
        }
        else
        {
            /* action may be blank "" in which cases an empty multi_choice form is sent*/    
            bean.setChoices("<ol><li>"+ MessageUtils.getMessage("InlineMultipleChoiceAction.GenericChoice1")+"</li>"+
            		"<li>"+ MessageUtils.getMessage("InlineMultipleChoiceAction.GenericChoice2")+"</li></ol>");
            // If the user doesn't pick any then we assume it is a single choice.
            bean.setSelection("Single");
            // Defaults for a new question: single selection, fixed order, vertical layout.
            bean.setPermute("nonPermuting");
            bean.setDisplay("vertical");
            bean.setAction("");
        }

        return mapping.findForward("success");
    }

    /**
     * Given an html string containing an ordered list. Parse the list into
     * an ArrayList of the <li> items as strings.
     * @param list the ordered html list
     * @return the list items, or null if no ordered list was found or parsing failed
     */
    ArrayList parseMultiChoice(String list)
    {
        // Each entry is the inner HTML of one list item. For example, "<li>A <b>x</b></li>" gives
        // "A <b>x</b>".
        ArrayList choices = new ArrayList();
        // quickly remove Constants.CRLF sequences
        list = list.replaceAll(Constants.CRLF, "");
        // remove whitespace between list tags and normalize their case
        String tmpList = list.replaceAll("</([lL][iI])>\\s+<([lL][iI])>", "</li><li>").replaceAll("<([oO][lL])>\\s+<([lL][iI])>", "<ol><li>").replaceAll("</([lL][iI])>\\s+</([oO][lL])>","</li></ol>") ;

        // Any parser or node failure returns null, and the caller treats that as "no choices".
        try
        {
            // Create the parser
            Parser parser = Parser.createParser(tmpList, "UTF-8");

            // Parse the html string
            NodeList nodeList = parser.parse(null);

            // Extract all nodes that represent 'OL'
            NodeList orderedList = nodeList.extractAllNodesThatMatch(new TagNameFilter("OL"));

            // Only the first ordered list is used. Text outside it is ignored.
            if(orderedList.size() <= 0)
                return null;

            // Retrieve 'OL' node
            Node orderedListNode = orderedList.elementAt(0);

            // Retrieve All the children of 'OL' node
            NodeList listItems = orderedListNode.getChildren();

            // Loop through all 'LI' children and save their html representation
            // in the choices ArrayList
            NodeIterator iter = listItems.elements();

            // Every child of the OL becomes a choice, except an empty one (a blank item). That is
            // why whitespace between the list tags was stripped above.
            while(iter.hasMoreNodes())
            {
                Node listItem = iter.nextNode();
                if(listItem.getChildren() == null)
                    continue;

                // Get all the children of the LI node
                NodeIterator childIterator = listItem.getChildren().elements();

                StringBuffer sb = new StringBuffer();

                // Loop through the children to create the html string
                while(childIterator.hasMoreNodes())
                {
                    Node childNode = childIterator.nextNode();

                    // Child markup is kept as HTML so formatting inside a choice survives.
                    sb.append(childNode.toHtml());
                }

                choices.add(sb.toString());
            }
        }
        catch (Exception e)
        {
            //Do nothing - return null to inform caller of problem
            return null;
        }

        return choices;
    }

}
