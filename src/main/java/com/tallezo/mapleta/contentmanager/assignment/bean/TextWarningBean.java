package com.tallezo.mapleta.contentmanager.assignment.bean;

/**
 * One field of the assignment summary, shown as a warning when flagged.
 */
public class TextWarningBean {
    private final String text;
    private final boolean warning;

    public TextWarningBean(String text) {
        this(text, false);
    }

    public TextWarningBean(String text, boolean warning) {
        this.text = text;
        this.warning = warning;
    }

    public String getText() {
        return text;
    }

    public boolean isWarning() {
        return warning;
    }
}
