package com.tallezo.mapleta.utilities.struts;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Helpers for Struts actions and the pages they show.
 */
public class ActionUtils {

    /** The message is shown once as an alert by the assignment frame page. */
    public static void setAlert(HttpServletRequest request, String msg) {
        request.setAttribute("alert", msg);
    }

    public static HttpSession getSession(HttpServletRequest request) {
        return request.getSession();
    }
}
