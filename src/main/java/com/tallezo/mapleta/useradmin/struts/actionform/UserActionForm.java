package com.tallezo.mapleta.useradmin.struts.actionform;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.ObjectUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * One user: the search example of the user forms and a row of the user lists. Properties that
 * UserDTO also has keep UserDTO's types, so that PropertyUtils copies them.
 */
public class UserActionForm extends ActionForm implements Comparable<UserActionForm> {
    private static final long serialVersionUID = 1L;
    protected String uid;
    protected String studentID;
    protected String givenName;
    protected String sn;
    protected String email;
    private String mi;
    private String role;
    private long id;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getStudentID() {
        return studentID;
    }

    public void setStudentID(String studentID) {
        this.studentID = studentID;
    }

    public String getGivenName() {
        return givenName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public String getMi() {
        return mi;
    }

    public void setMi(String mi) {
        this.mi = mi;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * The role in the class, as Role.toString() writes it.
     */
    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void reset(ActionMapping actionMapping, HttpServletRequest httpServletRequest) {
        uid = studentID = givenName = mi = sn = email = role = null;
        id = 0;
    }

    /**
     * Orders by last name, first name, login and id, nulls first.
     */
    public int compareTo(UserActionForm o) {
        int c = ObjectUtils.compare(sn, o.sn);
        if (c == 0) c = ObjectUtils.compare(givenName, o.givenName);
        if (c == 0) c = ObjectUtils.compare(uid, o.uid);
        return c != 0 ? c : Long.compare(id, o.id);
    }
}
