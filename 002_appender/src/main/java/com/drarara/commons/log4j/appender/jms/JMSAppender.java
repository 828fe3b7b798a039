package com.drarara.commons.log4j.appender.jms;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.wiring.BundleWiring;

/**
 * A JMS Log4J appender (same as log4j's JMSAppender) requiring the OSGi context class loader to be set when activating options (using the system
 * bundle class loader).
 */
public class JMSAppender extends org.apache.log4j.net.JMSAppender {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void activateOptions() {
		// Saved so the caller's context class loader can be put back afterwards.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		try {
			// Gets an Eclipse/OSGi ClassLoader
			final Bundle systemBundle = Platform.getBundle("system.bundle");
			BundleWiring bundleWiring = systemBundle.adapt(BundleWiring.class);
			ClassLoader classLoader = bundleWiring.getClassLoader();
			// The parent's activation loads classes through the context class loader, so the
			// system bundle loader is set for that call only.
			Thread.currentThread().setContextClassLoader(classLoader);
			super.activateOptions();
		} finally {
			// Restored even when activation throws.
			Thread.currentThread().setContextClassLoader(loader);
		}

	}

}
