package com.tallezo.mapleta.systemadmin.struts.action;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.systemadmin.struts.actionform.SystemPropertiesActionForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * Shows and saves the system settings.
 */
public class SystemPropertiesAction extends DispatchAction
{
	/**
	 * Shows the settings stored in the database.
	 */
	public ActionForward unspecified(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		SystemPropertiesActionForm f = ServiceFactory.systemPropertyService().populateActionForm();
		request.setAttribute(mapping.getAttribute(), f);
		return mapping.findForward("success");
	}

	/**
	 * Validates the posted settings (this starts the computer-algebra process) and stores them.
	 * The mapping does not validate, so that showing the page does not start that process.
	 */
	public ActionForward save(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		ActionErrors errors = form.validate(mapping, request);
		if (!errors.isEmpty())
		{
			saveErrors(request, errors);
			return mapping.getInputForward();
		}
		ServiceFactory.systemPropertyService().updateProperties((SystemPropertiesActionForm) form);
		return unspecified(mapping, form, request, response);
	}
}
