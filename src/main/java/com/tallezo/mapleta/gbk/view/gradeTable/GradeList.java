/*
 * Base of a grade table's contents: an ordered, growable list of lines plus a row count fixed at
 * construction; getGradeLines returns the list itself, so changes to it show in the table.
 */
package com.tallezo.mapleta.gbk.view.gradeTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Lines of a grade table, in the order they were added.
 */
public abstract class GradeList {
    private final int numberOfRows;
    private final List<GradeLine> gradeLines = new ArrayList<GradeLine>();

    public GradeList(int numberOfRows) {
        this.numberOfRows = numberOfRows;
    }

    public int getNumberOfRows() {
        return numberOfRows;
    }

    public List<GradeLine> getGradeLines() {
        return gradeLines;
    }

    public void addGradeLine(GradeLine line) {
        gradeLines.add(line);
    }
}
