package com.drarara.commons.util.version;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.Manifest;

/**
 * Utility class that allows to find the version of a bundled piece of code.
 */
public class BundleVersionUtil {

	public static final String MANIFEST_MF_RESOURCE_NAME = "META-INF/MANIFEST.MF";

	/**
	 * Search for the version of an OSGI bundle.
	 * 
	 * @param pClassLoader       Classloader in which the bundle is located.
	 * @param pBundleSymbolicName Symbolic name of the bundle.
	 * @return the version declared in the bundle's manifest
	 */
	public static Version findBundleVersion(ClassLoader pClassLoader, String pBundleSymbolicName) {
		try {
			// Every manifest visible to the loader is scanned in the loader's order. The first one
			// whose symbolic name matches wins.
			Enumeration<URL> resources = pClassLoader.getResources(MANIFEST_MF_RESOURCE_NAME);
			while (resources.hasMoreElements()) {
				URL url = resources.nextElement();
				final InputStream inputStream = url.openStream();
				try {
					final Manifest manifest = new Manifest(inputStream);
					// Manifests without main attributes are skipped; continue still runs the
					// finally block, which closes the stream.
					if (manifest.getMainAttributes() == null) {
						continue;
					}
					// The name is compared without its directives, as in "a.b; singleton:=true".
					final String symbolicName = manifest.getMainAttributes().getValue("Bundle-SymbolicName");
					if (symbolicName != null && pBundleSymbolicName.equals(symbolicName.split(";")[0].trim())) {
						return getBundleVersion(manifest);
					}
				} finally {
					inputStream.close();
				}
			}
			// This is reached only when no manifest matches. I/O failures are rethrown unchecked
			// below.
			throw new RuntimeException("Cannot find MANIFEST.MF for bundle named " + pBundleSymbolicName);
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Extracts a bundle Version from its Manifest
	 * 
	 * @param manifest the bundle manifest
	 * @return the parsed Bundle-Version
	 */
	public static Version getBundleVersion(Manifest manifest) {
		// The parsing rules and failures of Version.parseVersion apply to the attribute value.
		return Version.parseVersion(manifest.getMainAttributes().getValue("Bundle-Version"));
	}

}
