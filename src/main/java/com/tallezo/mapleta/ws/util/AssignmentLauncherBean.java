package com.tallezo.mapleta.ws.util;

/**
 * Launch data that a web-service connect left for one assignment.
 */
public class AssignmentLauncherBean {
	private String externalData;

	public AssignmentLauncherBean() {
	}

	public AssignmentLauncherBean(String externalData) {
		this.externalData = externalData;
	}

	public String getExternalData() {
		return externalData;
	}
}
