package com.tallezo.mapleta.qbeditor.question;

import com.tallezo.mapleta.qbeditor.struts.action.addquestion.InlineGenericForm;
import com.tallezo.mapleta.qbeditor.struts.action.addquestion.InlineMultipleChoiceForm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Representation of a multiple choice question
 * 
 */
public class MultipleChoiceQuestionType extends SROQuestionType {

	private boolean multSel = false;
	private boolean permute = false;
	private boolean vertical = false;
	private List choices = new ArrayList();		// Of String
	private List selected = new ArrayList();		// Of Boolean
	private List comments = new ArrayList();		// Of String
	private List<Integer> fixed = new ArrayList<Integer>();  // List of Fixed Choices
	private boolean responseSpecific = false;
	private String numChoices;
	private String algorithmicAnswer;
	
	/**
	 * Constructor for MultipleChoiceQuestion
	 *
	 */
	public MultipleChoiceQuestionType() {
		super();
		super.setMode("Multiple Choice");
	}

	/**
	 * Returns the HTML representation of the question. This, for now will
	 * simulate the choices used in the actual question, but not provide
	 * functionality
	 *
	 */
	public String getHTML() {
		StringBuffer sb = new StringBuffer();
		if (this.choices == null) return null;
		sb.append("<table>");
		sb.append("<tr>");
		Iterator iter = choices.iterator();
		int c = 1;
		Random randomGenerator = new Random();
		// The random number is put into each input name. This makes it unlikely that two
		// renderings on one page share a radio group.
		int rand = randomGenerator.nextInt(100000000);
	 	while (iter.hasNext()) {
     	String choice = (String)iter.next();
     	sb.append("<td>");
      if (!multSel) {
 	      sb.append("<input name=\"value(");
 	      sb.append(rand);
 	      sb.append("multi)\" type=\"radio\" value=\"");
 	      // Radio values are 1-based choice numbers. For example, the third choice submits "3".
 	      sb.append(c);
 	      sb.append("\" ");
      } else {
	      sb.append("<input name=\"value(");
	      sb.append(rand);
 	      sb.append("multi.");
 	      sb.append(c);	
 	      sb.append(")\" type=\"checkbox\" ");
      }  
	    // The selected list is either empty or holds at least one Boolean per choice, in choice
	    // order.
	    if (!selected.isEmpty() && (Boolean)selected.get(c - 1)) {
	      sb.append("checked=\"true\" ");
      } 	
	    sb.append(">");	
      sb.append("</td>");
      sb.append("<td>");
      sb.append(choice.trim());
      sb.append("</td>");
      if (vertical) {
      	sb.append("</tr><tr>");	
      }
      c++;
    }	
	  sb.append("</tr>");		
		sb.append("</table>");
		return sb.toString();
	}

	/**
	 * Returns the HTML representation of the Multiple choice question (just a better 
	 * discription all things considered)
	 *
	 */
	public String getHTMLDescription() {
		StringBuffer sb = new StringBuffer();
		sb.append("<html>");
		sb.append("<table>");
		sb.append("</table>");
		sb.append("<b><u>").append(this.getModeName()).append("</u></b><br>");
		sb.append("<table>");
		for (int i=0;choices!=null && i<choices.size();i++) {	
		  // Choices are labelled (a), (b), (c) and so on. Past 26 choices the labels run into
		  // characters beyond 'z'.
		  sb.append("<tr><td>(").append((char)('a' + i)).append(")</td><td>");
			sb.append((String)this.choices.get(i)).append("</td></tr>");
		}
		sb.append("</table>");	
		sb.append("</html>");
		return sb.toString();
	}

