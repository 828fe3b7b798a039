/*
 * Boots an OSGi framework for tests and installs bundles into it. startPlatform creates the
 * framework, installs the jars holding a fixed list of OSGi and Eclipse runtime classes, and
 * starts every bundle. installModule then packs a class folder into an in-memory jar with a
 * generated manifest, and installs and starts it in the framework that startPlatform returned.
 */
package com.drarara.commons.util.osgi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * An Equinox framework started in this JVM with the Eclipse core.runtime platform bundles, and the
 * module's own classes installed as one more bundle.
 */
public final class EquinoxHost {

    private EquinoxHost() {
    }

    /**
     * @param systemPackagesExtra packages of the test class path that the system bundle exports
     */
    public static Framework startPlatform(String systemPackagesExtra) throws Exception {
        Map<String, String> config = new HashMap<>();
        // Each start gets a fresh storage folder, cleaned on first init, so no state from an
        // earlier run is reused.
        config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("equinox").toString());
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, systemPackagesExtra);
        // The first FrameworkFactory found on the class path is used; if none is found, next()
        // throws NoSuchElementException.
        Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
        framework.start();
        // Each class serves only to locate the jar it came from, and that jar's URL becomes the
        // bundle location.
        for (Class<?> type : List.of(org.osgi.service.prefs.Preferences.class, org.eclipse.core.runtime.Status.class,
                org.eclipse.core.runtime.jobs.Job.class, org.eclipse.core.runtime.IExtensionRegistry.class,
                org.eclipse.core.runtime.preferences.IEclipsePreferences.class,
                org.eclipse.core.runtime.content.IContentTypeManager.class, org.eclipse.equinox.app.IApplication.class,
                org.eclipse.core.runtime.Platform.class)) {
            framework.getBundleContext().installBundle(type.getProtectionDomain().getCodeSource().getLocation().toString());
        }
        // Bundles are started only after all of them are installed, so their imports can resolve
        // against each other.
        for (Bundle bundle : framework.getBundleContext().getBundles()) {
            bundle.start();
        }
        return framework;
    }

    /**
     * Installs and starts the class folder (or jar content) that holds {@code moduleClass} as a
     * bundle with the given manifest headers.
     */
    public static Bundle installModule(Framework framework, Class<?> moduleClass, String symbolicName,
            Map<String, String> headers) throws Exception {
        Path classes = Path.of(moduleClass.getProtectionDomain().getCodeSource().getLocation().toURI());
        Manifest manifest = new Manifest();
        Attributes main = manifest.getMainAttributes();
        main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        main.putValue(Constants.BUNDLE_MANIFESTVERSION, "2");
        main.putValue(Constants.BUNDLE_SYMBOLICNAME, symbolicName);
        // Caller headers are applied last, so a header with the same name as one above replaces
        // it.
        headers.forEach(main::putValue);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (JarOutputStream jar = new JarOutputStream(bytes, manifest); Stream<Path> files = Files.walk(classes)) {
            // The cast turns the stream into an Iterable, so the for-each body can throw
            // IOException, which a lambda passed to forEach could not.
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Entry names are relative to the folder and use forward slashes, as jar entries
                // require on any OS.
                jar.putNextEntry(new JarEntry(classes.relativize(file).toString().replace('\\', '/')));
                jar.write(Files.readAllBytes(file));
                jar.closeEntry();
            }
        }
        // The symbolic name doubles as the bundle's install location.
        Bundle bundle = framework.getBundleContext().installBundle(symbolicName, new ByteArrayInputStream(bytes.toByteArray()));
        bundle.start();
        return bundle;
    }
}
