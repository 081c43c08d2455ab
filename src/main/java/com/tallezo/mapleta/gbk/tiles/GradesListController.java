package com.tallezo.mapleta.gbk.tiles;

import com.tallezo.mapleta.gbk.struts.actionform.ViewSearchForm;
import com.tallezo.mapleta.gbk.view.gradeTable.GradeList;
import com.tallezo.mapleta.pm.dto.ClassDTO;

import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.tiles.ComponentContext;
import org.apache.struts.tiles.ControllerSupport;

/**
 * Tile controller of a student's grades: reads the records with the session's search options and
 * hands the grade list to the tile.
 */
public abstract class GradesListController extends ControllerSupport {

    protected abstract GradeList parseRecords(List<Object[]> records, ViewSearchForm form, ClassDTO classDTO)
            throws Exception;

    public void execute(ComponentContext tileContext, HttpServletRequest request, HttpServletResponse response,
                        ServletContext servletContext) throws Exception {
        throw new UnsupportedOperationException("TODO");
    }
}
