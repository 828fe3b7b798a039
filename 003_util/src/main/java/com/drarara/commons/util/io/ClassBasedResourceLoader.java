/*
 * Loads resources through a given class's getResourceAsStream, putting a fixed prefix (empty by
 * default) before every requested name, and logs at debug level when a resource is missing.
 */
package com.drarara.commons.util.io;

import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The most simple and usual way of loading resources : use the given class to load the stream.
 *
 */
public class ClassBasedResourceLoader implements ResourceLoader {

    protected final Logger logger = LoggerFactory.getLogger(getClass());

    private final Class<?> baseClass;
    private final String resourcePrefix;

    public ClassBasedResourceLoader(final Class<?> classForLoading) {
        this(classForLoading, "");
    }

    public ClassBasedResourceLoader(final Class<?> baseClass, final String resourcePathPrefix) {
        this.baseClass = baseClass;
        this.resourcePrefix = resourcePathPrefix;
    }

    @Override
    public InputStream getResourceAsStream(final String resourceName) {
        // Prefix and name are joined with no separator added, so "templates/" plus "a.txt" gives
        // "templates/a.txt". A name without a leading "/" resolves relative to the package of
        // baseClass.
        final String fullName = resourcePrefix + resourceName;
        final InputStream stream = baseClass.getResourceAsStream(fullName);
        if (stream == null) {
            logger.debug("resource {} not found for baseClass: {} and resourcePrefix: {}", resourceName,
                    baseClass.getName(), resourcePrefix);
        }

        // A missing resource yields null; a non-null stream belongs to the caller, who must close
        // it.
        return stream;
    }
}
