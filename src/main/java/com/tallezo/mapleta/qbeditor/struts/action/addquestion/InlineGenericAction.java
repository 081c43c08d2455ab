/*
 * Handles the popup in which one response part of an inline question is edited as key=value text.
 * A reload turns the stored model's state into that text and a filled form. A finish builds a new
 * model of the posted type from the text, stores it in the session map questionModels under its
 * sro_id_N key, and publishes its editor span. Subclasses reuse getSroId, reload and
 * parseQuestion, which all work on that session map.
 */
package com.tallezo.mapleta.qbeditor.struts.action.addquestion;

import com.tallezo.mapleta.qbeditor.Constants;
import com.tallezo.mapleta.qbeditor.question.EssayQuestionType;
import com.tallezo.mapleta.qbeditor.question.FormulaQuestionType;
import com.tallezo.mapleta.qbeditor.question.ListQuestionType;
import com.tallezo.mapleta.qbeditor.question.MapleQuestionType;
import com.tallezo.mapleta.qbeditor.question.MultipleChoiceQuestionType;
import com.tallezo.mapleta.qbeditor.question.NumericQuestionType;
import com.tallezo.mapleta.qbeditor.question.SROQuestionType;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Base of the response popups of the inline editor; the response models are kept in the session
 * map <tt>questionModels</tt> under their <tt>sro_id_N</tt> key. Itself the popup of the response
 * types without an editor of their own (formula, maple, numeric, list, essay): their fields are
 * edited as <tt>key=value</tt> lines.
 */
public class InlineGenericAction extends Action
{
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    throws Exception
    {
        InlineGenericForm bean = (InlineGenericForm)form;
        if("reload".equals(bean.getAction()))
        {
            String sroId = getSroId(bean.getQuestionId(), request);
            // Reload expects a model to be stored already under the given id.
            Map state = ((SROQuestionType)models(request).get(sroId)).getState();
            StringBuffer sb = new StringBuffer();
            for(Iterator it = state.keySet().iterator(); it.hasNext(); )
            {
                Object key = it.next();
                // Weighting is left out because the form carries it as its own field. For example,
                // a state of {weighting=1, mode=2} yields the text "mode=2\n".
                if(!key.equals("weighting"))
                    sb.append(key).append('=').append(state.get(key)).append('\n');
            }
            request.setAttribute("InlineForm", reload(sroId, request));
            request.setAttribute("state", sb.toString());
        }
        else if("finish".equals(bean.getAction()))
        {
            String type = bean.getQuestionType();
            // Any other type, null included, becomes a formula model.
            SROQuestionType model = "maple".equals(type) ? new MapleQuestionType()
                : "numeric".equals(type) ? new NumericQuestionType()
                : "list".equals(type) ? new ListQuestionType()
                : "essay".equals(type) ? new EssayQuestionType() : new FormulaQuestionType();
            Map<String, String> state = new LinkedHashMap<String, String>();
            String text = request.getParameter("state");
            // A missing state parameter acts as empty text. Lines without '=' or starting with it
            // are skipped, and only the first '=' splits, so "a=b=c" gives key a and value b=c. A
            // repeated key keeps its last value.
            for(String line : (text == null ? "" : text).split(Constants.CRLF))
            {
                int eq = line.indexOf('=');
                if(eq > 0)
                    state.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
            // This is set after parsing, so the form's weighting overrides any weighting line in
            // the text. The int becomes text, e.g. "2".
            state.put("weighting", bean.getWeighting() + "");
            model.setState(state);
            parseQuestion(model, request, getSroId(bean.getQuestionId(), request));
        }
        return mapping.findForward("success");
    }

    /**
     * The given id, or a new <tt>sro_id_N</tt> when it is empty.
     */
    protected String getSroId(String questionId, HttpServletRequest request)
    {
        // A non-empty id names an existing part. Otherwise the session counter sro_id, starting at
        // 1, hands out the next key: the first call returns sro_id_1 and stores 2.
        if(questionId != null && questionId.length() > 0)
            return questionId;
        HttpSession session = request.getSession();
        Integer n = (Integer)session.getAttribute("sro_id");
        if(n == null)
            n = 1;
        session.setAttribute("sro_id", n + 1);
        return "sro_id_" + n;
    }

    /**
     * The form of the stored model of that id.
     */
    protected InlineGenericForm reload(String sroId, HttpServletRequest request)
    {
        InlineGenericForm form = ((SROQuestionType)models(request).get(sroId)).setActionFormState();
        // The form gets the key here so the popup posts it back on finish, which then replaces the
        // same model.
        form.setQuestionId(sroId);
        return form;
    }

    /**
     * Stores the model and returns its span for the editor text, also set as request attribute
     * <tt>sroSpan</tt>.
     */
    protected String parseQuestion(SROQuestionType model, HttpServletRequest request, String sroId)
    {
        // Any model already stored under this id is replaced.
        models(request).put(sroId, model);
        // Multiple-choice parts get class multiCh; other parts take the type that the model's form
        // reports.
        String css = model instanceof MultipleChoiceQuestionType ? "multiCh" : model.setActionFormState().getQuestionType();
        String span = "<span id=\"" + sroId + "\" class=\"" + css + "\" style=\"background:#eee;\">" + model.getHTML() + "Edit</span>";
        request.setAttribute("sroId", sroId);
        request.setAttribute("sroSpan", span);
        return span;
    }

    private Map<String, Object> models(HttpServletRequest request)
    {
        // Expects the session to hold this map already; nothing here creates it.
        return (Map<String, Object>)request.getSession().getAttribute("questionModels");
    }
}
