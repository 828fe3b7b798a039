/*
 * Runs the module's log4j appenders inside an Equinox OSGi framework started once for the whole
 * class. The appender classes are loaded through the installed bundle rather than the test class
 * path, so they run with the bundle's imports. One test follows events from PDEAppender into the
 * platform log through a LogReaderService listener. The other sends events from JMSAppender to a
 * topic on an in-VM ActiveMQ broker. Each test turns off additivity on its own logger and removes
 * its appenders in finally.
 */
package com.drarara.commons.log4j.appender;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.drarara.commons.log4j.appender.jms.JMSAppender;
import com.drarara.commons.log4j.appender.pde.PDEAppender;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.MDC;
import org.apache.log4j.helpers.OnlyOnceErrorHandler;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.eclipse.equinox.log.ExtendedLogEntry;
import org.eclipse.osgi.framework.log.FrameworkLogEntry;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import org.osgi.framework.Bundle;
import org.osgi.framework.launch.Framework;
import org.osgi.service.log.LogLevel;
import org.osgi.service.log.LogReaderService;

class AppendersTest {

    /**
     * Passed both to the platform and as the module's Import-Package, so the module and this test
     * share the same log4j classes; the casts of instances loaded from the bundle depend on that.
     */
    static final String LOG4J_PACKAGES = "org.apache.log4j,org.apache.log4j.spi,org.apache.log4j.net,org.apache.log4j.helpers";

    private static Framework framework;
    private static Bundle appenders;

    @BeforeAll
    static void startPlatform() throws Exception {
        framework = EquinoxHost.startPlatform(LOG4J_PACKAGES);
        // The module is installed from PDEAppender's class and requires org.eclipse.core.runtime.
        appenders = EquinoxHost.installModule(framework, PDEAppender.class, "com.drarara.commons.log4j.appender",
                Map.of("Require-Bundle", "org.eclipse.core.runtime", "Import-Package", LOG4J_PACKAGES));
    }

    @AfterAll
    static void stopPlatform() throws Exception {
        // Waits at most 10 s for the framework to stop.
        framework.stop();
        framework.waitForStop(10_000);
    }

    /**
     * The plug-in id of the status the entry was logged for.
     */
    private static String plugin(ExtendedLogEntry entry) {
        // The entry's context is a FrameworkLogEntry, whose entry field holds the plug-in id.
        return ((FrameworkLogEntry) entry.getContext()).getEntry();
    }

    @Test
    void eventsReachThePlatformLog() throws Exception {
        List<ExtendedLogEntry> logged = new CopyOnWriteArrayList<>();
        LogReaderService reader = framework.getBundleContext().getService(
                framework.getBundleContext().getServiceReference(LogReaderService.class));
        // The listener keeps only entries from the appender, recognised by the suffix the appender
        // adds to messages.
        reader.addLogListener(entry -> {
            if (entry.getMessage().contains("Message reported by logger")) {
                logged.add((ExtendedLogEntry) entry);
            }
        });
        Logger logger = Logger.getLogger("a.b");
        // Turning additivity off keeps the root logger's appenders out, and Level.ALL lets the
        // debug event through.
        logger.setAdditivity(false);
        logger.setLevel(Level.ALL);
        logger.addAppender((Appender) appenders.loadClass(PDEAppender.class.getName()).getConstructor().newInstance());
        try {
            logger.info("x");
            logger.warn("w");
            logger.debug("d");
            RuntimeException failure = new RuntimeException("boom");
            logger.error("e", failure);
            logger.fatal("f");
            // With bundle.name in the MDC, the status is logged for that plug-in instead of for
            // the logger name, as checked on 549.
            MDC.put("bundle.name", "my.bundle");
            logger.info("y");
            MDC.remove("bundle.name");

            // Log listeners are called on the log service's own thread.
            for (int i = 0; i < 100 && logged.size() < 6; i++) {
                // Polls up to 100 times at 50 ms, about 5 s, until all six entries arrive.
                Thread.sleep(50);
            }
            assertEquals(6, logged.size());
            assertEquals("x (Message reported by logger a.b)", logged.get(0).getMessage());
            assertEquals("a.b", plugin(logged.get(0)));
            // Six calls give six entries: debug is reported as INFO and fatal as ERROR.
            assertEquals(List.of(LogLevel.INFO, LogLevel.WARN, LogLevel.INFO, LogLevel.ERROR, LogLevel.ERROR, LogLevel.INFO),
                    logged.stream().map(ExtendedLogEntry::getLogLevel).toList());
            assertNull(logged.get(0).getException());
            // The throwable is passed through as the same instance; an entry logged without one
            // has none.
            assertSame(failure, logged.get(3).getException());
            assertEquals("my.bundle", plugin(logged.get(5)));
        } finally {
            logger.removeAllAppenders();
        }
    }

