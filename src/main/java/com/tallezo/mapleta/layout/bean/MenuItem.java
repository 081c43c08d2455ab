/*
 * A tree node for page menus: a label key, an optional link, a disabled flag and child items kept
 * in the order addSubItem appends them.
 */
package com.tallezo.mapleta.layout.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a page menu: a message key for its label, a link and sub-items.
 */
public class MenuItem {

    private String labelKey;
    private String link;
    private boolean disabled;
    private List<MenuItem> subItems = new ArrayList<MenuItem>();

    public MenuItem(String labelKey, String link, boolean disabled) {
        this.labelKey = labelKey;
        this.link = link;
        this.disabled = disabled;
    }

    /**
     * Leaves the link null, for an entry that has no link of its own.
     */
    public MenuItem(String labelKey, boolean disabled) {
        this(labelKey, null, disabled);
    }

    public void addSubItem(MenuItem item) {
        subItems.add(item);
    }

    public String getLabelKey() {
        return labelKey;
    }

    public String getLink() {
        return link;
    }

    public boolean isDisabled() {
        return disabled;
    }

    /**
     * Returns the live list, so callers can also add to it directly.
     */
    public List<MenuItem> getSubItems() {
        return subItems;
    }
}
