/*
 * Logs users in and out of a JBoss web container through reflection on its WebAuthentication
 * class, so nothing JBoss-specific is needed at compile time. isAvailable probes for that class;
 * login and logout each load it by name and create a new instance, turning lookup or invocation
 * failures into a ServletException. login skips the call when the request's remote user already
 * has the given name, and logs out a different current user first. invalidateSession does not end
 * the session directly; it shortens the session's inactivity timeout.
 */
package com.drarara.commons.util.servlet;

import java.lang.reflect.Method;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.MethodUtils;

public class JBoss5LoginMethod implements ILoginMethod {

	private static final String JBOSS_WEB_AUTHENTICATION_CLASSNAME = "org.jboss.web.tomcat.security.login.WebAuthentication";

	@Override
	public boolean isAvailable() {
		// Only class loading is tested here; no instance is created.
		try{
			Class.forName(JBOSS_WEB_AUTHENTICATION_CLASSNAME);
			return true;
		}catch(ClassNotFoundException e){
			//no JBoss 5 classloader available in the classpath
		}
		return false;
	}

	@Override
	public void login(final HttpServletRequest pRequest, final HttpServletResponse pResponse,  final String pUserName, final String pPassword) throws ServletException {

		Class<?> jbossServletAuthenticationClass = null;
		try {
			jbossServletAuthenticationClass = Class.forName(JBOSS_WEB_AUTHENTICATION_CLASSNAME);
		}catch (ClassNotFoundException cnfe) {
			throw new ServletException(cnfe);
		}

		try{
			Object object = jbossServletAuthenticationClass.newInstance();

			boolean mustLogin = true;
			//if the RemoteUser in the request is null, then we must login, else we already have login
			String alreadyLogin = pRequest.getRemoteUser();
			// Three cases: no remote user means a plain login, the same name means nothing is
			// done, and a different name means logout followed by login with the new credentials.
			if(alreadyLogin!=null){
				if(alreadyLogin.equals(pUserName)){
					// simply return, no need to logout and login the user since it's already login
					mustLogin = false;
				}else{
					//we need to logout the person who is already login
					Method jbossLogoutMethod = MethodUtils.getAccessibleMethod(jbossServletAuthenticationClass, "logout", new Class[]{});
					jbossLogoutMethod.invoke(object);
				}
			}

			if(mustLogin)
			{
				// The password is passed as the Object parameter of login(String, Object).
				Method jbossLoginMethod = MethodUtils.getAccessibleMethod(jbossServletAuthenticationClass, "login", new Class[]{String.class, Object.class});
				jbossLoginMethod.invoke(object, pUserName, pPassword);

			}
		}catch (Exception e) {
			throw new ServletException("Error while trying to login to JBoss", e);
		}
	}

	@Override
	public void logout(HttpServletRequest pRequest, HttpServletResponse pResponse) throws ServletException {
		// The instance is created outside the try block, so its own ServletException messages are
		// not wrapped a second time.
		Object webAuthent  = getWebAuthentInstance();

		try{
			MethodUtils.invokeMethod(webAuthent, "logout", new Object[0]);
		} catch (Exception e) {
			throw new ServletException("Error while trying to logout in JBoss",e);
		}

	}

	private Object getWebAuthentInstance() throws ServletException {
		Class<?> jbossServletAuthenticationClass = null;
		try {
			jbossServletAuthenticationClass = Class.forName(JBOSS_WEB_AUTHENTICATION_CLASSNAME);
		}catch (ClassNotFoundException cnfe) {
			throw new ServletException(cnfe);
		}

		Object webAuthent = null;
		try {
			webAuthent = jbossServletAuthenticationClass.newInstance();
		} catch (InstantiationException e) {
			throw new ServletException("Error while instanciating "+JBOSS_WEB_AUTHENTICATION_CLASSNAME,e);
		} catch (IllegalAccessException e) {
			throw new ServletException("Error while instanciating "+JBOSS_WEB_AUTHENTICATION_CLASSNAME,e);
		}
		return webAuthent;
	}

	@Override
	public void invalidateSession(HttpServletRequest pRequest,
			HttpServletResponse pResponse) {
		// The interval is in seconds, so the session is left to expire about one second after its
		// last access instead of being invalidated at once.
		pRequest.getSession().setMaxInactiveInterval(1);
	}

}