    /**
     * Returns a map of all of the state of this question
     */
 	public Map getState() {
 		
 		    Map m = super.getState();
 		    StringBuffer sel = new StringBuffer();
 		    m.put("mode",getModeName());
 		    for (int i=0;choices!=null && i<choices.size();i++) {
 		    	 m.put("choice." + (i+1),choices.get(i));
			     // When responseSpecific is true, a choice past the end of the comments list (see
			     // setState) gets no comment.
			     if (responseSpecific && i < comments.size())  m.put("comment." + (i+1),comments.get(i));  
			     // The answer lists the selected 1-based indices, separated by commas. For
			     // example, selected [false, true, true] gives "2,3". A non-empty algorithmic
			     // answer is appended after one more comma.
			     if (!selected.isEmpty() && (Boolean)selected.get(i)) {
				    if (sel.length() > 0) {
			        sel.append("," + (i+1));   
				    } else {  
				    	
				    	sel.append((i+1));  
				    }   
 		    	 }
 		    }	
			if (algorithmicAnswer != null && algorithmicAnswer.length() > 0) { 
		    if (sel.length() > 0) {
			    sel.append(",");   
		    }    
		    sel.append(algorithmicAnswer);  
		  }	
 		  
 		  // Fixed positions are saved only for permuting questions. For example, fixed [1, 4] is
 		  // stored as "1,4".
 		  if (permute) {
 		  	 StringBuffer fix = new StringBuffer();
 		  	 for (int i=0;i<fixed.size();i++) {
		 	 	   fix.append(fixed.get(i));
		 	 	   if (i < fixed.size()-1) fix.append(",");
			   }
			   m.put("fixed",fix.toString());
		  }
 		  m.put("answer",sel.toString());
 		  m.put("display",((vertical) ? "vertical" : "horizontal"));
      
 	    return m;
 	  }
	

	/**
	 * Retreives a formed representation of the question's state, to be interpreted by the UI
	 *
 	 * @return An ActionForm containing the UI reps. of the object's data
	 */
  public InlineGenericForm setActionFormState() {
  	InlineMultipleChoiceForm bean = new InlineMultipleChoiceForm();

  	// Grade Weighting
  	bean.setWeighting(Integer.parseInt(this.getWeighting()));

	  bean.setSelection(((multSel) ? "Multiple" : "Single"));
	  bean.setPermute(((permute) ? "permuting" : "nonPermuting"));
	  bean.setDisplay(((vertical) ? "vertical" : "horizontal"));
	  StringBuffer sb = new StringBuffer();
	  sb.append("<ol>");
	
	  for (int i = 0;i<this.choices.size();i++) {
	  	sb.append("<li>").append(this.choices.get(i)).append("</li>");
	  	if (i < comments.size()) {
	  	 bean.setValue("comment."+(i+1),(String) comments.get(i));
	    }
	  }
	  // Mark each fixed choice's checkbox as checked
	  for (Integer fix:fixed) {
	  	bean.setValue("fixed."+(fix.intValue()+1),"on");
	  }
	  
 	  // This flag is derived from whether comments is empty, not from the responseSpecific field.
 	  bean.setResponseSpecific(((comments.isEmpty()) ? "" : "on"));
	  sb.append("</ol>");
	  bean.setChoices(sb.toString());
	  bean.setNumChoices(this.numChoices);
	  bean.setAlgorithmicAnswer(this.algorithmicAnswer);
		return bean;
	}

    /**
     * Sets the state of this Multiple choice question
     * 
     * @param map the state of a multiple choice question.
     */
	public void setState(Map<String, String> map) {
	  Iterator iter = map.keySet().iterator();
	  Map<String, String> tmp = new HashMap<String, String>();
	  String key;
	  String value;
	  List<Integer> answer = new ArrayList<Integer>();

	  int size = 0;
	  while (iter.hasNext()) {
     	key = (String)iter.next();
     	// Keys are matched by substring in this order. A key containing more than one of these
     	// words takes only the first matching branch.
     	if (key.contains("weighting")) {
     		this.setWeighting(map.get(key));
     	} else if (key.contains("mode")) {
     		value = map.get(key);
     		// The mode names built by getModeName are read back here. A "Non Permuting" prefix
     		// turns permuting off, and "Selection" means multiple selection.
     		if (value.startsWith("Non Permuting")) {
     			setPermute(false);
     		} else {
     			setPermute(true);
     		}
     		
     		if (value.contains("Selection")) {
     			setMultSel(true);
     		} else {
     			setMultSel(false);
     		}
     	} else if	(key.contains("answer")) {
     			String token = map.get(key);
     		    // Tokens are deduplicated and are not trimmed, so " 2" fails to parse. Numeric
     		    // tokens become answer indices, and the rest are joined as the algorithmic answer.
     		    // The HashSet does not keep the order of those remaining tokens. If every token is
     		    // numeric, the algorithmic answer becomes "" rather than null.
     		    Set<String> answers = new HashSet<String>(Arrays.asList(token.split(",")));
					for (Iterator<String> it = answers.iterator(); it.hasNext();) {
						String val = it.next();
						try {
							answer.add(Integer.parseInt(val));
							it.remove();
						} catch (NumberFormatException e) {
							// Do nothing, assume it is an algorithmic Answer
						}
					}
			    this.setAlgorithmicAnswer(StringUtils.join(answers.toArray(), ',').trim());
			} else if (key.contains("display")){
     		this.setVertical(map.get(key).equals("vertical"));
     	} else if (key.contains("choice.")) {
     		// Everything up to "choice." is stripped, so "q.choice.3" becomes 3. Choices are
     		// expected to be numbered 1 to size without gaps. A gap leaves a null choice.
     		int val = Integer.parseInt(key.replaceAll(".*choice\\.",""));
		     tmp.put("choice." + val,map.get(key));
		     size++;
	    } else if (key.contains("comment.")) {
        // The comment key is cut to start at "comment." so that it lines up with the "choice.N"
        // keys.
        tmp.put(key.substring(key.indexOf("comment.")),map.get(key));
      } else if (key.contains("fixed")) {
        String val = map.get(key);
        String[] vals = val.split(",");
        for (int i=0;i<vals.length;i++) {
        	try {
		 	 			// Fixed values are appended to the existing list, and the same happens to
		 	 			// choices, comments and selected below. Calling setState twice therefore
		 	 			// duplicates entries.
		 	 			fixed.add(Integer.parseInt(vals[i]));
        	} catch (Exception e) {
        		// skip values that are not numbers
        	}
		    }     	  
      }
	 } 

	 for (int i=1;i<=size;i++) {
	   choices.add(tmp.get("choice." + i));
	  // Only comments that are present are added, so the comments list can be shorter than the
	  // choices list.
	  if (tmp.get("comment." + i) != null) comments.add(tmp.get("comment." + i));
    // After the loop this is true if any comment was found. With no choices the flag is left
    // unchanged.
    setResponseSpecific(!comments.isEmpty());
	    if (answer.contains(i)) {
	    	selected.add(Boolean.valueOf(true));
	    } else {
	    	selected.add(Boolean.valueOf(false));
	    }  	
	  }
	}

