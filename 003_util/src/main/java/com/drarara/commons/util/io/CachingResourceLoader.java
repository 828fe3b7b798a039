package com.drarara.commons.util.io;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This {@link ResourceLoader} caches resources internally. Its delegate is called only once by resource.
 *
 * <p>
 * This is useful, if you cannot re-open the resource stream after using it.
 * </p>
 *
 */
public class CachingResourceLoader implements ResourceLoader {

    private final ResourceLoader delegate;
    private final Map<String, byte[]> resourceCache = new ConcurrentHashMap<>();

    /**
     * Constructor.
     *
     */
    public CachingResourceLoader(final ResourceLoader delegate) {
        this.delegate = delegate;
    }

    @Override
    public InputStream getResourceAsStream(final String resourceName) {

        if (!resourceCache.containsKey(resourceName)) {
            resourceCache.put(resourceName, getContentFromDelegate(resourceName));
        }

        byte[] bytes = resourceCache.get(resourceName);
        if (bytes == null) {
            return null;
        }

        // Each call gets a fresh stream positioned at the start. The cached array itself is shared
        // between streams.
        return new ByteArrayInputStream(bytes);
    }

    public void clearCache() {
        // After clearing, the next request for each resource goes to the delegate again.
        resourceCache.clear();
    }

    private byte[] getContentFromDelegate(final String resourceName) {

        final InputStream contentStream = delegate.getResourceAsStream(resourceName);
        if (contentStream == null) {
            return null;
        }

        // The delegate stream is fully read and closed here, so it never stays open after caching.
        return IOUtil.toByteArrayAndClose(contentStream);
    }
}
