/*
 * Servlet that tests container login and logout end to end across three requests chained by
 * redirects, with the step request parameter choosing the stage. The start stage logs in with the
 * username and password parameters and redirects to the logged-in check. That check verifies the
 * principal survived the redirect, logs out, and redirects to the logged-out check, which writes
 * the accumulated log as the response. State passes between requests only through the HTTP
 * session: a marker attribute showing the same session persists, and a StringBuffer of log lines.
 */
package com.drarara.commons.util.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class TestLogin extends HttpServlet {
	
private static final String TEST_LOGIN_SERVLETALIAS = "/testLogin";
private static final String CHECK_LOGGEDOUT = "CHK_LOGGED_OUT";
private static final String CHECK_LOGGEDIN = "CHK_LOGGED_IN";
private static final String START_STEP = "START_TEST";
/**
 * checkSessionNotLost tests only whether this attribute is present, not its Boolean value.
 */
private static final String SESSION_LOST = TestLogin.class.getName() + ".SESSION_LOST";
private static final String LOG = TestLogin.class.getName() + ".LOG";

@Override
protected void doGet(HttpServletRequest pReq, HttpServletResponse pResp) throws ServletException, IOException {
	testLogin(pReq, pResp);
}

@Override
protected void doPost(HttpServletRequest pReq, HttpServletResponse pResp) throws ServletException, IOException {
	testLogin(pReq, pResp);
}

private void testLogin(HttpServletRequest pReq, HttpServletResponse pResp) throws ServletException,
		IOException {
	// A missing step starts the test; a step value matching none of the three stages falls through
	// every branch and sends an empty response.
	String step = pReq.getParameter("step");
	if (step == null) {
		step = START_STEP;
	}

	if (step.equals(START_STEP)) {
		HttpSession session = pReq.getSession(true);
		// Set before login so each later step can detect a new session; removing the log starts a
		// fresh report for each run.
		session.setAttribute(SESSION_LOST, Boolean.FALSE);
		session.removeAttribute(LOG);
		if (pReq.getUserPrincipal() != null) {
			throw new ServletException("User Already logged in");
		}
		String username = pReq.getParameter("username");
		String password = pReq.getParameter("password");
		
		// Only the username is required; a null password is passed on to the login call.
		if (username == null ) {
			throw new ServletException(error(pReq, step, "username and password should be provided as request parameters"));
		}

		try {
			ServletLoginUtil.formLogin(pReq, pResp, username, password);
		} catch (ServletException ex) {
			throw new ServletException(error(pReq, step, "Login failed"), ex);
		}
		log(pReq, step, "Login succeeded");

		if (pReq.getUserPrincipal() == null) {
			throw new ServletException(error(pReq, step, "Not really logged in"));
		}
		log(pReq, step, "User principal defined after login: " + pReq.getUserPrincipal());

		redirectToStep(pReq, pResp, CHECK_LOGGEDIN);

	} else if (step.equals(CHECK_LOGGEDIN)) {

		checkSessionNotLost(pReq, step);

		if (pReq.getUserPrincipal() == null) {
			throw new ServletException(error(pReq, step, "Not logged in after redirect"));
		}

		log(pReq, step, "User principal still defined after redirect");

		try {
			ServletLoginUtil.logout(pReq, pResp);
		} catch (ServletException ex) {
			throw ex;
		}
		log(pReq, step, "Logout succeeded");
		if (pReq.getUserPrincipal() != null) {
			throw new ServletException(error(pReq, step, "Not really logged out"));
		}
		redirectToStep(pReq, pResp, CHECK_LOGGEDOUT);
	} else if (step.equals(CHECK_LOGGEDOUT)) {
		checkSessionNotLost(pReq, step);
		if (pReq.getUserPrincipal() != null) {
			throw new ServletException(error(pReq, step, "User relogged after redirect"));
		}
		log(pReq, step, "User principal still undefined after redirect");
		pResp.getWriter().write(getLog(pReq).toString());
	}
}

private void checkSessionNotLost(HttpServletRequest pReq, String pStep) throws ServletException {
	HttpSession session = pReq.getSession(true);
	if (session.getAttribute(SESSION_LOST) == null) {
		throw new ServletException("Session has been resetted");
	}
}

private String error(HttpServletRequest pReq, String pStartStep, String pMessage) {
	return pMessage;
}

private void log(HttpServletRequest pReq, String pStep, String pMessage) {
	StringBuffer log = getLog(pReq);
	// Each entry is one line: the step, two tabs, then OK: and the message, for example
	// CHK_LOGGED_IN, tabs, OK: Logout succeeded.
	log.append(pStep).append("\t\tOK: ").append(pMessage).append("\n");
}

private StringBuffer getLog(HttpServletRequest pReq) {
	HttpSession session = pReq.getSession(true);
	StringBuffer log = (StringBuffer) session.getAttribute(LOG);
	if (log == null) {
		log = new StringBuffer();
		session.setAttribute(LOG, log);
	}
	return log;
}

private void redirectToStep(HttpServletRequest pReq, HttpServletResponse pResp, String pStep)
		throws IOException {
	// The path /testLogin under the context path must match where this servlet is mapped;
	// encodeRedirectURL may add the session id so the session follows the redirect even without
	// cookies.
	String redirectUrl = pReq.getContextPath() + TEST_LOGIN_SERVLETALIAS + "?step=" + pStep;
	pResp.sendRedirect(pResp.encodeRedirectURL(redirectUrl));
}
}
