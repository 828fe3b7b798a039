/*
 * Checks caching and evaluation in the Groovy services. With HARD_CACHING a repeated script or
 * template returns its first result without running again, as the shared counter shows, while each
 * of the other options is checked by running a script and then a template. It also checks
 * GroovyScriptService with both constructor flags, ThreadSafeInterpreter's hit and miss figures,
 * Interpreter bindings and writer output, and that syntax errors surface as InterpreterException.
 */
package com.drarara.commons.util.groovy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import groovy.lang.Binding;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class GroovyServicesTest {

    @Test
    void evaluatorCachesPerOption() {
        AtomicInteger counter = new AtomicInteger();
        Map<String, Object> bindings = Map.of("counter", counter);
        GroovyEvaluatorService hard = new GroovyEvaluatorService(null, null, GroovyEvaluatorService.Options.HARD_CACHING);
        assertEquals(1, hard.evaluateScript("counter.incrementAndGet()", bindings));
        // The repeat returns the cached 1 without incrementing; the template's first run raises
        // the counter to 2, and that result is cached in turn.
        assertEquals(1, hard.evaluateScript("counter.incrementAndGet()", bindings));
        assertEquals("n=2", hard.evaluateString("n=${counter.incrementAndGet()}", bindings));
        assertEquals("n=2", hard.evaluateString("n=${counter.incrementAndGet()}", bindings));

        for (GroovyEvaluatorService.Options options : new GroovyEvaluatorService.Options[] {
                GroovyEvaluatorService.Options.NO_CACHING, GroovyEvaluatorService.Options.WEAK_CACHING,
                GroovyEvaluatorService.Options.HARD_CACHING_AND_EVALUATIONS_NOT_CACHED}) {
            GroovyEvaluatorService service = new GroovyEvaluatorService(getClass().getClassLoader(), null, options);
            // The counter is reset for each service: the script makes it 1, so the template's own
            // run yields 2.
            counter.set(0);
            service.evaluateScript("counter.incrementAndGet()", bindings);
            assertEquals("2", service.evaluateString("${counter.incrementAndGet()}", bindings));
        }
    }

    @Test
    void scriptServiceAndInterpreters() {
        GroovyScriptService scripts = new GroovyScriptService(true);
        Binding binding = new Binding();
        binding.setVariable("x", 20);
        assertEquals(42, scripts.evaluate("x * 2 + 2", binding));
        assertEquals(7, new GroovyScriptService(false).evaluate("3 + 4", new Binding()));

        ThreadSafeInterpreter threadSafe = new ThreadSafeInterpreter();
        assertEquals("Hi Ann", threadSafe.interpret("Hi ${name}", Map.of("name", "Ann")));
        assertEquals("Hi Bob", threadSafe.interpret("Hi ${name}", Map.of("name", "Bob")));
        // Two calls on the same template count 2 hits, and the 0.5 ratio means one of the two
        // lookups missed the cache.
        assertEquals(2, threadSafe.getHit());
        assertEquals(0.5, threadSafe.getMissedCacheRatio());

        Interpreter interpreter = new Interpreter();
        interpreter.bind("items", java.util.List.of("a", "b"));
        assertEquals("a,b", interpreter.interpret("${items.join(',')}"));
        StringWriter out = new StringWriter();
        // The reader form writes into the given writer; the <% %> scriptlet loops over the bound
        // items.
        interpreter.interpret(new StringReader("<% items.each { %>[${it}]<% } %>"), out);
        assertEquals("[a][b]", out.toString());

        assertThrows(InterpreterException.class, () -> interpreter.interpret("${ 1 + }"));
        assertThrows(InterpreterException.class, () -> threadSafe.interpret("<% if ( %>", Map.of()));
    }
}
