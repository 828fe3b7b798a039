/*
 * Runs HttpUtil against local JDK HTTP servers on ports the system picks. start installs a handler
 * that counts each request and answers by path. The tests check retries on 503, no retry on 404,
 * read timeouts from the timeout property, proxy credentials sent after a 407, acceptance of a
 * self-signed HTTPS certificate only when the trust property names a strategy, and CXF WebClient
 * configuration. Each test must set server, because stop shuts it down and clears the system
 * properties that all tests share through the JVM.
 */
package com.drarara.commons.util.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.cxf.jaxrs.client.WebClient;
import org.apache.http.impl.client.CloseableHttpClient;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HttpUtilTest {

    /**
     * JUnit supplies a new temporary directory for each test; the keystore is written there.
     */
    @TempDir
    Path dir;

    private HttpServer server;
    /**
     * Counts every request reaching a handler, which shows how many attempts a call made.
     */
    private final AtomicInteger requests = new AtomicInteger();

    /**
     * The system properties the tests set; all are cleared after each test, so later tests start
     * from defaults.
     */
    private static final List<String> PROPERTIES = List.of("com.drarara.xdm.ssl.trustCertificates", HttpUtil.XDM_HTTP_RECEIVED_TIMEOUT,
            "http.proxyHost", "http.proxyPort", HttpUtil.HTTP_PROXY_USER, HttpUtil.HTTP_PROXY_PASSWORD);

    @AfterEach
    void stop() {
        // server must be non-null here, which is why even the test that contacts no server creates
        // one.
        server.stop(0);
        PROPERTIES.forEach(System::clearProperty);
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The exact byte length is sent as the content length before the body; close ends the
        // exchange.
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** Answers /ok with the user agent, /busy with 503, /missing with 404 and /slow after a second. */
    private String start(HttpServer httpServer) {
        server = httpServer;
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            switch (exchange.getRequestURI().getPath()) {
                case "/ok" -> reply(exchange, 200, "hello " + exchange.getRequestHeaders().getFirst("User-Agent"));
                case "/busy" -> reply(exchange, 503, "busy");
                case "/slow" -> {
                    try {
                        // One second is longer than the 200 ms receive timeout that a later test
                        // step sets, so reading this path times out.
                        Thread.sleep(1_000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    reply(exchange, 200, "late");
                }
                default -> reply(exchange, 404, "no");
            }
        });
        server.start();
        // The caller binds port 0, so the system picks a free port, which is read back here.
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    @Test
    void getsWithRetriesOnServerErrors() throws Exception {
        String host = start(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
        try (CloseableHttpClient client = HttpUtil.createHttpClient(null)) {
            // The third argument becomes the User-Agent header, which /ok echoes back.
            assertEquals("hello agent/1", HttpUtil.get(client, "http://" + host + "/ok", "agent/1"));

            HttpUtil.NotSuccessHttpException busy = assertThrows(HttpUtil.NotSuccessHttpException.class,
                    () -> HttpUtil.get(client, "http://" + host + "/busy", 3));
            assertTrue(busy.isRecoverable());
            assertEquals(4, requests.get());

            HttpUtil.NotSuccessHttpException missing = assertThrows(HttpUtil.NotSuccessHttpException.class,
                    () -> HttpUtil.get(client, "http://" + host + "/missing", 3));
            assertEquals(404, missing.getStatusCode());
            assertFalse(missing.isRecoverable());
            assertEquals(5, requests.get());
        }
        // A new client is built after setting a 200 ms receive timeout; /slow answers after 1000
        // ms, and the timeout reaches the caller as the cause of an IllegalStateException.
        System.setProperty(HttpUtil.XDM_HTTP_RECEIVED_TIMEOUT, "200");
        try (CloseableHttpClient client = HttpUtil.createHttpClient(null)) {
            IllegalStateException e = assertThrows(IllegalStateException.class, () -> HttpUtil.get(client, "http://" + host + "/slow"));
            assertTrue(e.getCause() instanceof SocketTimeoutException, String.valueOf(e.getCause()));
        }

        SpecialCharactersEncoder encoder = new SpecialCharactersEncoder();
        String original = "a/b\\c%d;e@slash";
        // Each special character becomes an @ word: / becomes @slash, \ becomes @bslash, % becomes
        // @percent, ; becomes @scolon, and a literal @ becomes @@, so decoding restores the input.
        assertEquals("a@slashb@bslashc@percentd@scolone@@slash", encoder.encode(original));
        assertEquals(original, encoder.decode(encoder.encode(original)));
    }

    @Test
    void answersAProxyAskingForCredentials() throws Exception {
        // The header a correct client sends: Basic followed by the Base64 of user:password.
        String expected = "Basic " + Base64.getEncoder().encodeToString("joe:secret".getBytes(StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            // Without the expected header, the server acts as a proxy that demands Basic
            // credentials by answering 407.
            if (!expected.equals(exchange.getRequestHeaders().getFirst("Proxy-Authorization"))) {
                exchange.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"proxy\"");
                reply(exchange, 407, "who are you");
            } else {
                reply(exchange, 200, "proxied " + exchange.getRequestURI());
            }
        });
        server.start();
        // Host and port come from the standard http.proxy properties and point at this server;
        // user and password come from HttpUtil's own properties.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty(HttpUtil.HTTP_PROXY_USER, "joe");
        System.setProperty(HttpUtil.HTTP_PROXY_PASSWORD, "secret");
        // The JDK never proxies a loopback target: this name is resolved by the proxy alone.
        String url = "http://target.invalid/resource";
        try (CloseableHttpClient client = HttpUtil.createHttpClient(url)) {
            // A proxy receives the absolute URL as the request URI, which the handler echoes back.
            assertEquals("proxied " + url, HttpUtil.get(client, url));
        }
        // Two requests: the first, without credentials, gets 407, and the retry with credentials
        // succeeds.
        assertEquals(2, requests.get());
    }

    /** An HTTPS server on 127.0.0.1 with a self-signed certificate made by keytool. */
    private String startHttps() throws Exception {
        Path keyStore = dir.resolve("server.p12");
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12", "-keystore", keyStore.toString(),
                "-storepass", "changeit").inheritIO().start();
        // A non-zero exit stops the test before the store is read.
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore.toFile())) {
            store.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // Key managers only; null trust managers and a null random source take the defaults.
        context.init(keys.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(context));
        // start attaches the same path handler to the HTTPS server.
        return "https://" + start(https) + "/ok";
    }

    @Test
    void trustsSelfSignedCertificatesWhenAsked() throws Exception {
        String url = startHttps();
        try (CloseableHttpClient client = HttpUtil.createHttpClient(url)) {
            // Without the trust property, the default trust store rejects the self-signed
            // certificate.
            assertThrows(IllegalStateException.class, () -> HttpUtil.get(client, url));
        }
        // Each strategy must make both the Apache client and the CXF WebClient accept the
        // certificate.
        for (String strategy : List.of("all", "selfSigned")) {
            System.setProperty("com.drarara.xdm.ssl.trustCertificates", strategy);
            try (CloseableHttpClient client = HttpUtil.createHttpClient(url)) {
                assertEquals("hello cli", HttpUtil.get(client, url, "cli"), strategy);
            }
            WebClient webClient = WebClient.create(url).header("User-Agent", "cxf");
            // The configuration is applied to the WebClient itself, so the return value is not
            // needed.
            HttpUtil.getClientConfiguration(webClient);
            assertEquals("hello cxf", webClient.get(String.class), strategy);
            webClient.close();
        }
    }

    @Test
    void webClientTakesProxyCredentialsAndTimeouts() throws Exception {
        System.setProperty(HttpUtil.HTTP_PROXY_USER, "joe");
        System.setProperty(HttpUtil.HTTP_PROXY_PASSWORD, "secret");
        System.setProperty(HttpUtil.XDM_HTTP_RECEIVED_TIMEOUT, "1234");
        // An unstarted server exists only so stop has something to stop; port 9 is never
        // contacted, because only the client configuration is read.
        server = HttpServer.create();
        WebClient webClient = WebClient.create("http://127.0.0.1:9/");
        var conduit = HttpUtil.getClientConfiguration(webClient).getHttpConduit();
        assertEquals("joe", conduit.getProxyAuthorization().getUserName());
        assertEquals("secret", conduit.getProxyAuthorization().getPassword());
        assertEquals(1234, conduit.getClient().getReceiveTimeout());
        webClient.close();
    }
}
