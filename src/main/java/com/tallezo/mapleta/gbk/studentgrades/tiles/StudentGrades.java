/*
 * Tiles controller that converts the gradebook query rows for one class into a student grade list.
 * parseRecords resolves the class configuration, lets getGradeList choose the list type from the
 * search form's result type, and then parses the rows, passing the form's active value on.
 */
package com.tallezo.mapleta.gbk.studentgrades.tiles;

import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.gbk.struts.actionform.ViewSearchForm;
import com.tallezo.mapleta.gbk.studentgrades.gradeList.AllStudentGradeList;
import com.tallezo.mapleta.gbk.studentgrades.gradeList.AvgStudentGradeList;
import com.tallezo.mapleta.gbk.studentgrades.gradeList.BestStudentGradeList;
import com.tallezo.mapleta.gbk.studentgrades.gradeList.StudentGradeList;
import com.tallezo.mapleta.gbk.tiles.GradesListController;
import com.tallezo.mapleta.gbk.view.gradeTable.GradeList;
import com.tallezo.mapleta.pm.dto.ClassDTO;

import gateway.ClassConf;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StudentGrades extends GradesListController {

    protected static Log log = LogFactory.getLog(StudentGrades.class);

    protected GradeList parseRecords(List<Object[]> records, ViewSearchForm viewSearchForm, ClassDTO classDTO) throws Exception {

        ClassConf cc = SystemConf.getClassConf(classDTO);
        // getGradeList only ever creates StudentGradeList subclasses, so this cast holds unless an
        // override returns something else.
        StudentGradeList gradeList = (StudentGradeList) getGradeList(viewSearchForm,cc);
        gradeList.parseRecords(records, viewSearchForm.getActive());
        return gradeList;
    }




    protected GradeList getGradeList(ViewSearchForm viewSearchForm, ClassConf cc) throws Exception {
        StudentGradeList gradeList;
        // Result type 1 selects the average list, 4 through 6 select the list with every record,
        // and any other value selects the best list.
        switch (viewSearchForm.getResultType()) {
            case 1:
                gradeList = new AvgStudentGradeList(viewSearchForm.getNumberOfRows(),cc);
                break;
            case 4:
            case 5:
            case 6:
                gradeList = new AllStudentGradeList(viewSearchForm.getNumberOfRows(),cc);
                break;
            default:  gradeList = new BestStudentGradeList(viewSearchForm.getNumberOfRows(),cc);
                break;

        }
        return gradeList;
    }//end getGradeList
}
