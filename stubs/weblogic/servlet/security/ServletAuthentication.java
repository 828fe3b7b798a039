/*
 * Stand-in for WebLogic's ServletAuthentication, which only a WebLogic server provides. It holds the
 * members that WeblogicLoginMethod reaches by reflection, and hands their work to the servlet
 * container the request runs in. It is on the test class path only.
 */
package weblogic.servlet.security;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServletAuthentication {

    public static final int AUTHENTICATED = 0;

    public static final int FAILED_AUTHENTICATION = 1;

    public static int weak(String userName, String password, HttpServletRequest request, HttpServletResponse response) {
        try {
            request.login(userName, password);
            return AUTHENTICATED;
        } catch (ServletException e) {
            return FAILED_AUTHENTICATION;
        }
    }

    public static void logout(HttpServletRequest request) throws ServletException {
        request.logout();
    }

    public static void generateNewSessionID(HttpServletRequest request) {
        request.changeSessionId();
    }
}
