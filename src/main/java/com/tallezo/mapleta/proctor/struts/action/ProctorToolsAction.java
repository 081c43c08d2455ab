package com.tallezo.mapleta.proctor.struts.action;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.classmanager.struts.action.ListUsersAction;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.assignmentpermission.IAssignmentPermissionServiceProvider;
import com.tallezo.mapleta.pm.dto.StudentAssignmentPermissionsDTO;
import com.tallezo.mapleta.proctor.struts.actionform.ProctorToolsActionForm;
import com.tallezo.mapleta.session.Context;
import com.tallezo.mapleta.session.Role;
import com.tallezo.mapleta.useradmin.struts.actionform.UserActionForm;

import gateway.ClassConf;
import gateway.StudentGateway;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ProctorToolsAction extends ListUsersAction {

	private static Log log = LogFactory.getLog("proctor");
    
	public ActionForward unspecified(ActionMapping mapping, ActionForm form, HttpServletRequest request,
	        HttpServletResponse response) {
		
		ProctorToolsActionForm ptform = (ProctorToolsActionForm) form;		
		setPageLimit(request,ptform);
		
		// The role is set to student before the superclass call so that its user lookup runs with
		// that role.
		ptform.setRole(Role.STUDENT.toString());
		super.unspecified(mapping, form, request, response);

		return mapping.getInputForward();
	}
	
	/**
	 * This method is called when basic search is used to filter results
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward basic(ActionMapping mapping, ActionForm form,
	        HttpServletRequest request, HttpServletResponse response) {

		ProctorToolsActionForm ptform = (ProctorToolsActionForm) form;
		setPageLimit(request,ptform);
		ptform.setRole(Role.STUDENT.toString());
		
		super.basic(mapping, form, request, response);
		// The superclass leaves a TreeSet of UserActionForm under "users". If that set is present
		// and not empty, it is replaced with a List of ProctorToolsActionForm. Otherwise the
		// TreeSet stays as it is, so the view must accept either type.
		if(request.getAttribute("users") != null) {
			TreeSet<UserActionForm> udto_list = (TreeSet<UserActionForm>) request.getAttribute("users");
			if(!udto_list.isEmpty()) {
				// Now filter learners base on permisions for given assignment
				TreeSet<UserActionForm> users = filterListbyAssignmentAndPermission(udto_list,
						request, ptform);
				List<ProctorToolsActionForm> ptset = getPermissionsInClass(request, users);
				request.setAttribute("users", ptset);
			}
		}
		
		return mapping.getInputForward();
	}
	
	/**
	 * This method is called when advanced search is used to filter results
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward advanced(ActionMapping mapping, ActionForm form,
	        HttpServletRequest request, HttpServletResponse response) {
		
		ProctorToolsActionForm ptform = (ProctorToolsActionForm) form;		
		setPageLimit(request,ptform);

		ptform.setRole(Role.STUDENT.toString());
		super.advanced(mapping, form, request, response);
		// The role is set before super.advanced for the same reason as in basic. The "users"
		// attribute then changes type only when the set is non-empty.
		if(request.getAttribute("users") != null) {
			TreeSet<UserActionForm> udto_list = (TreeSet<UserActionForm>) request.getAttribute("users");
			if(!udto_list.isEmpty()) {
				// Now filter learners base on permisions for given assignment
				TreeSet<UserActionForm> users = filterListbyAssignmentAndPermission(udto_list,
						request, ptform);
				List<ProctorToolsActionForm> ptset = getPermissionsInClass(request, users);
				request.setAttribute("users", ptset);
			}
		}
		
		return mapping.getInputForward();
	}

	/**
	 * Get list of users that have permissions for the assignment specified in form
	 * matching the permission type in form.  If no assignment is selected and
	 * the permission type is set to all, the list is returned unchanged.
	 * Returns null if the lookup fails.
	 * @param udto_list
	 * @param request
	 * @param ptform
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private TreeSet<UserActionForm> filterListbyAssignmentAndPermission(
			TreeSet<UserActionForm> udto_list, HttpServletRequest request,
			ProctorToolsActionForm ptform) {
		
	    Long asgn_id =  ptform.getAsgn_id();
	    Integer permissionId = ptform.getPermissionMode();
	    // With no assignment (id 0 or below) and a permission mode at or below ALLOW_UNSET, no
	    // filtering is done. The same set instance that was passed in is returned.
	    if(asgn_id <= 0 && 
	    (permissionId <= StudentGateway.AUTHORIZATION_TYPE.ALLOW_UNSET.ordinal())) {
	    	return udto_list;
	    }
	    
	    try {
		    IAssignmentPermissionServiceProvider asgnPermissionServiceProvider = ServiceFactory.assignmentPermissionService();
			List<StudentAssignmentPermissionsDTO> permlist = asgnPermissionServiceProvider.findProfilesWithAssignmentPermission
			(asgn_id,permissionId,udto_list);
			
			// The result is rebuilt from the permission service's DTOs rather than taken from the
			// input set. Its order and duplicate removal follow UserActionForm's ordering in the
			// TreeSet.
			TreeSet<UserActionForm> users = new TreeSet<UserActionForm>();
			for(StudentAssignmentPermissionsDTO userperm: permlist) {
				UserActionForm userbean = new UserActionForm();
				BeanUtils.copyProperties(userbean, userperm.getUserDTO());
				users.add(userbean);
			}
			
			return users;
	    }
	    catch(Exception e) {
	    	// On any failure the error is logged and null is returned instead of a set.
	    	log.error(e.getMessage());
	    	e.printStackTrace();
	    	return null;
	    }    
	}
	
	/**
	 * Loops through list of filtered profiles and populates permission flag and permission flag description
	 * for those that have a permission for any assignment of the current class.
	 * @param request
	 * @param users
	 * @return
	 */
	private List<ProctorToolsActionForm> getPermissionsInClass(
			HttpServletRequest request, TreeSet<UserActionForm> users) {
		ArrayList<ProctorToolsActionForm> ptset = new ArrayList<ProctorToolsActionForm>();
		for (UserActionForm udto : users) {
			ProctorToolsActionForm pf = new ProctorToolsActionForm();
			
			// Failures are handled per user. The form is still added with whatever was copied
			// before the failure, and its permission flag is left unset.
			try {
				BeanUtils.copyProperties(pf, udto);
				Context ctx = Context.getContext(request.getSession());
				ClassConf cc = ctx.getClassConf();
				
				Long[] asgn_ids = new Long[1];
				// The one-slot array is only a type hint for toArray. If the list is larger, a new
				// array is allocated. If the list is empty, the given array comes back with its
				// slot set to null.
				asgn_ids = cc.getAssignmentContentIdList().toArray(asgn_ids);
				Long userid = pf.getId();

				IAssignmentPermissionServiceProvider permService = ServiceFactory.assignmentPermissionService();
				List<StudentAssignmentPermissionsDTO> permlist = permService.findAssignmentsWithPermissionForUser(userid,asgn_ids);
				// The flag is set only when the user has a permission on at least one assignment
				// in the session's current class. Otherwise the form's defaults stay.
				if (!permlist.isEmpty()) {
					pf.setPermissionFlag(true);
					pf.setPermissionFlagDescription (MessageUtils.getMessage("ProctorToolsActionForm.PermissionFlagDescription.True"));
				}
			} catch (Exception e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
			ptset.add(pf);
		}
		return ptset;
	}
}
