/*
 * Stand-in for JBoss 5's WebAuthentication, which only a JBoss 5 server provides. It holds the
 * members that JBoss5LoginMethod reaches by reflection, and hands their work to the servlet
 * container. JBoss gives it the current request through its security valve; here the host calls
 * setRequest. It is on the test class path only.
 */
package org.jboss.web.tomcat.security.login;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public class WebAuthentication {

    private static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<>();

    /**
     * What the server's security valve does for each request.
     */
    public static void setRequest(HttpServletRequest request) {
        REQUEST.set(request);
    }

    public boolean login(String userName, Object credential) {
        try {
            REQUEST.get().login(userName, String.valueOf(credential));
            return true;
        } catch (ServletException e) {
            return false;
        }
    }

    public void logout() throws ServletException {
        REQUEST.get().logout();
    }
}
