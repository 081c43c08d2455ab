package com.tallezo.mapleta.classmanager.struts.action;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.classes.IClassesServiceProvider;
import com.tallezo.mapleta.persistence.service.profiles.UserSearchFilter;
import com.tallezo.mapleta.persistence.service.userrolesinclasses.IUserRolesInClassesServiceProvider;
import com.tallezo.mapleta.pm.dto.UserRolesInClassesDTO;
import com.tallezo.mapleta.session.Context;
import com.tallezo.mapleta.session.Role;
import com.tallezo.mapleta.useradmin.struts.action.UserSearchAction;
import com.tallezo.mapleta.useradmin.struts.actionform.UserActionForm;
import com.tallezo.mapleta.useradmin.struts.actionform.UserSearchActionForm;

import java.util.List;
import java.util.ListIterator;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Lists the users of the current class, filtered by role and search criteria.
 */
public class ListUsersAction extends UserSearchAction {

    protected final static Log log = LogFactory.getLog(ListUsersAction.class);

    /**
     * Entry point with no search. An UNSET role is replaced by STUDENT so the form opens with
     * students selected, and no users attribute is set.
     */
    public ActionForward unspecified(ActionMapping mapping,
                                     ActionForm actionForm,
                                     HttpServletRequest request,
                                     HttpServletResponse response) {

        UserSearchActionForm userSearchActionForm = (UserSearchActionForm)actionForm;
        setPageLimit(request,userSearchActionForm);

        // Figure out what role we're dealing with.  By default, we want to 
        // initialize the search form with the role selection pointed as the student
        Role role = Role.getRole(userSearchActionForm.getRole());
        // Written back as the Role's string form, the same form Role.getRole reads on the next
        // request.
        role = (role == Role.UNSET) ? Role.STUDENT : role;
        userSearchActionForm.setRole(role.toString());

        // Tells the search page which form to show: "basic" here and in basic(), "advanced" in
        // advanced().
        request.setAttribute("search_obj", "basic");
        return mapping.findForward("user.search");
    }


    /**
     * Keyword search within the current class. The role is taken as submitted, so UNSET is not
     * defaulted to STUDENT here.
     */
    public ActionForward basic(ActionMapping mapping,
                               ActionForm actionForm,
                               HttpServletRequest request,
                               HttpServletResponse response) {

        UserSearchActionForm userSearchActionForm = (UserSearchActionForm)actionForm;
        setPageLimit(request,userSearchActionForm);

        // Get the current context, it will tell us which Class we're working in
        Context ctx = Context.getContext(request.getSession());

        // Translate the passed in role, in order to find what we want to list
        Role role = Role.getRole(userSearchActionForm.getRole());

        try {

            UserSearchFilter filter = new UserSearchFilter();
            filter.setMatchMode(userSearchActionForm.getQueryMode());
            filter.setMatchCase(userSearchActionForm.isMatchCase());
            
            String keyword = userSearchActionForm.getSearchString();

            // Get the list of all users
            IUserRolesInClassesServiceProvider service = ServiceFactory.userRolesInClassesService();

            List<UserRolesInClassesDTO> uric_list = service.findProfilesInClassAndRole(Long.valueOf(ctx.getCid()),
                                                                                       role, keyword, filter);
 
            // Look at the request URI.  If it mentions RemoveUser, we're in
            // the process of removing people, in which case we need to omit the course instructor.
            if (request.getRequestURI().indexOf("RemoveUser")>0) {
                // The instructor is matched by id after the query. Removal goes through the
                // iterator, because removing during a for-each loop would throw
                // ConcurrentModificationException.
                IClassesServiceProvider classService = ServiceFactory.classesService();
                long instructorId = classService.findByID(ctx.getCid()).getInstructor().getId();
                ListIterator<UserRolesInClassesDTO> members = uric_list.listIterator();                
                while (members.hasNext())
                    if (members.next().getUserId()==instructorId)
                        members.remove();
            }

            // Turn all the collected user lists into a set of action forms
            // so that we can display the information from all of them
            TreeSet<UserActionForm> users = new TreeSet<UserActionForm>();
            // The TreeSet orders users by UserActionForm's natural ordering, and entries that
            // compare equal are kept only once.
            for (UserRolesInClassesDTO dto : uric_list) {
                UserActionForm userbean = new UserActionForm();
                // Same-named properties are copied with type conversion. The role comes from the
                // role DTO, not the user DTO.
                BeanUtils.copyProperties(userbean, dto.getUserDTO());
                userbean.setRole(dto.getRoleDTO().getRole());
                users.add(userbean);
            }

            request.setAttribute("users", users);

        } catch (Exception e) {
            // On any failure only the error is logged. "users" is left unset, and the page is
            // still forwarded to.
            log.error(e.getMessage());
            e.printStackTrace();
        }

        request.setAttribute("search_obj", "basic");
        return mapping.findForward("user.search");
    }

    /**
     * Query-by-example search: the form's own fields describe the users to match instead of a
     * single keyword.
     */
    public ActionForward advanced(ActionMapping mapping,
                                  ActionForm actionForm,
                                  HttpServletRequest request,
                                  HttpServletResponse response) {

        UserSearchActionForm userSearchActionForm = (UserSearchActionForm)actionForm;
        setPageLimit(request,userSearchActionForm);

        UserActionForm example = new UserActionForm();
        try {
            // Same-named properties are copied without type conversion. If this fails, the example
            // may be only partly filled, and the search still runs with it.
            PropertyUtils.copyProperties(example, userSearchActionForm);
        }catch (Exception ex) {
            ex.printStackTrace();
        }

        // Get the current context, it will tell us which Class we're working in
        Context ctx = Context.getContext(request.getSession());
        long cid = ctx.getCid();

        // Translate the passed in role, in order to find what we want to list
        Role role = Role.getRole(userSearchActionForm.getRole());

        try {
            // Define the filter, in terms of match mode and case sensitivity,
            // according to what the user specified on the form itself.
            UserSearchFilter filter = new UserSearchFilter();
            filter.setMatchMode(userSearchActionForm.getQueryMode());
            filter.setMatchCase(userSearchActionForm.isMatchCase());

            // Get the list of all users
            IUserRolesInClassesServiceProvider service = ServiceFactory.userRolesInClassesService();

            List<UserRolesInClassesDTO> uric_list = service.findProfilesInClassAndRole(Long.valueOf(cid),
                                                                                       role, example, filter);

            // Turn all the collected user lists into a set of action forms
            // so that we can display the information from all of them
            TreeSet<UserActionForm> users = new TreeSet<UserActionForm>();
            for (UserRolesInClassesDTO uricdto : uric_list) {
                UserActionForm userbean = new UserActionForm();
                BeanUtils.copyProperties(userbean, uricdto.getUserDTO());
                userbean.setRole(uricdto.getRoleDTO().getRole());
                users.add(userbean);
            }

            request.setAttribute("users", users);
        } catch (Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }

        request.setAttribute("search_obj", "advanced");
        return mapping.findForward("user.search");
    }

}
