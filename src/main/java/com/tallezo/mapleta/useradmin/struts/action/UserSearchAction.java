/*
 * Handles the user admin search page as a Struts DispatchAction, where a request parameter picks
 * the method to run. Each search first settles the page size between the form and the session and
 * then queries the profile service from ServiceFactory. It stores the results in a
 * UserManagerPageModel under the request attribute pageModel, with search_obj naming the search
 * kind. Every method forwards to tools.useradmin except reset.
 */
package com.tallezo.mapleta.useradmin.struts.action;

import com.tallezo.mapleta.dao.manager.DAOManagerConstants;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.persistence.service.profiles.IProfileServiceProvider;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.useradmin.Constants;
import com.tallezo.mapleta.useradmin.struts.actionform.UserActionForm;
import com.tallezo.mapleta.useradmin.struts.actionform.UserManagerActionForm;
import com.tallezo.mapleta.useradmin.struts.actionform.UserSearchActionForm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * This should only ever handle searching.
 */
public class UserSearchAction extends DispatchAction
{
	/**
 	 * Return to the user search page
 	 */
	public ActionForward unspecified(ActionMapping actionMapping, 
			ActionForm form, HttpServletRequest httpServletRequest, 
			HttpServletResponse httpServletResponse)
	{
		// Runs when the request names no method. It prepares the page size and presets the deleted
		// filter to active users, without running a query.
		UserManagerActionForm af = 
			(UserManagerActionForm) form;
		setPageLimit(httpServletRequest, af);
		af.setDeletedFilter(Constants.USER_SEARCH_DELETED_FILTER.ACTIVE.ordinal());
 
		return actionMapping.findForward("tools.useradmin");
	}

	/**
	 * Basic search
	 */
	public ActionForward basic(ActionMapping mapping,
			final ActionForm form, final HttpServletRequest request,
			final HttpServletResponse response)
	{
		ActionForward forward = mapping.findForward("tools.useradmin");
		UserManagerActionForm af = 
			(UserManagerActionForm) form;
		setPageLimit(request, af);

		IProfileServiceProvider userService = ServiceFactory.profileService();
		List<UserDTO> users = null;
		// Maps the filter to the service's enabled argument: ALL gives null, ACTIVE gives true,
		// and any other value gives false.
		Boolean enabled = af.getDeletedFilter() == Constants.USER_SEARCH_DELETED_FILTER.ALL.ordinal()
				? null
				: Boolean.valueOf(af.getDeletedFilter() == Constants.USER_SEARCH_DELETED_FILTER.ACTIVE.ordinal());
		try
		{
			users = userService.getUsersStartingWith(af.getSearchString(), enabled);
		}
		catch (ServiceProviderException e)
		{
			// On a service failure the trace is printed and users stays null, and that null goes
			// into the page model.
			e.printStackTrace();
		}
		request.setAttribute("pageModel", new UserManagerPageModel(users));
		request.setAttribute("search_obj", "basic");
		return forward;
	}
	
	/**
	 * Show blank advanced search
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return the user admin forward
	 */
	public ActionForward advancedEmpty(ActionMapping mapping, final ActionForm form,
			final HttpServletRequest request,
			final HttpServletResponse response)
	{
		ActionForward forward = mapping.findForward("tools.useradmin");
		List<UserDTO> users = new ArrayList<UserDTO>();
		request.setAttribute("pageModel", new UserManagerPageModel(users));
		request.setAttribute("search_obj", "advanced");

		return forward;
	}
	

	/**
	 * Advanced search by example
	 */
	public ActionForward advanced(ActionMapping mapping, final ActionForm form,
			final HttpServletRequest request,
			final HttpServletResponse response)
	{
		ActionForward forward = mapping.findForward("tools.useradmin");
		final UserManagerActionForm af = 
			(UserManagerActionForm) form;
		setPageLimit(request, af);
		final UserActionForm filter = new UserActionForm();
		try
		{
			// Copies matching properties in two steps, from the action form to a UserActionForm
			// and then to a UserDTO, so only properties the middle form has reach the example. A
			// failed copy is printed, and the search goes on with whatever was copied.
			PropertyUtils.copyProperties(filter, af);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		final UserDTO example = new UserDTO();
		try
		{
			PropertyUtils.copyProperties(example, filter);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		final IProfileServiceProvider userService = ServiceFactory.profileService();
		// null means no filter on the deleted state
		final Short deletedFilter = af.getDeletedFilter() == Constants.USER_SEARCH_DELETED_FILTER.ALL.ordinal()
			? null
			: new Short(String.valueOf(af.getDeletedFilter()));
		// Overrides whatever deleted value the copy left: null for ALL, otherwise the filter's
		// ordinal as a Short, so ordinal 1 becomes 1.
		example.setDeleted(deletedFilter);

		final boolean matchCase = af.isMatchCase();
		final DAOManagerConstants.QUERY_MODE queryMode = af.getQueryMode();
		// execute the search.
		List<UserDTO> users = new ArrayList<UserDTO>();
		try
		{
			// On failure the empty list created above is kept, so the page shows no results.
			users = userService.getUsersByExample(example, matchCase, queryMode);
		}
		catch (ServiceProviderException e)
		{
			e.printStackTrace();
		}
		request.setAttribute("pageModel", new UserManagerPageModel(users));
		request.setAttribute("search_obj", "advanced");
		return forward;
	}

	/**
	 * Clears out the form
	 */
	public ActionForward reset(ActionMapping mapping, final ActionForm form,
			final HttpServletRequest request,
			final HttpServletResponse response) throws IOException, ServletException
	{
		// Delegates to the form's own reset and forwards to reset rather than tools.useradmin. No
		// query runs, and the session page size is untouched.
		form.reset(mapping, request);

		return mapping.findForward("reset");
	}

	/**
	 * A form value of zero or more wins and is written to the session. A negative one is replaced
	 * by the session value, or 25 when the session has none. For example, form -1 with session
	 * "50" sets the form to 50, and form 10 stores "10". The session text must parse as an int.
	 */
	protected void setPageLimit(HttpServletRequest req, UserSearchActionForm form)
	{

		String pageLimit = (String) req.getSession().getAttribute("pageLimit");

		if (form.getPageLimit() >= 0 )
		{
			pageLimit = "" + form.getPageLimit();
		}
		else
		{
			form.setPageLimit(Integer.parseInt(pageLimit == null ? "25" : pageLimit));
		}

		req.getSession().setAttribute("pageLimit", pageLimit);

	}
}
