/*
 * Static entry points for form login, logout and session invalidation, each delegating to one
 * login method that all callers share and that is created as a Servlet3LoginMethod on first use.
 */
package com.drarara.commons.util.servlet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServletLoginUtil {

	private static ILoginMethod LOGIN_METHOD = null;

	public static final void formLogin(HttpServletRequest pRequest, HttpServletResponse pResponse, String pUserName,
			String pPassword) throws ServletException {
		getLoginMethod().login(pRequest, pResponse, pUserName, pPassword);
	}

	private static ILoginMethod getLoginMethod() throws ServletException {
		// The first call from any of the three public methods creates the instance; later calls
		// reuse it.
		if (LOGIN_METHOD == null) {
			LOGIN_METHOD = new Servlet3LoginMethod();
		}
		return LOGIN_METHOD;
	}

	public static void logout(HttpServletRequest pRequest, HttpServletResponse pResponse) throws ServletException {
		getLoginMethod().logout(pRequest, pResponse);
	}

	public static void invalidateSession(HttpServletRequest pRequest, HttpServletResponse pResponse)
			throws ServletException {
		getLoginMethod().invalidateSession(pRequest, pResponse);
	}

}
