/*
 * Implements the login contract with the Servlet 3.0 request login and logout calls, and always
 * reports itself available.
 */
package com.drarara.commons.util.servlet;

import com.drarara.commons.util.lang.SystemProperties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Servlet3LoginMethod implements ILoginMethod {

	/**
	 * Read once at class load, with false passed as the default.
	 */
	private static final boolean WEBLOGIC_WORKAROUND = SystemProperties.booleanProp(
			"com.drarara.mdm.logout.wlsworkaround", false);

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public void login(HttpServletRequest pRequest, HttpServletResponse pResponse, String pUserName, String pPassword)
			throws ServletException {
		// Creates a session, if none exists, before the container authenticates the request.
		pRequest.getSession(true);
		pRequest.login(pUserName, pPassword);
	}

	@Override
	public void logout(HttpServletRequest pRequest, HttpServletResponse pResponse) throws ServletException {
		pRequest.logout();
	}

	@Override
	public void invalidateSession(HttpServletRequest pRequest, HttpServletResponse pResponse) {
		// With the flag on, the session is left to expire after one idle second instead of being
		// invalidated at once.
		if (WEBLOGIC_WORKAROUND) {
			pRequest.getSession().setMaxInactiveInterval(1); // time it out
		} else {
			pRequest.getSession().invalidate();
		}
	}
}
