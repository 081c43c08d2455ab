/*
 * Fills the role selector used on search forms. It builds localized label and value pairs for
 * instructor, proctor, student and a no-filter option, then puts them in the tile context with
 * student as the default for the view to render.
 */
package com.tallezo.mapleta.classmanager.tiles;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.session.Role;

import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.tiles.ComponentContext;
import org.apache.struts.tiles.ControllerSupport;
import org.apache.struts.util.LabelValueBean;

public class RolesFilterController extends ControllerSupport {


    public void execute(ComponentContext tileContext,
                        HttpServletRequest request, HttpServletResponse response,
                        ServletContext servletContext) throws Exception {

        // Here, we're creating the filter for the "roles" combo box on
        // search forms.  

        String L10N_instructor = MessageUtils.getMessage("Role.INSTRUCTOR");
        String L10N_proctor = MessageUtils.getMessage("Role.PROCTOR");
        String L10N_student = MessageUtils.getMessage("Role.STUDENT");
        // UNSET is the no-filter choice, so its label comes from the search-form message key
        // rather than a Role key.
        String L10N_unset = MessageUtils.getMessage("ClassManagerSearchForm.role.filter.none");

        ArrayList<LabelValueBean> roles = new ArrayList<LabelValueBean>();
        // Each label is localized text, and each value is Role.toString(), the form a role field
        // holds and Role.getRole reads back.
        roles.add(new LabelValueBean(L10N_instructor, Role.INSTRUCTOR.toString()));
        roles.add(new LabelValueBean(L10N_proctor, Role.PROCTOR.toString()));
        roles.add(new LabelValueBean(L10N_student, Role.STUDENT.toString()));
        roles.add(new LabelValueBean(L10N_unset, Role.UNSET.toString()));
        tileContext.putAttribute("roles", roles);
        tileContext.putAttribute("default_role", Role.STUDENT.toString());

    }

}
