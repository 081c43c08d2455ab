package dbEdit;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.pm.dto.QuestionDTO;
import com.tallezo.mapleta.qbeditor.mathml.MathRenderer;
import com.tallezo.mapleta.qbeditor.mathml.RenderedInfo;

import gateway.Gateway;
import gateway.question.Fields;
import gateway.question.InitException;
import gateway.question.Question;
import gateway.question.util.FCKEditorUtility;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import server.cgi.CGI;

import skin.StdFrame;

/**
 * Base of the question editor modules. The question being edited is the session's
 * <tt>fields</tt>.
 */
public abstract class AddQuestionModule extends Gateway {

	static final File DBEDIT = new File(SystemConf.MODULES, "dbEdit");

	protected Fields fields;
	protected StdFrame fr;

	/**
	 * Reads the request, then the question being edited (an empty one, not stored, when the
	 * session has none).
	 */
	public void init() {
		super.init();
		fields = (Fields) getSession().getAttribute("fields");
		if (fields == null) fields = new Fields();
		fr = new StdFrame(this);
		fr.setModuleTitle(MessageUtils.getMessage("AddQuestionModule.Title"));
	}

	/**
	 * True when the session holds a class and a question; otherwise the module dies.
	 */
	protected boolean isTestLoaded() {
		if (getContext().getClassDTO() != null && getSession().getAttribute("fields") != null) return true;
		die(MessageUtils.getMessage("AddQuestionModule.Error.NoQuestion"));
		return false;
	}

	protected String holdProperty(String name, String deflt) {
		return cgi.getProperty(name, fields.getProperty(name, deflt));
	}

	/** Stored text as shown in a template textarea. */
	protected String prepareToEdit(String text) {
		return text == null ? "" : CGI.escapeHTML(text);
	}

	/** Posted textarea text as stored. */
	protected String prepareToAccept(String text) {
		return text == null ? "" : convertEntities(text);
	}

	protected String escapeForTextField(String s) {
		return prepareToEdit(s);
	}

	/**
	 * Stored inline text to editor HTML; the MathML taken out is kept in the session map. The
	 * editor page (a JSP, reached by a forward) reads the result as request attribute
	 * <tt>question</tt>.
	 */
	protected String parseQuestionForEditing(String text) {
		Map<String, String> map = (Map<String, String>) getSession().getAttribute("MathML_map");
		if (map == null) map = new HashMap<String, String>();
		RenderedInfo ri = MathRenderer.parse(text, map.size());
		map.putAll(ri.getMap());
		getSession().setAttribute("MathML_map", map);
		getSession().setAttribute("MML_ID_", new Integer(map.size()));
		getHttpServletRequest().setAttribute("question", ri.getQuestion());
		return ri.getQuestion();
	}

	/** Editor HTML back to stored text. */
	protected String parseQuestionFromEditing(String text) {
		return FCKEditorUtility.parseStringFromFCK(text, getMathMLMap(true, getSession()));
	}

	/**
	 * Checks the question in <tt>fields</tt> and saves it as a new question or a new revision of
	 * the session's <tt>questionId</tt>.
	 */
	protected void accept() throws InitException {
		try {
			Question q = Question.constructQuestion(fields);
			if (!q.isComplete() || !q.isComplete(q.getVersion())) throw new InitException(q.getIncompleteMsg());
		} catch (InitException e) {
			throw e;
		} catch (Exception e) {
			throw new InitException(e.getMessage());
		}
		Long id = (Long) getSession().getAttribute("questionId");
		QuestionDTO dto = null;
		ServiceFactory.beginTransaction();
		try {
			dto = Question.saveToDB(id == null ? 0 : id.longValue(), fields, getContext().getClassDTO());
		} catch (Exception e) {
			log.error(e);
		}
		if (dto == null || dto.getId() <= 0) {
			ServiceFactory.rollbackTransaction();
			throw new InitException(MessageUtils.getMessage("Question.ErrorSavingQuestion"));
		}
		ServiceFactory.commitTransaction();
		getSession().setAttribute("questionId", new Long(dto.getId()));
	}

	/** Drops the question being edited and the editors' state from the session. */
	void clear() {
		for (String name : new String[] {"fields", "questionModels", "sro_id", "MathML_map", "MML_ID_", "DISPLAY", "infoBean"})
			getSession().removeAttribute(name);
	}

	/** Ends the edit and shows the saved question's id. */
	protected void exit() {
		clear();
		cgi.put("questionId", String.valueOf(getSession().getAttribute("questionId")));
		fr.setContent(new File(DBEDIT, "questionSaved.html"));
		fr.manage();
	}

	/** Back to the mode chooser, keeping the question. */
	protected void back() {
		run(AddQuestion.class);
	}
}
