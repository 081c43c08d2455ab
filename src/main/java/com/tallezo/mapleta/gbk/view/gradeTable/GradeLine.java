package com.tallezo.mapleta.gbk.view.gradeTable;

/**
 * One line of a grade table.
 */
public abstract class GradeLine {
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
