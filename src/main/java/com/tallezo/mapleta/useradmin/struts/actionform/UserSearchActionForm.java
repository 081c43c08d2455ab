/*
 * Holds the Struts user-search form: a search string, chosen columns, match mode, case flag,
 * and/or logic, selected ids and page limit, added to the name and ID fields inherited from
 * UserActionForm. validate only normalises the inherited fields and reports no errors. reset
 * restores the page limit to -1.
 */
package com.tallezo.mapleta.useradmin.struts.actionform;

import com.tallezo.mapleta.dao.manager.DAOManagerConstants;
import com.tallezo.mapleta.dao.manager.DAOManagerConstants.QUERY_MODE;

import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

public class UserSearchActionForm extends UserActionForm {
    private static final long serialVersionUID = -3229790614720149702L;
    private String searchString = "";
    protected String dispatch = "basic";
    /**
     * Stored as the enum but exposed to the page as its ordinal through getMatchMode and
     * setMatchMode; getQueryMode returns the enum itself.
     */
    private QUERY_MODE matchMode = DAOManagerConstants.QUERY_MODE.START;
    /**
     * Static and filled once, so every form instance shares this map. It maps a QUERY_MODE ordinal
     * to a message key, for example ANYWHERE's ordinal to UserAdmin.match.anywhere.label, and a
     * TreeMap iterates the keys in ordinal order.
     */
    private static final TreeMap<Integer, String> matchMap = new TreeMap<Integer, String>();
    private boolean matchCase = false;
    private long[] selectedItems;
    private String logic = "and";
    private int pageLimit = -1;


    static {
        matchMap.put(QUERY_MODE.START.ordinal(), "UserAdmin.match.start.label");
        matchMap.put(QUERY_MODE.ANYWHERE.ordinal(), "UserAdmin.match.anywhere.label");
        matchMap.put(QUERY_MODE.EXACT.ordinal(), "UserAdmin.match.exact.label");
    }

    public String getSearchString() {
        return searchString;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    private String[] columns = new String[0];

    public String[] getColumns() {
        return columns;
    }

    public void setColumns(String[] columns) {
        this.columns = columns;
    }

    /**
     * What type of search to perform.
     */
    public String getDispatch() {
        return dispatch;
    }

    public void setDispatch(String dispatch) {
        this.dispatch = dispatch;
    }

    public String getLogic() {
        return logic;
    }

    public void setLogic(String logic) {
        this.logic = logic;
    }

    public boolean isMatchCase() {
        return matchCase;
    }

    public void setMatchCase(boolean matchCase) {
        this.matchCase = matchCase;
    }

    /**
     * Returns the shared static map itself, so a change made through it affects every form.
     */
    public Map<Integer, String> getMatchMap() {
        return matchMap;
    }

    public QUERY_MODE getQueryMode() {
        return matchMode;
    }

    public Integer getMatchMode() {
        return matchMode.ordinal();
    }

    /**
     * The value indexes QUERY_MODE.values(), so it must be a valid ordinal. An out-of-range value
     * throws ArrayIndexOutOfBoundsException, and a null throws NullPointerException on unboxing.
     */
    public void setMatchMode(Integer matchmode) {
        this.matchMode = QUERY_MODE.values()[matchmode];
    }

    public long[] getSelectedItems() {
        return selectedItems;
    }

    public void setSelectedItems(long[] selectedItems) {
        this.selectedItems = selectedItems;
    }

    /**
     * Each inherited field is trimmed, and a value that is empty after trimming becomes null, so "
     * Smith " becomes "Smith" and "   " becomes null. Returning null tells Struts there are no
     * validation errors.
     */
    public ActionErrors validate(ActionMapping actionMapping, HttpServletRequest httpServletRequest) {
        if (uid != null) {
            uid = uid.trim().length() > 0 ? uid.trim() : null;
        }
        if (studentID != null) {
            studentID = studentID.trim().length() > 0 ? studentID.trim() : null;
        }
        if (givenName != null) {
            givenName = givenName.trim().length() > 0 ? givenName.trim() : null;
        }
        if (sn != null) {
            sn = sn.trim().length() > 0 ? sn.trim() : null;
        }
        if (email != null) {
            email = email.trim().length() > 0 ? email.trim() : null;
        }

        return null;
    }

    public void reset(ActionMapping actionMapping, HttpServletRequest httpServletRequest) {
        // Only pageLimit is reset here; searchString, dispatch, matchMode and the other fields
        // declared in this class keep their values.
        super.reset(actionMapping, httpServletRequest);	
        setPageLimit(-1);
    }

    public int getPageLimit() {
        return pageLimit;
    }

    public void setPageLimit(int pageLimit) {
        this.pageLimit = pageLimit;
    }
}
