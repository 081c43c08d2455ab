package com.tallezo.mapleta.proctor.struts.actionform;

import com.tallezo.mapleta.useradmin.struts.actionform.UserSearchActionForm;

/**
 * Form of the proctor tools, and one student row of their result list.
 */
public class ProctorToolsActionForm extends UserSearchActionForm {
    private static final long serialVersionUID = 1L;
    private Long asgn_id = 0L;
    private Integer permissionMode = 0;
    private boolean permissionFlag;
    private String permissionFlagDescription;

    /**
     * Assignment content id; 0 or less means any assignment.
     */
    public Long getAsgn_id() {
        return asgn_id;
    }

    public void setAsgn_id(Long asgn_id) {
        this.asgn_id = asgn_id;
    }

    /**
     * Ordinal of StudentGateway.AUTHORIZATION_TYPE; 0 means any permission.
     */
    public Integer getPermissionMode() {
        return permissionMode;
    }

    public void setPermissionMode(Integer permissionMode) {
        this.permissionMode = permissionMode;
    }

    public boolean isPermissionFlag() {
        return permissionFlag;
    }

    public void setPermissionFlag(boolean permissionFlag) {
        this.permissionFlag = permissionFlag;
    }

    public String getPermissionFlagDescription() {
        return permissionFlagDescription;
    }

    public void setPermissionFlagDescription(String permissionFlagDescription) {
        this.permissionFlagDescription = permissionFlagDescription;
    }
}
