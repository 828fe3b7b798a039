/*
 * Tests class-path resource loaders with override folders, string conversion and caching, stream
 * helpers and byte order mark detection. It also tests zip handling that refuses oversized or
 * path-escaping archives and opens archives by trying charsets in turn. Archives are built in
 * memory by the zip helper, and JUnit's per-test temporary folder receives anything extracted.
 */
package com.drarara.commons.util.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarara.commons.util.io.ZipFileUtils.UnzipFailedException;
import com.google.common.io.ByteSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResourcesAndZipTest {

    @TempDir
    Path dir;

    /**
     * The charset encodes entry names; the bytes are taken only after the try block, because
     * closing the stream writes the central directory a readable archive needs.
     */
    private static byte[] zip(Charset charset, String name, byte[] content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes, charset)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(content);
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    @Test
    void resourcesWithOverrideAndCaching() {
        // a.txt resolves to the override content, while b.txt, which has no override, falls back
        // to the standard file under the same prefix.
        ResourceLoader withOverride = new ClassBasedResourceLoaderWithOverride(getClass(), "tpl/");
        DefaultStringResourceLoader strings = new DefaultStringResourceLoader(withOverride, "UTF-8");
        assertEquals("override a", strings.getResourceAsString("a.txt"));
        assertEquals("standard b\nline 2", strings.getResourceAsString("b.txt"));
        assertNull(strings.getResourceAsString("missing.txt"));
        AtomicInteger closed = new AtomicInteger();
        // The one-argument constructor is used, and the subclass counts close calls to show the
        // loader closes the stream it read exactly once.
        DefaultStringResourceLoader closing = new DefaultStringResourceLoader(name -> new ByteArrayInputStream(new byte[] {'x'}) {
            @Override
            public void close() {
                closed.incrementAndGet();
            }
        });
        assertEquals("x", closing.getResourceAsString("any"));
        assertEquals(1, closed.get());

        AtomicInteger calls = new AtomicInteger();
        // Counts delegate calls: after two lookups of each name the count is 2, so both a found
        // and a missing resource are cached, and the cached a.txt still reads in full the second
        // time.
        CachingResourceLoader caching = new CachingResourceLoader(name -> {
            calls.incrementAndGet();
            return new ClassBasedResourceLoader(getClass(), "tpl/").getResourceAsStream(name);
        });
        assertEquals("standard a", IOUtil.toString(caching.getResourceAsStream("a.txt"), "UTF-8"));
        assertEquals("standard a", IOUtil.toString(caching.getResourceAsStream("a.txt"), "UTF-8"));
        assertNull(caching.getResourceAsStream("missing.txt"));
        assertNull(caching.getResourceAsStream("missing.txt"));
        assertEquals(2, calls.get());

        StringResourceLoader cache = DefaultStringResourceLoader.createResourceAsStringCache(getClass());
        assertNull(cache.getResourceAsString("/missing"));
        assertEquals("standard a", cache.getResourceAsString("tpl/a.txt"));
        assertEquals("override a", new ResourceAsStringCache(getClass()).getResourceAsString("tpl/override/a.txt"));
    }

    @Test
    void streamsAndByteOrderMarks() throws IOException {
        InputStream lines = new ByteArrayInputStream("one\ntwo\n".getBytes(StandardCharsets.UTF_8));
        assertEquals(List.of("one", "two"), IOUtil.readLines(lines, "UTF-8"));
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        IOUtil.copyStreams(new ByteArrayInputStream(new byte[] {1, 2}), copy);
        assertEquals(2, copy.size());
        // A missing file surfaces as an unchecked exception rather than IOException.
        assertThrows(RuntimeException.class, () -> IOUtil.toByteArray(new File(dir.toFile(), "none")));

        assertSame(ByteOrderMarker.UTF_8, ByteOrderMarker.detectFromFirstBytes(new int[] {0xef, 0xbb, 0xbf, 'a'}));
        // Both the UTF-32LE and UTF-16LE marks begin FF FE; two zero bytes after them select
        // UTF-32LE, so the four-byte form has to be matched before the two-byte one.
        assertSame(ByteOrderMarker.UTF_32LE, ByteOrderMarker.detectFromFirstBytes(new int[] {0xff, 0xfe, 0, 0}));
        assertSame(ByteOrderMarker.UTF_16LE, ByteOrderMarker.detectFromFirstBytes(new int[] {0xff, 0xfe, 'a', 0}));
        assertNull(ByteOrderMarker.detectFromFirstBytes(new int[] {'a', 'b'}));
        assertSame(ByteOrderMarker.UTF_8, ByteOrderMarker.fromCharset("UTF-8"));
    }

    @Test
    void unzipsSafely() throws IOException {
        byte[] small = zip(StandardCharsets.UTF_8, "sub/hello.txt", "hello".getBytes(StandardCharsets.UTF_8));
        // The callback receives the folder the archive was extracted into, and its result is
        // returned; IOException is wrapped because the function cannot throw checked exceptions.
        assertEquals("hello", ZipFileUtils.readFromUnzippedContent(ByteSource.wrap(small), folder -> {
            try {
                return Files.readString(folder.toPath().resolve("sub/hello.txt"));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }));
        assertTrue(ZipFileUtils.isSecured(new ByteArrayInputStream(small)).available() > 0);

        // Two million zero bytes compress to a tiny entry that expands far beyond its archive
        // size, and unzipping it is refused.
        byte[] bomb = zip(StandardCharsets.UTF_8, "zeros", new byte[2_000_000]);
        assertThrows(UnzipFailedException.class, () -> ZipFileUtils.unzipContent(ByteSource.wrap(bomb), dir));
        // An entry named with ../ would land beside the target folder; extraction fails, and the
        // check below confirms nothing was written there.
        byte[] evil = zip(StandardCharsets.UTF_8, "../evil.txt", "x".getBytes(StandardCharsets.UTF_8));
        assertThrows(IOException.class, () -> ZipFileUtils.unzipContent(ByteSource.wrap(evil), dir.resolve("target")));
        assertTrue(Files.notExists(dir.resolve("evil.txt")));
    }

    @Test
    void opensWithTheFirstCharsetThatFits() throws IOException {
        File latin1Zip = dir.resolve("latin1.zip").toFile();
        // The é is stored as one Latin-1 byte, which is not valid UTF-8, so the UTF-8 attempt
        // fails and ISO-8859-1, tried next, decodes the name.
        Files.write(latin1Zip.toPath(), zip(StandardCharsets.ISO_8859_1, "caf\u00e9.txt", new byte[] {1}));
        try (ZipFile zip = ZipFileUtils.open(latin1Zip, StandardCharsets.UTF_8, StandardCharsets.ISO_8859_1)) {
            assertEquals("caf\u00e9.txt", zip.entries().nextElement().getName());
        }
        // With UTF-8 as the only candidate there is no fallback, and opening fails.
        assertThrows(IOException.class, () -> ZipFileUtils.open(latin1Zip, StandardCharsets.UTF_8));
    }
}
