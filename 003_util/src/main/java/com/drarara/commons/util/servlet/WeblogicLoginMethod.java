/*
 * Drives WebLogic's ServletAuthentication class by reflection to log users in and out, so nothing
 * WebLogic-specific is needed at compile time. login calls the static weak method with the name,
 * password, request and response, and treats any result other than the class's AUTHENTICATED
 * constant as a failure. logout calls the class's static logout. invalidateSession sets the
 * session timeout to zero and then asks WebLogic for a new session ID, where any error is only
 * logged.
 */
package com.drarara.commons.util.servlet;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.MethodUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WeblogicLoginMethod implements ILoginMethod {

	private static final String WEBLOGIC_SERVLET_AUTHENTICATION_CLASSNAME = "weblogic.servlet.security.ServletAuthentication";
	/**
	 * Logger named after the runtime class; it is used only for debug output when generating a
	 * session ID fails.
	 */
	private Logger mLogger = LoggerFactory.getLogger(this.getClass());

	@Override
	public boolean isAvailable() {
		try{
			Class.forName(WEBLOGIC_SERVLET_AUTHENTICATION_CLASSNAME);
			return true;
		}catch(ClassNotFoundException e){
			//no Weblogic classloader available in the classpath
		}

		return false;
	}

	@Override
	public void login(final HttpServletRequest pRequest, final HttpServletResponse pResponse,  final String pUserName, final String pPassword) throws ServletException {

		Class<?> weblogicServletAuthenticationClass = null;
		try {
			weblogicServletAuthenticationClass = Class.forName(WEBLOGIC_SERVLET_AUTHENTICATION_CLASSNAME);
		}catch (ClassNotFoundException cnfe) {
			throw new ServletException(cnfe);
		}
		// getAccessibleMethod returns null when no matching public method exists, and the check
		// below turns that into a ServletException.
		Method weblogicWeakLoginMethod= MethodUtils.getAccessibleMethod(weblogicServletAuthenticationClass, "weak", new Class[]{String.class, String.class, HttpServletRequest.class, HttpServletResponse.class});
		if(weblogicWeakLoginMethod == null) {
			throw new ServletException("Cannot find weblogic ServletAuthentication.login method.");
		}

		try{
			// weak is static, hence the null target; its Integer result is compared with the
			// AUTHENTICATED field read from the same class.
			int result = ((Integer)weblogicWeakLoginMethod.invoke(null, pUserName, pPassword, pRequest, pResponse)).intValue();
			// Extra check : if the login is not authenticated, we've an error !
			int authenticatedConstant = weblogicServletAuthenticationClass.getField("AUTHENTICATED").getInt(null);
			if(result != authenticatedConstant){
				throw new ServletException("Authentication Failed");
			}

		}catch (Throwable e) {
			if(e instanceof InvocationTargetException){
				throw new ServletException(  ((InvocationTargetException)e).getTargetException());
			}
			throw new ServletException(e);
		}
	}

	// Asks Weblogic to generate a new session ID; failures are only logged at debug level.
	public void generateNewSessionID(HttpServletRequest pRequest){

		try {
			Class<?> saClass = Class.forName(WEBLOGIC_SERVLET_AUTHENTICATION_CLASSNAME);
			Method generateMethod  = saClass.getMethod("generateNewSessionID", new Class[]{HttpServletRequest.class});
			generateMethod.invoke(null, new Object[]{pRequest});

		}catch (Exception e) {
			//we just log : to manage logout, we try to regenerate weblogic security token
			if(mLogger.isDebugEnabled()) {
				mLogger.debug("Weblogic Server logout is failing", e);
			}
		}

	}

	@Override
	public void logout(HttpServletRequest pRequest, HttpServletResponse pResponse) throws ServletException {

		Class<?> weblogicServletAuthenticationClass = null;
		try {
			weblogicServletAuthenticationClass = Class.forName(WEBLOGIC_SERVLET_AUTHENTICATION_CLASSNAME);
		}catch (ClassNotFoundException cnfe) {
			throw new ServletException(cnfe);
		}
		try {
				// invokeStaticMethod picks the logout overload that matches the type of the
				// request argument.
				MethodUtils.invokeStaticMethod(weblogicServletAuthenticationClass, "logout", pRequest);
		}catch (Exception e) {
			throw new ServletException("Weblogic Server logout failed", e);
		}
	}

	@Override
	public void invalidateSession(HttpServletRequest pRequest,
			HttpServletResponse pResponse) {

		// Zero is used here, unlike the one-second value in the JBoss variant;
		// generateNewSessionID follows and never throws.
		pRequest.getSession().setMaxInactiveInterval(0);

		//Then call method to generate new security token
		generateNewSessionID(pRequest);

	}

}
