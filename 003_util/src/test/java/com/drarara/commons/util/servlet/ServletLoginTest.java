/*
 * Starts an embedded Tomcat on a free loopback port with one user, ann/secret, and drives two
 * servlets over HTTP: TestLogin and LoginMethodServlet, which runs one login action per request.
 * Each test reuses one HttpClient whose cookie manager keeps the session cookie, so a test is a
 * sequence of requests in one session. call splits the servlet's one-line answer into fields,
 * which the tests read by index.
 */
package com.drarara.commons.util.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.jboss.web.tomcat.security.login.WebAuthentication;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ServletLoginTest {

    private static Tomcat tomcat;
    private static String base;
    /**
     * An instance field: JUnit Jupiter creates a test instance per method by default, so each test
     * starts with an empty cookie store and no session.
     */
    private final HttpClient client = HttpClient.newBuilder()
            .cookieHandler(new CookieManager(null, CookiePolicy.ACCEPT_ALL))
            .followRedirects(HttpClient.Redirect.NORMAL).build();

    /**
     * Runs one action of a login method ("weblogic", "jboss", or ServletLoginUtil when none), then
     * writes "available user session-id mark".
     */
    public static class LoginMethodServlet extends HttpServlet {
        @Override
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
            // Passed to WebAuthentication before any action, whichever login method is picked.
            WebAuthentication.setRequest(req);
            // String.valueOf turns a missing parameter into "null", which selects
            // ServletLoginUtil.
            String name = String.valueOf(req.getParameter("method"));
            ILoginMethod method = name.equals("weblogic") ? new WeblogicLoginMethod()
                    : name.equals("jboss") ? new JBoss5LoginMethod() : null;
            switch (req.getParameter("action")) {
                case "mark" -> req.getSession().setAttribute("mark", "marked");
                case "login" -> {
                    if (method == null) {
                        ServletLoginUtil.formLogin(req, resp, "ann", "secret");
                    } else {
                        method.login(req, resp, "ann", req.getParameter("password"));
                    }
                }
                case "logout" -> {
                    if (method == null) {
                        ServletLoginUtil.logout(req, resp);
                    } else {
                        method.logout(req, resp);
                    }
                }
                case "invalidate" -> {
                    if (method == null) {
                        ServletLoginUtil.invalidateSession(req, resp);
                    } else {
                        method.invalidateSession(req, resp);
                    }
                }
                // Any other action, such as "check", only reports the current state.
                default -> { }
            }
            HttpSession session = req.getSession(false);
            // Four space-separated fields: availability, remote user ("null" when none), session
            // id and mark, or "none none" without a session; for example "true ann <id> marked".
            resp.getWriter().write((method == null || method.isAvailable()) + " " + req.getRemoteUser() + " "
                    + (session == null ? "none none" : session.getId() + " " + session.getAttribute("mark")));
        }
    }

    @BeforeAll
    static void startTomcat() throws Exception {
        tomcat = new Tomcat();
        tomcat.setBaseDir(Files.createTempDirectory("tomcat").toString());
        // Port 0 lets the OS choose a free port, read back at the end of startTomcat.
        tomcat.setPort(0);
        tomcat.getConnector().setProperty("address", "127.0.0.1");
        // Adds ann to Tomcat's in-memory user store, which the logins below authenticate against.
        tomcat.addUser("ann", "secret");
        // Root context with no document base; both servlets are registered on it in code.
        Context context = tomcat.addContext("", null);
        Tomcat.addServlet(context, "testLogin", new TestLogin());
        context.addServletMappingDecoded("/testLogin", "testLogin");
        Tomcat.addServlet(context, "methods", new LoginMethodServlet());
        context.addServletMappingDecoded("/methods", "methods");
        tomcat.start();
        base = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort();
    }

    @AfterAll
    static void stopTomcat() throws Exception {
        tomcat.stop();
        tomcat.destroy();
    }

    private HttpResponse<String> get(String pathAndQuery) throws Exception {
        return client.send(HttpRequest.newBuilder(URI.create(base + pathAndQuery)).build(), HttpResponse.BodyHandlers.ofString());
    }

    private String[] call(String query) throws Exception {
        HttpResponse<String> response = get("/methods?" + query);
        // Anything but 200 fails the test with the response body as the message.
        assertEquals(200, response.statusCode(), response.body());
        return response.body().split(" ");
    }

    @Test
    void testLoginServletRunsItsThreeSteps() throws Exception {
        HttpResponse<String> response = get("/testLogin?username=ann&password=secret");
        assertEquals(200, response.statusCode());
        // TestLogin's body lists its steps one per line as name, two tabs and outcome; the first
        // step must log in and the last must find no user after the redirect.
        assertTrue(response.body().startsWith("START_TEST\t\tOK: Login succeeded\n"), response.body());
        assertTrue(response.body().endsWith("CHK_LOGGED_OUT\t\tOK: User principal still undefined after redirect\n"), response.body());

        HttpResponse<String> wrongPassword = get("/testLogin?username=ann&password=wrong");
        // A failed step comes back as status 500: a wrong password, or no credentials at all.
        assertEquals(500, wrongPassword.statusCode());
        assertTrue(wrongPassword.body().contains("Login failed"), wrongPassword.body());
        HttpResponse<String> noUser = get("/testLogin");
        assertEquals(500, noUser.statusCode());
        assertTrue(noUser.body().contains("username and password should be provided"), noUser.body());
    }

    @Test
    void loginUtilLogsInOutAndEndsTheSession() throws Exception {
        // Order matters: mark creates the session, login and logout set and clear the remote user,
        // and after invalidate a check sees no session and a new mark gets a new id.
        String[] marked = call("action=mark");
        assertEquals("ann", call("action=login")[1]);
        assertEquals("ann", call("action=check")[1]);
        assertEquals("null", call("action=logout")[1]);
        call("action=invalidate");
        String[] after = call("action=check");
        assertEquals("none", after[2]);
        assertNotEquals(marked[2], call("action=mark")[2]);
    }

    @Test
    void weblogicAndJBossMethodsThroughTheirStandIns() throws Exception {
        // Both methods use the same client, so the jboss pass starts in the session the weblogic
        // pass left behind.
        for (String method : new String[] {"weblogic", "jboss"}) {
            String[] marked = call("method=" + method + "&action=mark");
            HttpResponse<String> wrong = get("/methods?method=" + method + "&action=login&password=wrong");
            // WebLogic's refusal is an error; JBoss 5's login leaves the user logged out.
            assertEquals(method.equals("weblogic") ? 500 : 200, wrong.statusCode());
            // Either the request failed or the user field, between spaces, is "null".
            assertTrue(wrong.statusCode() == 500 || wrong.body().contains(" null "), wrong.body());
            String[] loggedIn = call("method=" + method + "&action=login&password=secret");
            // The first field shows the method reports itself available in this container.
            assertEquals("true", loggedIn[0]);
            assertEquals("ann", loggedIn[1]);
            assertEquals("ann", call("method=" + method + "&action=check")[1]);
            assertEquals("null", call("method=" + method + "&action=logout")[1]);
            call("method=" + method + "&action=invalidate");
            if (method.equals("weblogic")) {
                // WebLogic gets a new session id; the session keeps its content.
                String[] after = call("method=weblogic&action=check");
                assertNotEquals(loggedIn[2], after[2]);
                assertEquals("marked", after[3]);
            } else {
                // JBoss lets the session expire after one second of inactivity.
                Thread.sleep(1_500);
                assertEquals("none", call("method=jboss&action=check")[2]);
            }
            // Whichever way the session ended, a new mark gets a different session id from the
            // first one.
            assertNotEquals(marked[2], call("method=" + method + "&action=mark")[2]);
        }
    }
}
