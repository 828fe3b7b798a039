/*
 * Reads a resource as text: it takes a stream from the binary ResourceLoader, decodes it with a
 * fixed encoding (UTF-8 unless another is given), and closes the stream afterwards.
 */
package com.drarara.commons.util.io;

import java.io.InputStream;

public class DefaultStringResourceLoader implements StringResourceLoader {

    private final ResourceLoader binaryResourceLoader;
    private final String encoding;

    public DefaultStringResourceLoader(final ResourceLoader binaryResourceLoader) {
        this(binaryResourceLoader, EncodingConstants.UTF_8);
    }

    public ResourceLoader getBinaryResourceLoader() {
        return binaryResourceLoader;
    }

    /**
     * Builds a class-relative loader with an empty prefix and wraps it in CachingResourceLoader.
     * Each resource's bytes are fetched once, and every later call decodes them again from memory
     * as UTF-8.
     */
    public static StringResourceLoader createResourceAsStringCache(final Class<?> classForLoading) {
        ResourceLoader resourceLoader = new ClassBasedResourceLoader(classForLoading);
        resourceLoader = new CachingResourceLoader(resourceLoader);

        return new DefaultStringResourceLoader(resourceLoader);
    }

    public DefaultStringResourceLoader(final ResourceLoader binaryResourceLoader, String encoding) {
        this.binaryResourceLoader = binaryResourceLoader;
        this.encoding = encoding;

    }

    @Override
    public String getResourceAsString(final String resourceName) {
        final InputStream binaryStream = binaryResourceLoader.getResourceAsStream(resourceName);
        // A missing resource returns null instead of throwing.
        if (binaryStream == null) {
            return null;
        }
        try {
            return IOUtil.toString(binaryStream, encoding);
        } finally {
            // The close sits in finally so the stream is released even when decoding throws.
            IOUtil.closeQuietly(binaryStream);
        }
    }
}
