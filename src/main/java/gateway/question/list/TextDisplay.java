/*
 * Renders a single-line HTML text input for a list question's answer, prefilled with the earlier
 * string response and sized to fit. When there is no response yet, the box is sized for the
 * longest randomized answer in the inherited list.
 */
package gateway.question.list;

import gateway.question.Question;
import gateway.question.Version;
import gateway.question.random.RandomizationException;
import gateway.response.Response;
import gateway.response.StringResponse;

import server.cgi.CGI;

/**
* This class displays text response 
*
* @see Display#getDisplay
*
* 
*/
class TextDisplay extends Display
{

	public String getResponseType() {
		return StringResponse.getType();
	}

	public String getDisplay(String id, Response r, Version v, boolean disable) throws RandomizationException {
		StringBuffer sb = new StringBuffer();
		
		// A null response is treated like an empty string, so the width falls back to the list
		// answers.
		String value = r==null? "": (String)r.getValue(0);
		
		int width=0;
		if ( value.length() == 0 ) {
			for ( int i = 0; i < list.length; i++ ) {
				String s = list[i].answer;
				try {
					s = Question.randomizeText(s,v);
				} catch (Exception e) {}
				// Widths round up to the next multiple of 8 strictly above the length: 13
				// characters gives 16, and 16 gives 24.
				int w = 8*(1+s.length()/8);
				width = (w>width)?w:width;
			}
		} else {
			width = 8*(1+value.length()/8);
		}
		
		sb.append( getResponseTypeTag(id, getResponseType()) );

		sb.append("<INPUT TYPE=\"text\"");
		
		sb.append(" NAME=\"ans.").append(id).append(".value\"");
		
	    if (disable)
	     sb.append(" readonly=\"readonly\" ");
		
		sb.append(" VALUE=\"").append(CGI.quoteEscape(value)).append("\"");
		sb.append(" SIZE=\"").append(width).append("\">\n");
		return sb.toString();
	}

}