    /**
     * Loaded from the bundle and pointed at ActiveMQ's JNDI factory; the binding
     * "dynamicTopics/log" names the topic "log" that the test consumes.
     */
    private static org.apache.log4j.net.JMSAppender jmsAppender(String url) throws Exception {
        org.apache.log4j.net.JMSAppender appender = (org.apache.log4j.net.JMSAppender) appenders
                .loadClass(JMSAppender.class.getName()).getConstructor().newInstance();
        appender.setInitialContextFactoryName("org.apache.activemq.jndi.ActiveMQInitialContextFactory");
        appender.setProviderURL(url);
        appender.setTopicConnectionFactoryBindingName("ConnectionFactory");
        appender.setTopicBindingName("dynamicTopics/log");
        return appender;
    }

    @Test
    void eventsReachAJmsTopic() throws Exception {
        // An in-VM broker without persistence or JMX exists only for this test.
        String url = "vm://appenders?broker.persistent=false&broker.useJmx=false";
        ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(url);
        // Trusting all packages lets the consumer deserialise the LoggingEvent inside the
        // ObjectMessage.
        factory.setTrustAllPackages(true);
        Connection connection = factory.createConnection();
        // A context class loader that cannot see the JNDI factory: activation must switch to the system bundle's.
        ClassLoader caller = new URLClassLoader(new URL[0], null);
        Thread.currentThread().setContextClassLoader(caller);
        Logger logger = Logger.getLogger("jms");
        logger.setAdditivity(false);
        try {
            connection.start();
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            // The consumer subscribes before anything is logged, because a topic delivers only to
            // subscribers present when the message is sent.
            MessageConsumer consumer = session.createConsumer(session.createTopic("log"));
            org.apache.log4j.net.JMSAppender appender = jmsAppender(url);
            appender.activateOptions();
            // After activation, the caller's context class loader is back in place.
            assertSame(caller, Thread.currentThread().getContextClassLoader());
            logger.addAppender(appender);
            logger.warn("over jms");

            // Waits up to 10 s for the event.
            LoggingEvent event = (LoggingEvent) ((ObjectMessage) consumer.receive(10_000)).getObject();
            assertEquals("over jms", event.getMessage());
            assertEquals(Level.WARN, event.getLevel());

            // A failing activation (no such JNDI factory) reaches the error handler, which throws.
            org.apache.log4j.net.JMSAppender broken = jmsAppender(url);
            broken.setInitialContextFactoryName("no.such.Factory");
            // This handler throws instead of only reporting, so the failed activation shows up in
            // assertThrows.
            broken.setErrorHandler(new OnlyOnceErrorHandler() {
                @Override
                public void error(String message, Exception e, int errorCode) {
                    throw new IllegalStateException(message, e);
                }
            });
            assertThrows(IllegalStateException.class, broken::activateOptions);
            // The context class loader is restored even when activation fails.
            assertSame(caller, Thread.currentThread().getContextClassLoader());
        } finally {
            logger.removeAllAppenders();
            connection.close();
            // Restores the test's own class loader so that later tests do not inherit the empty
            // one.
            Thread.currentThread().setContextClassLoader(AppendersTest.class.getClassLoader());
        }
    }
}
