/*
 * Boots an Equinox framework once for the class, installs this module's OsgiUtil as a bundle and
 * starts the bundle holding Felix's PersistenceManager, then checks the OSGi helpers, the config
 * admin initializer and the version utilities. The static framework and bundledUtil are set in
 * startFramework and read by every test, so they are usable only between the BeforeAll and
 * AfterAll hooks. OsgiUtil is exercised twice: directly, as the test class path sees it, and
 * reflectively through call, as a bundle inside the framework sees it.
 */
package com.drarara.commons.util.osgi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarara.commons.util.version.BundleVersionUtil;
import com.drarara.commons.util.version.Version;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Dictionary;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.felix.cm.PersistenceManager;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.launch.Framework;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;

class OsgiTest {

    private static Framework framework;
    /** OsgiUtil as loaded by a bundle of the framework. */
    private static Class<?> bundledUtil;

    @BeforeAll
    static void startFramework() throws Exception {
        framework = EquinoxHost.startPlatform("org.osgi.service.cm;version=1.6.1");
        Bundle util = EquinoxHost.installModule(framework, OsgiUtil.class, "com.drarara.commons.util",
                Map.of("Require-Bundle", "org.eclipse.core.runtime"));
        // Loaded through the bundle rather than taken from the test class path; the assertions
        // below expect this copy, and only this one, to report that it runs in OSGi.
        bundledUtil = util.loadClass(OsgiUtil.class.getName());
        // The jar containing PersistenceManager is installed from its code-source location and
        // started before any test runs, so configAdminInitializerCreatesAndUpdatesAPid can look up
        // a ConfigurationAdmin service in the framework.
        framework.getBundleContext().installBundle(
                PersistenceManager.class.getProtectionDomain().getCodeSource().getLocation().toString()).start();
    }

    @AfterAll
    static void stopFramework() throws Exception {
        framework.stop();
        // Framework.stop returns before shutdown completes, so the hook waits for it, for at most
        // 10,000 ms.
        framework.waitForStop(10_000);
    }

    /**
     * Calls a public static method of the bundled OsgiUtil by name, with a null target. A method
     * matches on name, argument count and, if there are arguments, whether the first one fits the
     * first parameter type. The InvocationTargetException wrapper is removed so tests see the
     * thrown exception itself, which the IllegalStateException check below needs.
     */
    private static Object call(String method, Object... args) throws Exception {
        for (Method m : bundledUtil.getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length
                    && (args.length == 0 || m.getParameterTypes()[0].isInstance(args[0]))) {
                try {
                    return m.invoke(null, args);
                } catch (InvocationTargetException e) {
                    throw (Exception) e.getCause();
                }
            }
        }
        throw new NoSuchMethodException(method);
    }

    @Test
    void utilitiesInsideAndOutsideTheFramework() throws Exception {
        assertFalse(OsgiUtil.isRunningInOsgi());
        assertNull(OsgiUtil.getBundleSymbolicName(OsgiUtil.class));
        assertEquals(true, call("isRunningInOsgi"));
        assertEquals("com.drarara.commons.util", call("getBundleSymbolicName", bundledUtil));

        // The system bundle has id 0 in OSGi.
        Bundle system = (Bundle) call("getSystemBundle");
        assertEquals(0, system.getBundleId());
        assertEquals(false, call("isFrameworkStopping"));
        ClassLoader systemLoader = (ClassLoader) call("getSystemClassLoader");
        // The framework's loader resolves Bundle to the same Class the test uses, so framework API
        // types are shared across the boundary.
        assertSame(Bundle.class, systemLoader.loadClass(Bundle.class.getName()));

        ClassLoader before = Thread.currentThread().getContextClassLoader();
        Callable<ClassLoader> seen = () -> Thread.currentThread().getContextClassLoader();
        // systemThreadExec must run the callable with the system loader as context class loader
        // and restore the caller's loader afterwards, on failure too, where the checked
        // IOException comes back as IllegalStateException.
        assertSame(systemLoader, call("systemThreadExec", seen));
        assertSame(before, Thread.currentThread().getContextClassLoader());
        Callable<Object> failing = () -> {
            throw new java.io.IOException("no");
        };
        assertThrows(IllegalStateException.class, () -> call("systemThreadExec", failing));
        assertSame(before, Thread.currentThread().getContextClassLoader());
    }

    @Test
    void configAdminInitializerCreatesAndUpdatesAPid() throws Exception {
        ConfigurationAdmin admin = framework.getBundleContext().getService(
                framework.getBundleContext().getServiceReference(ConfigurationAdmin.class));
        AbstractConfigAdminInitializer initializer = new AbstractConfigAdminInitializer() {
            @Override
            protected void fillProperties(Dictionary<String, Object> properties) {
                properties.put("port", 8080);
            }
        };
        initializer.setConfigurationAdmin(admin);
        initializer.setPid("my.pid");
        initializer.init();
        assertEquals(8080, admin.getConfiguration("my.pid", null).getProperties().get("port"));

        // Worked example: the stored config is changed to port 1 plus an extra host key; a second
        // init puts port back to 8080 and keeps host, so init overwrites only the keys
        // fillProperties sets.
        Configuration existing = admin.getConfiguration("my.pid", null);
        Dictionary<String, Object> props = existing.getProperties();
        props.put("host", "localhost");
        props.put("port", 1);
        existing.update(props);
        initializer.init();
        Dictionary<String, Object> after = admin.getConfiguration("my.pid", null).getProperties();
        assertEquals(8080, after.get("port"));
        assertEquals("localhost", after.get("host"));
    }

    @Test
    void bundleVersionsAreReadFromManifests() {
        // core.runtime declares "org.eclipse.core.runtime; singleton:=true".
        Version runtime = BundleVersionUtil.findBundleVersion(getClass().getClassLoader(), "org.eclipse.core.runtime");
        assertEquals(3, runtime.getMajor());
        assertTrue(runtime.isHigherThan(new Version(3, 0)));
        // An unknown symbolic name throws instead of returning null.
        assertThrows(RuntimeException.class, () -> BundleVersionUtil.findBundleVersion(getClass().getClassLoader(), "no.such.bundle"));

        Version parsed = Version.parseVersion("1.2.3.qual");
        assertEquals("1.2.3.qual", parsed.toString());
        // Elements compare numerically: minor 2 is below minor 10, so 1.2.3.qual sorts before
        // 1.10.0 even though "2" sorts after "1" as text.
        assertTrue(parsed.compareTo(Version.parseVersion("1.10.0")) < 0);
        // Incrementing the minor element resets micro to 0 and gives a version equal to 1.3.0,
        // without the qualifier.
        assertEquals(new Version(1, 3, 0), parsed.increment(Version.Element.MINOR));
        assertTrue(parsed.equalsUpToMinor(new Version(1, 2, 9)));
    }
}