	/**
	 * A short description of the type of question this is.
	 * 
	 * Possible Values:
	 * 
	 * "Multiple Choice"
	 * "Multiple Selection"
	 * "Non Permuting Multiple Choice"
	 * "Non Permuting Multiple Selection"
	 * @return the mode name
	 */
	private String getModeName() {
		
		StringBuffer sb = new StringBuffer();
		if (!permute) {
			sb.append("Non Permuting ");	
		}
		sb.append("Multiple ");
		if (multSel) {
			sb.append("Selection");
		} else {
			sb.append("Choice");
		}
		return sb.toString();
	}

	public boolean isMultSel() {
		return multSel;
	}

	public void setMultSel(boolean multSel) {
		this.multSel = multSel;
	}

	public boolean isPermute() {
		return permute;
	}

	public void setPermute(boolean permute) {
		this.permute = permute;
	}

	public boolean isVertical() {
		return vertical;
	}

	public void setVertical(boolean vertical) {
		this.vertical = vertical;
	}

	public List getChoices() {
		return choices;
	}

	public void setChoices(List choices) {
		this.choices = choices;
		// numChoices is kept as the decimal string of the list size.
		this.setNumChoices(this.choices.size()+"");
	}

	public List getComments() {
		return comments;
	}
	
	/**
	 * Adds a new comment
	 * @param comment
	 */
	public void addComment(String comment) {
		comments.add(comment);
	}

	/**
	 * Removes the last num comments from the multiple choice question
	 * @param num
	 */
	public void removeComments(int num) {
		// Comments are removed from the end. Removal stops quietly once the list is empty, so a
		// num larger than the list size is harmless.
		for (int i=0;i<num;i++) {
			if (!comments.isEmpty()) {
				comments.remove(comments.size()-1);
			}
		}
	}

	public void setComments(List comments) {
		this.comments = comments;
	}

	public List getSelected() {
		return selected;
	}

	public void setSelected(List selected) {
		this.selected = selected;
	}

	public boolean isResponseSpecific() {
		return responseSpecific;
	}

	public void setResponseSpecific(boolean responseSpecific) {
		this.responseSpecific = responseSpecific;
	}

	public String getNumChoices() {
		return numChoices;
	}

	public void setNumChoices(String numChoices) {
		this.numChoices = numChoices;
	}

	public List getFixed() {
		return fixed;
	}

	public void setFixed(List fixed) {
		this.fixed = fixed;
	}

	public String getAlgorithmicAnswer() {
		return algorithmicAnswer;
	}

	public void setAlgorithmicAnswer(String answer) {
		algorithmicAnswer = answer;
	}

}
