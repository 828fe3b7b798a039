/*
 * Runs progress monitors against each other: captureOut swaps System.out to collect the text bar
 * printed by SysoutSemProgressMonitor, one test checks how a sub-monitor scales its work into the
 * parent, and the other checks cancel propagation through SemSubProgressMonitor,
 * SafeProgressMonitor and LoggingProgressWrapper.
 */
package com.drarara.commons.util.progress;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

class ProgressTest {

    private static String captureOut(Runnable action) {
        PrintStream original = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            // Restored in finally so a failing assertion inside the action does not leave the
            // output redirected for later tests.
            System.setOut(original);
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    @Test
    void subMonitorsReportTheirShareWithATextBar() {
        SysoutSemProgressMonitor parent = new SysoutSemProgressMonitor(Locale.FRENCH);
        String out = captureOut(() -> {
            parent.beginJob("import", 100);
            // The sub-monitor owns 40 of the parent's 100 units and scales its own 7 units into
            // them, so worked(3) adds 3 * 40 / 7 = 17.14, truncated to 17; done() then tops the
            // parent up to 40, and the second done() adds nothing.
            SemSubProgressMonitor sub = new SemSubProgressMonitor(parent, 40);
            sub.beginJob("files", 7);
            sub.task("a.csv");
            sub.worked(3);
            assertEquals(17, parent.getTotalWorked());
            sub.done();
            sub.done();
        });
        assertEquals(40, parent.getTotalWorked());
        assertEquals("files/a.csv", parent.getTaskName());
        // The bar is 25 characters wide: 17% gives 25 * 17 / 100 = 4.25, so 4 hashes, and 40%
        // gives 10.
        assertTrue(out.contains("####--------------------- Job: \"import\", Task: \"files/a.csv\""), out);
        assertTrue(out.contains("##########--------------- Job: \"import\""), out);
        assertEquals(Locale.FRENCH, new SemSubProgressMonitor(parent).getLocale());
    }

    @Test
    void cancellationAndFailingMonitors() {
        LazySemProgressMonitor lazy = new LazySemProgressMonitor();
        SemSubProgressMonitor sub = new SemSubProgressMonitor(lazy, 10);
        assertFalse(sub.isCanceled());
        lazy.setCanceled(true);
        // The sub-monitor reads the parent's cancel flag but refuses to set it.
        assertTrue(sub.isCanceled());
        assertThrows(RuntimeException.class, () -> sub.setCanceled(false));

        ISemProgressMonitor failing = new LazySemProgressMonitor() {
            @Override
            public void worked(int work) {
                throw new OperationCanceledException();
            }

            @Override
            public boolean isCanceled() {
                throw new IllegalStateException("broken");
            }
        };
        // SafeProgressMonitor swallows exceptions from the wrapped monitor and reports not
        // canceled when isCanceled throws.
        SafeProgressMonitor safe = new SafeProgressMonitor(failing);
        safe.worked(1);
        assertFalse(safe.isCanceled());

        LoggingProgressWrapper logging = new LoggingProgressWrapper(lazy, LoggerFactory.getLogger(ProgressTest.class));
        logging.beginJob("job", 10);
        logging.worked(5);
        // True because lazy was canceled above; the wrapper reports the wrapped monitor's flag.
        assertTrue(logging.isCanceled());
    }
}
