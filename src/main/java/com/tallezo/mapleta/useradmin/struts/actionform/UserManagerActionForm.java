/*
 * Adds a deleted filter to the user search, held as an ordinal so that the form carries a plain
 * int.
 */
package com.tallezo.mapleta.useradmin.struts.actionform;

import com.tallezo.mapleta.useradmin.Constants;

/**
 * Form of the search over all users.
 */
public class UserManagerActionForm extends UserSearchActionForm {
    private static final long serialVersionUID = 1L;
    /**
     * Defaults to 0, which shows active users only.
     */
    private int deletedFilter = Constants.USER_SEARCH_DELETED_FILTER.ACTIVE.ordinal();

    /**
     * Ordinal of Constants.USER_SEARCH_DELETED_FILTER.
     */
    public int getDeletedFilter() {
        return deletedFilter;
    }

    public void setDeletedFilter(int deletedFilter) {
        this.deletedFilter = deletedFilter;
    }
}
