/*
 * Contract for a container login mechanism: whether it can be used, logging a user in by name and
 * password, logging out, and ending the HTTP session.
 */
package com.drarara.commons.util.servlet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ILoginMethod {

	boolean isAvailable();

	void login(HttpServletRequest pRequest, HttpServletResponse pResponse, String pUserName, String pPassword)
			throws ServletException;

	void logout(HttpServletRequest pRequest, HttpServletResponse pResponse) throws ServletException;

	void invalidateSession(HttpServletRequest pRequest, HttpServletResponse pResponse);

}
