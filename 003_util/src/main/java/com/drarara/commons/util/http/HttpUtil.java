/*
 * Configures HTTP clients for two libraries from JVM system properties: the conduit of a CXF
 * JAX-RS WebClient, and an Apache HttpClient built through HttpClientBuilder. Both paths read the
 * same keys for the proxy user and password, the certificate trust strategy ("all", "selfSigned",
 * or any other value, which leaves trust as it was) and the connection and receive timeouts. One
 * set of properties therefore drives either kind of client. The get helpers run a GET on a
 * supplied client, turn any non-2xx status into NotSuccessHttpException, and can repeat requests
 * that end in a 5xx status a bounded number of times.
 */
package com.drarara.commons.util.http;

import com.drarara.commons.util.lang.SystemProperties;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.cxf.Bus;
import org.apache.cxf.BusException;
import org.apache.cxf.configuration.jsse.SSLUtils;
import org.apache.cxf.configuration.jsse.TLSClientParameters;
import org.apache.cxf.configuration.security.ProxyAuthorizationPolicy;
import org.apache.cxf.jaxrs.client.ClientConfiguration;
import org.apache.cxf.jaxrs.client.WebClient;
import org.apache.cxf.transport.ConduitInitiatorManager;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transport.http.HTTPTransportFactory;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ssl.TrustAllStrategy;
import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static members; callers use the methods directly and never need an instance.
 */
