package com.drarara.commons.util.io;

import java.io.InputStream;

/**
 * Allow a user to override resources in a specific folder.<br>
 * For instance if the file /com/drarara/ctc/statistics/html/Statistics.adoc needs to be overriden, the user could
 * place the file in a directory called "/override/com/drarara/ctc/statistics/html/Statistics.adoc".
 *
 * <p>
 * Note that "override" folder is located in the given resource path prefix.
 * </p>
 *
 */
public final class ClassBasedResourceLoaderWithOverride implements ResourceLoader {

    /**
     * Keeps its trailing slash because prefixes are concatenated directly: prefix "/tpl/" gives
     * "/tpl/override/".
     */
    public static final String OVERRIDE_PATH = "override/";

    private final ClassBasedResourceLoader overrideLoader;
    private final ClassBasedResourceLoader standardLoader;

    public ClassBasedResourceLoaderWithOverride(final Class<?> classForLoading, final String resourcePrefix) {
        // note that override folder is located in the given resource path prefix.
        this.overrideLoader = new ClassBasedResourceLoader(classForLoading, resourcePrefix + OVERRIDE_PATH);
        this.standardLoader = new ClassBasedResourceLoader(classForLoading, resourcePrefix);
    }

    @Override
    public InputStream getResourceAsStream(final String resourceName) {

        // The override copy wins whenever it exists. For "a.adoc" with prefix "/tpl/",
        // "/tpl/override/a.adoc" is tried before "/tpl/a.adoc".
        final InputStream overrideRes = overrideLoader.getResourceAsStream(resourceName);
        if (overrideRes != null) {
            return overrideRes;
        }

        return standardLoader.getResourceAsStream(resourceName);
    }
}
