/*
 * Defines an essay question that collects free text and leaves scoring to a human grader. The init
 * method reads authored fields into the prompt and textarea size, and isComplete checks that a
 * prompt exists before the question is used. The pose methods render the prompt and a textarea,
 * which can be swapped for a rich text editor script chosen from the browser's user agent. Grading
 * always yields zero and there is no answer key, while the feedback methods echo the student's
 * escaped text with grading notices and an optional comment.
 */
package gateway.question;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.utilities.web.filter.UTF8Filter;

import gateway.Assignment;
import gateway.question.random.RandomizationException;
import gateway.response.Response;
import gateway.response.StringResponse;
import gateway.util.UserAgent;

import java.io.Serializable;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

class Essay extends Question implements Serializable, Cloneable,
        InlineQuestion {

    private static final int DEFAULT_HEIGHT = 250;
    private static final int DEFAULT_WIDTH = 600;

    /**
     * DEFAULT_ROWS and DEFAULT_COLS are compile-time constants declared further down, so these
     * initializers can refer to them here.
     */
    private int rows = DEFAULT_ROWS;
    private int cols = DEFAULT_COLS;

    private String question;

    private static final int DEFAULT_ROWS = 20;
    private static final int DEFAULT_COLS = 60;

    public String getResponseType() {
        return StringResponse.getType();
    }

    public void init(String[] fields, String value) throws InitException {
        String tag = fields[0];
        // Every call, whatever the field, marks the question as needing human grading.
        setHumanGradable(true);
        if (tag.equals("question")) {
            // A whitespace-only prompt is stored as null, so isComplete treats it the same as a
            // missing one.
            question = (value.trim().length() > 0) ? value : null;
        } else if (tag.equals("rows")) {
            // A non-numeric value throws NumberFormatException, which is unchecked and not wrapped
            // in InitException.
            rows = Integer.parseInt(value);
        } else if (tag.equals("cols")) {
            cols = Integer.parseInt(value);
        } else {
            super.init(fields, value);
        }
    }

    void writeFieldsTo(Hashtable table) {
        super.writeFieldsTo(table);
        table.put("question", question);
        // Sizes are written back as strings, so 20 rows becomes "20", matching the text form that
        // init parses.
        table.put("rows", "" + rows);
        table.put("cols", "" + cols);
    }

    public boolean isComplete() {
        // A null prompt is an error unless the question is blank, in which case a placeholder
        // message is put in its place.
        if (question == null) {
            if (!isBlank()) {
                incompleteMsg.append(MessageUtils.getMessage(
                        "Essay.QuestionFieldUnset")).append("<BR>");
                return false;
            } else {
                question = MessageUtils.getMessage("Essay.Unset");
            }
        }
        // questionOK records only the parent's verdict once a prompt is present.
        boolean complete = super.isComplete();
        questionOK = complete;
        return complete;
    }

    public String poseInStaticHtml(Version v) {
        try {
            return randomizeText(question, v);
        } catch (Exception e) {
            return reportRandomizationError(
                    MessageUtils.getMessage("Essay.Question"), question, e);
        }
    }

    public final String poseStaticInlineHtml(Version v)
            throws RandomizationException {
        // The inline static form is always a fixed blank line, whatever the version.
        return "__________";
    }

    String getValue(Response r) {
        if (r != null) {
            // Only the first response value is used, and it must be a String; a null response
            // gives "".
            return (String) r.getValue(0);
        } else {
            return "";
        }
    }

    /**
     * Escapes the five HTML-special characters, so "a<b & 'c'" becomes "a&lt;b &amp; &#39;c&#39;".
     * A null input gives "".
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return "";
        }
        StringBuffer out = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    public String hideInlineHtml(String id, Response prev, Version v, HttpServletRequest request) throws RandomizationException {
        // Renders the response as hidden inputs with a declared length of 1, so the earlier answer
        // travels with the form without being shown.
        StringBuffer sb = new StringBuffer(getResponseTypeTag(id));
        sb.append("<input type=\"hidden\" name=\"ans.").append(id).append(
                ".length\" ");
        sb.append("value=\"").append(1).append("\">");

        sb.append("<input type=\"hidden\" ");
        sb.append(" name=\"ans.").append(id).append(".value\"");
        sb.append("value=\"").append(escapeHtml(getValue(prev))).append("\">\n");

        return sb.toString();
    }

    public String poseInlineHtml(String id, Response prev, Version v,
                                 HttpServletRequest request,
                                 boolean disable) {
        StringBuffer sb = new StringBuffer(getResponseTypeTag(id));
        sb.append("<textarea");
        // A disabled question still shows its text, but the textarea is read-only.
        if (disable) {
            sb.append(" readonly=\"readonly\" ");
        }
        // Both the id and the name are "ans.<id>.value"; the editor scripts below find the
        // textarea by this string.
        sb.append(" id=\"ans.").append(id).append(".value\"");
        sb.append(" name=\"ans.").append(id).append(".value\"");
        sb.append(" cols=\"").append(cols).append("\"");
        sb.append(" rows=\"").append(rows).append("\" wrap=physical>");
        sb.append(escapeHtml(getValue(prev)));
        sb.append("</textarea>");

        // Replace the plain textarea with a rich text editor if the browser supports one
        UserAgent ua = new UserAgent(request.getHeader("USER-AGENT"));
        // The older editor is checked first, so if both checks pass, only its script is emitted;
        // if neither passes, the plain textarea stays.
        if (ua.isFCKEditorEnabled()) {
            sb.append("<script type=\"text/javascript\" src=\"FCKeditor/fckeditor.js\"></script>");
            sb.append("<script type=\"text/javascript\">");
            sb.append("  loadFCK = function()");
            sb.append("  {");
            // Bumps the page's numOfFckeditors counter before building an editor bound to this
            // question's textarea.
            sb.append("  numOfFckeditors+=1;  var oFCKeditor = new FCKeditor( \"ans." + id +
                    ".value\");");
            sb.append("\toFCKeditor.BasePath = \"FCKeditor/\";");

            sb.append("\toFCKeditor.Config['CustomConfigurationsPath'] = 'myconfig.js';");
            sb.append("\toFCKeditor.ToolbarSet = 'Student';");

            sb.append("\toFCKeditor.Height = \"").append(DEFAULT_HEIGHT).append("\";");
            sb.append("\toFCKeditor.Width = \"").append(DEFAULT_WIDTH).append("\";");
            sb.append("\toFCKeditor.Config[\"AutoDetectLanguage\"] = false ;");
            // The editor language comes from the client's application locale instead of browser
            // detection, which is switched off on the line above.
            sb.append("\toFCKeditor.Config[\"DefaultLanguage\"]    = \"" + UTF8Filter.clientLocales().getAppLanguage() + "\" ;");
            sb.append("    oFCKeditor.ReplaceTextarea();");
            sb.append("  }");
            sb.append("</script>");
            sb.append("<script language=\"javascript\">loadFCK();</script>");
        } else if (ua.isCKEditorEnabled()) {
        	sb.append("<script type=\"text/javascript\" src=\"ckeditor/ckeditor.js\"></script>");
            sb.append("<script type=\"text/javascript\">");
            sb.append("function loadCK()");
            sb.append("  {");
			sb.append("CKEDITOR.replace('ans." + id + ".value',{");
			sb.append("toolbar: 'Student',");
			sb.append("height: \"").append(DEFAULT_HEIGHT).append("\",");
            sb.append("width: \"").append(DEFAULT_WIDTH).append("\",");
			sb.append("defaultLanguage: \"" + UTF8Filter.clientLocales().getAppLanguage() + "\"");
			sb.append("});");
            sb.append(" }");
			sb.append("loadCK();</script>");
        }
        return sb.toString();
    }

    public String poseInHtml(String id, Response prev, Version v,
                             HttpServletRequest request) {
        // Defaults to an editable textarea.
        return poseInHtml(id, prev, v, request, false);
    }

    public String poseInHtml(String id, Response prev, Version v,
                             HttpServletRequest request,
                             boolean disable) {
        StringBuffer sb = new StringBuffer(getResponseTypeTag(id));

        // If randomizing the prompt fails, an error report is returned in place of any partial
        // HTML.
        try {
            sb.append(randomizeText(question, v));
        } catch (Exception e) {
           return reportRandomizationError(
                    MessageUtils.getMessage("Essay.Question"), question, e);
        }

        sb.append("<p>");

        sb.append(poseInlineHtml(id, prev, v, request, disable));
        sb.append("<br>");

        sb.append("<font size=-1><i>").append(
                MessageUtils.getMessage("Essay.GradingWarning")).append(
                "</i></font>");

        return sb.toString();
    }

    public String getFormatErrors(Response r, Version v) {
        // Free text has no format rules, so no errors are ever reported.
        return null;
    }

    public double grade(Response r, Version v) {
        // Automatic grading always gives 0.0, so any real score must come from the human grader.
        return 0.0;
    }

    public String getAnswerForFeedback(Response r, Version v)
            throws RandomizationException {
        // There is no model answer to show, only a notice that the instructor grades the question.
        return "(<i>"
                + MessageUtils.getMessage("Essay.InstructorGradingWarning")
                + "</i>)";
    }

    public String getResponseForFeedback(Response r, Version v)
            throws RandomizationException {
        return escapeHtml(getValue(r));
    }

    public String commentOnResponseInHtml(Response r, double grade, Version v,
                                          Assignment.FeedbackPolicy fbPolicy) {
        StringBuffer sb = new StringBuffer();
        int cmtPolicy;

        if (fbPolicy == null) {
            // A missing feedback policy is treated as ALWAYS, so the comment can still appear.
            cmtPolicy = Assignment.FeedbackPolicy.ALWAYS;
        } else {
            cmtPolicy = fbPolicy.getCommentPolicy();
        }
        try {
            String response = getValue(r);

            sb.append(randomizeText(question, v));

            sb.append("<p><table border=1 width=350 cellpadding=20><tr><td>");
            // A blank or whitespace-only response shows a left-blank notice in place of empty
            // table cells.
            if (response.trim().length() > 0) {
                sb.append(escapeHtml(response));
            } else {
                sb.append("<br><i>").append(
                        MessageUtils.getMessage("Essay.LeftBlank")).append(
                        "</i><br><br>");
            }
            sb.append("</td></tr></table><br>");

            sb.append("<i>").append(
                    MessageUtils.getMessage("Essay.ReviewGradingWarning")).append(
                    "</i>");

            // The author's comment appears only if one is set and the policy is ALWAYS.
            if (isComment() && cmtPolicy == Assignment.FeedbackPolicy.ALWAYS) {
                sb.append("<br><br><b>").append(
                        MessageUtils.getMessage("Essay.Comment")).append(
                        "</b>\n");
                sb.append(randomizeText(comment, v));
            }
        } catch (Exception e) {
            // The error report receives the HTML built so far, which may stop partway through the
            // table.
            return reportRandomizationError(MessageUtils.getMessage(
                    "Essay.CommentField"), sb.toString(), e);
        }
        return sb.toString();
    }

    public String[] getAnswer() {
        // Essays have no answer key, so this is empty and getSize always returns 0.
        return new String[0];
    }

    public int getSize() {
        return getAnswer().length;
    }
}