public class HttpUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(HttpUtil.class);

    /**
     * Proxy credential keys: each http.* key is read first, and the matching https.* key is passed
     * as the fallback when the http.* one is absent.
     */
    public static final String HTTP_PROXY_USER = "http.proxyUser";
    public static final String HTTP_PROXY_PASSWORD = "http.proxyPassword";

    private static final String HTTPS_PROXY_USER = "https.proxyUser";
    private static final String HTTPS_PROXY_PASSWORD = "https.proxyPassword";

    

    /**
     * Trust strategy key, read by both getClientConfiguration and configureSsl; the value
     * "default" is passed as the fallback and matches no case, so trust is left unchanged.
     */
    private static final String COM_DRARARA_XDM_SSL_TRUST_CERTIFICATES = "com.drarara.xdm.ssl.trustCertificates";
    
    /**
     * Timeout keys, parsed as milliseconds: as a long for CXF and as an int for HttpClient, so a
     * value above Integer.MAX_VALUE fails only on the HttpClient path.
     */
    public static final String XDM_HTTP_CONNECTION_TIMEOUT = "xdm.http.connectionTimeout";
    public static final String XDM_HTTP_RECEIVED_TIMEOUT = "xdm.http.receivedTimeout";

    /**
     * Unchecked, so callers of get need no throws clause; it keeps the whole status line, and its
     * message includes the code and reason phrase.
     */
    public static final class NotSuccessHttpException extends RuntimeException {

        private final StatusLine statusLine;

        public NotSuccessHttpException(final StatusLine statusLine) {
            super("HTTP status code is not a 2xx: HTTP " +  statusLine.getStatusCode() +  " : "
                    +  statusLine.getReasonPhrase());
            this.statusLine = statusLine;
        }

        public int getStatusCode() {
            return this.statusLine.getStatusCode();
        }

        /**
         * Marks server-side errors as worth retrying: 503 gives true, while 404 or a 3xx gives
         * false.
         */
        public boolean isRecoverable() {
            if(this.getStatusCode() >= 500 && this.getStatusCode() < 600) {
                return true;
            }
            return false;
        }
    };

    /**
     * One factory instance, shared by every bus that ensureHttpConduitInitiator registers it on.
     */
    private static final HTTPTransportFactory HTTP_TRANSPORT_FACTORY = new HTTPTransportFactory();

    /**
     * Registers the HTTP transport factory for each default HTTP namespace that has no conduit
     * initiator yet, so that getHttpConduit can find an HTTP conduit. A missing bus or missing
     * manager makes this a no-op, and existing registrations are never replaced.
     */
    private static void ensureHttpConduitInitiator(final ClientConfiguration configuration) {
        final Bus bus = configuration.getBus();
        if (bus == null) {
            return;
        }
        final ConduitInitiatorManager conduitInitiators = bus.getExtension(ConduitInitiatorManager.class);
        if (conduitInitiators == null) {
            return;
        }
        for (final String transportId : HTTPTransportFactory.DEFAULT_NAMESPACES) {
            if (!isConduitInitiatorRegistered(conduitInitiators, transportId)) {
                conduitInitiators.registerConduitInitiator(transportId, HTTP_TRANSPORT_FACTORY);
            }
        }
    }

    /**
     * A BusException from the lookup counts as "not registered" and is logged only at debug level,
     * because an absent entry is the normal case on a fresh bus.
     */
    private static boolean isConduitInitiatorRegistered(final ConduitInitiatorManager conduitInitiators,
            final String transportId) {
        try {
            return conduitInitiators.getConduitInitiator(transportId) != null;
        } catch (final BusException e) {
            LOGGER.debug("No http conduit initiator registered yet for {}", transportId, e);
            return false;
        }
    }

    /**
     * Configures proxy authentication, the SSL certificate trust strategy and the timeouts on the HTTP conduit of
     * the given web client.
     * 
     * @param webClient
     *            A jax-rs web client.
     * 
     * @return Returns the live CXF client configuration of the web client.
     */
    public static ClientConfiguration getClientConfiguration(final WebClient webClient) {
        // The configuration returned by WebClient.getConfig is changed in place, so every setting
        // below applies to this web client.
        final ClientConfiguration configuration = WebClient.getConfig(webClient);
        // Must run before getHttpConduit, which relies on an HTTP conduit initiator being
        // registered on the bus.
        ensureHttpConduitInitiator(configuration);
        final HTTPConduit conduit = configuration.getHttpConduit();

        final String authUser = SystemProperties.stringProp(HTTP_PROXY_USER, SystemProperties.stringProp(HTTPS_PROXY_USER));

        
        // Proxy authorization is touched only when a user is configured; an existing policy object
        // on the conduit is reused and only its user name and password are overwritten.
        if (authUser != null) {
            final String authPassword = SystemProperties.stringProp(HTTP_PROXY_PASSWORD, SystemProperties.stringProp(HTTPS_PROXY_PASSWORD));
            ProxyAuthorizationPolicy authorizationPolicy = conduit.getProxyAuthorization();
            if (authorizationPolicy == null) {
                authorizationPolicy = new ProxyAuthorizationPolicy();
                conduit.setProxyAuthorization(authorizationPolicy);
            }
            authorizationPolicy.setUserName(authUser);
            authorizationPolicy.setPassword(authPassword);
        }

        try {
            final String sslCertificatesStrategy = SystemProperties.stringProp(COM_DRARARA_XDM_SSL_TRUST_CERTIFICATES, "default");
            switch(sslCertificatesStrategy) {
            case "all":
                LOGGER.warn("Used ssl certificate trust strategy is not safe");
                TLSClientParameters tlsClientParameters = conduit.getTlsClientParameters();
                if(tlsClientParameters == null) {
                    tlsClientParameters = new TLSClientParameters();
                    conduit.setTlsClientParameters(tlsClientParameters);
                }
                final TrustManager[] trustAllCerts = new TrustManager[] {
                        new X509TrustManager() {
                            @Override
                            public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                                return null;
                            }
                            @Override
                            public void checkClientTrusted(
                                final java.security.cert.X509Certificate[] certs, final String authType) {
                            }
                            @Override
                            public void checkServerTrusted(
                                final java.security.cert.X509Certificate[] certs, final String authType) {
                            }
                        }
                };
                tlsClientParameters.setTrustManagers(trustAllCerts);
                break;

            // Builds one wrapper per default trust manager, keeping the conduit's existing TLS
            // parameters if present. Issuer lists and client checks are passed through only when
            // the wrapped manager is an X509TrustManager.
            case "selfSigned":
                tlsClientParameters = conduit.getTlsClientParameters();
                if(tlsClientParameters == null) {
                    tlsClientParameters = new TLSClientParameters();
                    conduit.setTlsClientParameters(tlsClientParameters);
                }
                TrustManager[] defaultManagers = SSLUtils.getDefaultTrustStoreManagers(java.util.logging.Logger.getLogger(HttpUtil.class.getName()));
                if (defaultManagers == null) {
                    // CXF gives none when javax.net.ssl.trustStore is not set: use the JVM's default trust.
                    final TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    factory.init((KeyStore) null);
                    defaultManagers = factory.getTrustManagers();
                }
                final List<TrustManager> tms = new ArrayList<>();
                for(final TrustManager trustManager : defaultManagers) {
                    tms.add(new X509TrustManager() {
                        @Override
                        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                            if(trustManager instanceof X509TrustManager) {
                                return ((X509TrustManager) trustManager).getAcceptedIssuers();
                            } else {
                                return null;
                            }
                        }
                        @Override
                        public void checkClientTrusted(
                            final java.security.cert.X509Certificate[] certs, final String authType) throws CertificateException {
                            if(trustManager instanceof X509TrustManager) {
                                ((X509TrustManager) trustManager).checkClientTrusted(certs, authType);
                            }
                        }
                        @Override
                        public void checkServerTrusted(
                            final java.security.cert.X509Certificate[] certs, final String authType) throws CertificateException {
                            // Server chains of exactly one certificate skip the check; longer
                            // chains go to the wrapped manager.
                            if (certs.length != 1) {
                                ((X509TrustManager) trustManager).checkServerTrusted(certs, authType);
                            }
                        }
                    });
                }
                tlsClientParameters.setTrustManagers(tms.toArray(new TrustManager[0]));
                break;
            }
        } catch (Exception e) {
            LOGGER.warn("Could not configure ssl certificate trust strategy", e);
        }
        
        try {
            // A fresh policy replaces any client policy already on the conduit, even when neither
            // timeout property is set.
            final HTTPClientPolicy httpClientPolicy = new HTTPClientPolicy();
            final String connectionTimeout = SystemProperties.stringProp(XDM_HTTP_CONNECTION_TIMEOUT);
            if(connectionTimeout != null) {
                // If either value fails to parse, setClient is never reached. For example,
                // connectionTimeout "5000" with receivedTimeout "abc" leaves the conduit's
                // previous policy in place, so neither timeout applies.
                httpClientPolicy.setConnectionTimeout(Long.parseLong(connectionTimeout));
            }
            final String receivedTimeout = SystemProperties.stringProp(XDM_HTTP_RECEIVED_TIMEOUT);
            if(receivedTimeout != null) {
                httpClientPolicy.setReceiveTimeout(Long.parseLong(receivedTimeout));
            }
            conduit.setClient(httpClientPolicy);
        } catch (Exception e) {
            LOGGER.warn("Could not configure http timeouts", e);
        }
        return configuration;
    }


    /**
     * Replaces the builder's SSL context only for "all" or "selfSigned"; for any other value the
     * builder keeps its own context. Build failures are logged, not thrown.
     */
    public static void configureSsl(final HttpClientBuilder builder) {
        try {
            final String sslCertificatesStrategy = SystemProperties.stringProp(COM_DRARARA_XDM_SSL_TRUST_CERTIFICATES, "default");
            final SSLContext sslContext;
            switch(sslCertificatesStrategy) {
            
            case "all":
                sslContext = SSLContextBuilder.create().loadTrustMaterial(new TrustAllStrategy()).build();
                builder.setSSLContext(sslContext);
                break;

            case "selfSigned":
                sslContext = SSLContextBuilder.create().loadTrustMaterial(new TrustSelfSignedStrategy()).build();
                builder.setSSLContext(sslContext);
                break;
            }
        } catch (Exception e) {
            LOGGER.warn("Could not configure ssl certificate trust strategy", e);
        }
    }

    /**
     * Same all-or-nothing rule as the CXF path: a parse failure skips setDefaultRequestConfig, so
     * both timeouts stay at the HttpClient defaults.
     */
    public static void configureTimeout(final HttpClientBuilder builder) {
        try {
            final RequestConfig.Builder requestBuilder = RequestConfig.custom();
            final String connectionTimeout = SystemProperties.stringProp(XDM_HTTP_CONNECTION_TIMEOUT);
            if(connectionTimeout != null) {
                requestBuilder.setConnectTimeout(Integer.parseInt(connectionTimeout));
            }
            final String receivedTimeout = SystemProperties.stringProp(XDM_HTTP_RECEIVED_TIMEOUT);
            if(receivedTimeout != null) {
                requestBuilder.setSocketTimeout(Integer.parseInt(receivedTimeout));
            }
            builder.setDefaultRequestConfig(requestBuilder.build());
        } catch (Exception e) {
            LOGGER.warn("Could not configure http timeouts", e);
        }
    }
    
    /**
     * Starts from useSystemProperties so standard JVM networking properties apply, then layers the
     * trust strategy, proxy credentials and timeouts on top. The URL only chooses the proxy and is
     * never requested; null skips proxy credentials entirely.
     */
    public static CloseableHttpClient createHttpClient(final String urlForProxyDetermination) {
        final HttpClientBuilder builder = HttpClientBuilder.create().useSystemProperties();

        configureSsl(builder);

        if (urlForProxyDetermination != null) {
            URI uriForProxyDetermination = null;
            try {
                uriForProxyDetermination = new URI(urlForProxyDetermination);
            } catch (final URISyntaxException e) {
                // A malformed URL is logged and leaves the client without proxy credentials
                // instead of failing creation.
                LOGGER.warn("wrong url for proxy determination", e);
            }

            if (uriForProxyDetermination != null) {

                final ProxySelector proxySelector = ProxySelector.getDefault();

                final List<Proxy> proxyList = proxySelector.select(uriForProxyDetermination);

                // Only the first proxy the default selector offers is considered.
                final Proxy proxy = proxyList.get(0);

                // Credentials are set only for an HTTP proxy; a DIRECT entry, a SOCKS proxy or an
                // address that is not resolved to a host and port gets none.
                if (proxy != null && proxy.type() == Proxy.Type.HTTP) {
                    final InetSocketAddress addr = (InetSocketAddress) proxy.address();
                    if (addr != null) {
                        String proxyHostName = addr.getHostName();
                        int proxyPort = addr.getPort();
                        
                        final String authUser = SystemProperties.stringProp(HTTP_PROXY_USER, SystemProperties.stringProp(HTTPS_PROXY_USER));


                        if (authUser != null) {
                            final String authPassword = SystemProperties.stringProp(HTTP_PROXY_PASSWORD, SystemProperties.stringProp(HTTPS_PROXY_PASSWORD));
                            CredentialsProvider credsProvider = new BasicCredentialsProvider();
                            // The scope is limited to the proxy's host and port, so these
                            // credentials are offered to that proxy and to no other server.
                            credsProvider.setCredentials(
                                new AuthScope(proxyHostName, proxyPort),
                                new UsernamePasswordCredentials(authUser, authPassword));
                            builder
                            .setDefaultCredentialsProvider(credsProvider);
                        }
                    }
                }
            }
        }

        configureTimeout(builder);
        
        return builder.build();
    }

    /**
     * Sends no User-Agent header of its own, leaving the client's default in effect.
     */
    public static String get(final HttpClient httpClient, final String url) {
        return get(httpClient, url, null);
    }

    /**
     * Returns the body as a string, or null when a 2xx response has no entity, for example some
     * 204 answers. Non-2xx statuses throw NotSuccessHttpException, and I/O errors are wrapped in
     * IllegalStateException.
     */
    public static String get(final HttpClient httpClient, final String url, final String userAgent) {
        final HttpGet get = new HttpGet(url);
        if (userAgent != null) {
            get.setHeader("User-Agent", userAgent);
        }
        try {
            final HttpResponse response = httpClient.execute(get);
            final StatusLine statusLine = response.getStatusLine();
            final int statusCode = statusLine.getStatusCode();
            if (statusCode < 200 || statusCode >= 300) {
                // Reads the body to the end before throwing, so the connection can go back to the
                // client's pool.
                EntityUtils.consume(response.getEntity());
                throw new NotSuccessHttpException(statusLine);
            } else {
                final HttpEntity entity = response.getEntity();
                if (entity == null) {
                    return null;
                } else {
                    // Decodes with the charset from Content-Type, falling back to ISO-8859-1 when
                    // none is given.
                    return EntityUtils.toString(entity);
                }
            }
        } catch (final IOException ioe) {
            // Wrapped as unchecked; the retrying get catches only NotSuccessHttpException, so I/O
            // failures are never retried.
            throw new IllegalStateException(ioe);
        }
    }

    /**
     * Retries at once, with no delay, while the failure is a 5xx and fewer than maxAttempts calls
     * have been made. With maxAttempts 3 and answers 503, 503, 200, the counter reaches 1 and then
     * 2, both below 3, so the third call returns the body. A maxAttempts of 0 or 1 rethrows the
     * first failure.
     */
    public static String get(final HttpClient httpClient, final String url, final int maxAttempts) {
        int attempts = 0;
        while(true) {
            try {
                return get(httpClient, url);
            } catch(final NotSuccessHttpException e) {
                if(++attempts < maxAttempts && e.isRecoverable()) {
                    continue;
                } else {
                    throw e;
                }
            }
        }
    }

}
