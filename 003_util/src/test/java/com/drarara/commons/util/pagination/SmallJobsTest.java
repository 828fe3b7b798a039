/*
 * Four independent checks with no shared state: the JNDI name guard in LookupUtil, DataPage offset
 * arithmetic, SerializedInitCache under concurrent first access, and the avatar upload size limit.
 */
package com.drarara.commons.util.pagination;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.drarara.commons.util.cache.SerializedInitCache;
import com.drarara.commons.util.exceptions.AvatarSizeException;
import com.drarara.commons.util.jndi.LookupUtil;
import com.drarara.commons.util.validator.AvatarSizeValidator;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.naming.Context;

import org.junit.jupiter.api.Test;

class SmallJobsTest {

    @Test
    void lookupRefusesRemoteSchemes() throws Exception {
        // A dynamic proxy Context answers every call with "found " plus its first argument, so a
        // result proves the name was passed on unchanged.
        Context context = (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Context.class},
                (proxy, method, args) -> "found " + args[0]);
        assertEquals("found java:comp/env/jdbc/db", LookupUtil.lookup(context, "java:comp/env/jdbc/db"));
        // Names with the rmi, ldap, ldaps and iiop schemes are refused with
        // IllegalArgumentException, also in upper case or after leading spaces; java: names and
        // bare relative names pass through.
        assertThrows(IllegalArgumentException.class, () -> LookupUtil.lookup(context, "rmi://evil/x"));
        assertThrows(IllegalArgumentException.class, () -> LookupUtil.lookup(context, "  LDAP://evil/x"));
        assertThrows(IllegalArgumentException.class, () -> LookupUtil.lookup(context, "ldaps://evil/x"));
        assertThrows(IllegalArgumentException.class, () -> LookupUtil.lookup(context, "iiop://evil/x"));
        assertEquals("found jdbc/db", LookupUtil.lookup(context, "jdbc/db"));
    }

    @Test
    void pagesMoveByTheirLimit() {
        DataPage<Integer> page = DataPage.create(List.of(1, 2), 10, 20, true, true);
        // Offset 10 and limit 20: the next page starts at 10 + 20 = 30, and the previous at 10 -
        // 20, which comes back as 0.
        assertEquals(30, page.nextPageOffset());
        assertEquals(0, page.previousPageOffset());
        DataPage<String> mapped = page.withMappedElements(i -> "#" + i);
        assertEquals(List.of("#1", "#2"), mapped.getElements());
        assertEquals(10, mapped.getOffset());
        // nextPageOffset throws when the page was created without a following page, and create
        // rejects two elements under a limit of 1.
        assertThrows(IllegalStateException.class, () -> DataPage.create(List.of(), 0, 5, false, false).nextPageOffset());
        assertThrows(IllegalArgumentException.class, () -> DataPage.create(List.of(1, 2), 0, 1, false, false));
    }

    @Test
    void cacheInitializesAValueOnce() throws Exception {
        SerializedInitCache<String, String> cache = new SerializedInitCache<>();
        AtomicInteger initializations = new AtomicInteger();
        CountDownLatch release = new CountDownLatch(1);
        ExecutorService pool = Executors.newFixedThreadPool(4);
        try {
            List<Future<String>> results = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                // Each of the four tasks asks for key "k"; the first initializer blocks on the
                // latch so the others arrive while it is still running, and all four must get "K"
                // from one initialization.
                results.add(pool.submit(() -> cache.get("k", key -> {
                    initializations.incrementAndGet();
                    try {
                        release.await(5, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                    return key.toUpperCase();
                })));
            }
            // Gives the other tasks time to reach the cache before the initializer is released.
            Thread.sleep(200);
            release.countDown();
            for (Future<String> result : results) {
                assertEquals("K", result.get(5, TimeUnit.SECONDS));
            }
        } finally {
            pool.shutdownNow();
        }
        assertEquals(1, initializations.get());
        // An initializer returning null fails the call and stores nothing, so the next get for "n"
        // runs its own initializer.
        assertThrows(RuntimeException.class, () -> cache.get("n", key -> null));
        assertEquals("x", cache.get("n", key -> "x"));
    }

    @Test
    void avatarSizeLimit() {
        // The limit is 1024 * 1024 = 1,048,576 bytes inclusive: exactly that size and null pass,
        // one byte more throws.
        AvatarSizeValidator.checkAvatarUploadSize(new byte[1024 * 1024]);
        AvatarSizeValidator.checkAvatarUploadSize(null);
        assertThrows(AvatarSizeException.class, () -> AvatarSizeValidator.checkAvatarUploadSize(new byte[1024 * 1024 + 1]));
    }
}
