package com.tallezo.mapleta.systemadmin.struts.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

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
		throw new UnsupportedOperationException("TODO");
	}

	/**
	 * Validates the posted settings (this starts the computer-algebra process) and stores them.
	 */
	public ActionForward save(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		throw new UnsupportedOperationException("TODO");
	}
}
