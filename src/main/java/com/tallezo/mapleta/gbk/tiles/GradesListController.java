/*
 * Fills a grade tile for one student. It gets or creates the session's search form, settles which
 * user to show, and reads that user's records through GradebookUtil. The subclass's parseRecords
 * turns them into the list handed to the tile, along with the uid used.
 */
package com.tallezo.mapleta.gbk.tiles;

import com.tallezo.mapleta.gbk.clause.ClauseBean;
import com.tallezo.mapleta.gbk.struts.actionform.ViewSearchForm;
import com.tallezo.mapleta.gbk.view.gradeTable.GradeList;
import com.tallezo.mapleta.gradebook.logic.GradebookUtil;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.session.Context;
import com.tallezo.mapleta.session.Role;

import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.tiles.ComponentContext;
import org.apache.struts.tiles.ControllerSupport;

/**
 * Tile controller of a student's grades: reads the records with the session's search options and
 * hands the grade list to the tile.
 */
public abstract class GradesListController extends ControllerSupport {

    /**
     * Result type 1 yields averaged rows of seven columns and other types one nine-column row per
     * test record, so an implementation must read rows by the form's result type.
     */
    protected abstract GradeList parseRecords(List<Object[]> records, ViewSearchForm form, ClassDTO classDTO)
            throws Exception;

    public void execute(ComponentContext tileContext, HttpServletRequest request, HttpServletResponse response,
                        ServletContext servletContext) throws Exception {
        HttpSession session = request.getSession();
        ViewSearchForm form = (ViewSearchForm) session.getAttribute("viewSearchForm");
        // Storing a default form here lets a first visit work and keeps later views on the same
        // options.
        if (form == null) {
            form = new ViewSearchForm();
            session.setAttribute("viewSearchForm", form);
        }
        Context ctx = Context.getContext(session);
        // Only staff may look at another student's grades.
        String uid = request.getParameter("uid");
        if (uid == null || uid.length() == 0 || ctx.getRole() == Role.STUDENT) {
            uid = ctx.getUser().getUid();
        }
        List<Object[]> records = GradebookUtil.getStudentGradeRecords(ctx.getClassDTO(), uid, form.getResultType(),
                ClauseBean.buildClauseBean(form));
        tileContext.putAttribute("gradeList", parseRecords(records, form, ctx.getClassDTO()));
        // This is the uid actually used, which for a student is always their own whatever the
        // parameter said.
        tileContext.putAttribute("student", uid);
    }
}
