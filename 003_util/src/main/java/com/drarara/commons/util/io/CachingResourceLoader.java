package com.drarara.commons.util.io;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.Optional;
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
    private final Map<String, Optional<byte[]>> resourceCache = new ConcurrentHashMap<>();

    /**
     * Constructor.
     *
     */
    public CachingResourceLoader(final ResourceLoader delegate) {
        this.delegate = delegate;
    }

    @Override
    public InputStream getResourceAsStream(final String resourceName) {

        // A missing resource is cached as Optional.empty(): the map takes no null. computeIfAbsent
        // calls the delegate once per resource, even for concurrent first requests.
        byte[] bytes = resourceCache.computeIfAbsent(resourceName, this::getContentFromDelegate).orElse(null);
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

    private Optional<byte[]> getContentFromDelegate(final String resourceName) {

        final InputStream contentStream = delegate.getResourceAsStream(resourceName);
        if (contentStream == null) {
            return Optional.empty();
        }

        // The delegate stream is fully read and closed here, so it never stays open after caching.
        return Optional.of(IOUtil.toByteArrayAndClose(contentStream));
    }
}
