/*
 * Checks that GroovyEvaluatorService sandboxes both scripts and templates. Bound values stay
 * usable, and each listed call to a denied type or method ends in a SecurityException. The check
 * must still hold in a fresh class loader where another class has loaded the template engine
 * first. An annotation outside the allowed set is refused while @Field works.
 */
package com.drarara.commons.util.groovy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class GroovyEvaluatorServiceSandboxTest {

    private final GroovyEvaluatorService service = new GroovyEvaluatorService();

    @Test
    void templateUsesBoundValues() {
        assertEquals("Hello BOB", service.evaluateString("Hello ${name.toUpperCase()}", Map.of("name", "Bob")));
        // items.sum { it * 2 } gives 2 + 4 = 6 from [1, 2], and padLeft(3, '0') turns "6" into
        // "006".
        assertEquals("006", service.evaluateScript("\"${items.sum { it * 2 }}\".padLeft(3, '0')", Map.of("items", List.of(1, 2))));
    }

    /**
     * Each script reaches a denied type, a denied method name, or a Script method that compiles
     * code, such as evaluate.
     */
    @ParameterizedTest
    @ValueSource(strings = {"System.exit(3)", "'ls'.execute()", "new File('x')", "Class.forName('java.lang.Runtime')",
            "this.class.classLoader", "String.metaClass.foo = { 1 }", "Thread.start { }", "evaluate('1')",
            "java.nio.file.Paths.get('x')", "'ls'.invokeMethod('execute', null)",
            "org.codehaus.groovy.runtime.ProcessGroovyMethods.execute('true')", "new URL('file:///etc/hostname').text"})
    void deniedCallsThrow(String script) {
        assertThrows(SecurityException.class, () -> service.evaluateScript(script, Collections.emptyMap()));
    }

    @Test
    void templateCannotReachSystem() {
        assertThrows(SecurityException.class,
                () -> service.evaluateString("${System.getProperty('user.home')}", Collections.emptyMap()));
    }

    @Test
    void templateSandboxedWhenInterpreterLoadsTheEngineFirst() throws Exception {
        // Groovy reads this property once, when the engine class loads: a fresh loader loads it again.
        System.clearProperty("groovy.GStringTemplateEngine.reuseClassLoader");
        // Prefers the test class path Surefire publishes, falling back to java.class.path, so the
        // fresh loader sees the same classes.
        String[] entries = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"))
                .split(File.pathSeparator);
        URL[] path = new URL[entries.length];
        for (int i = 0; i < entries.length; i++) {
            path[i] = new File(entries[i]).toURI().toURL();
        }
        // With the platform loader as parent, every Groovy and project class is loaded anew rather
        // than shared with this test's loader.
        try (URLClassLoader fresh = new URLClassLoader(path, ClassLoader.getPlatformClassLoader())) {
            Class<?> interpreter = fresh.loadClass(Interpreter.class.getName());
            // Interpreter runs first in the fresh loader, so the engine classes are already loaded
            // when the service is built and used.
            interpreter.getMethod("interpret", String.class).invoke(interpreter.getConstructor().newInstance(), "x");
            Object freshService = fresh.loadClass(GroovyEvaluatorService.class.getName()).getConstructor().newInstance();
            Method evaluate = freshService.getClass().getMethod("evaluateString", String.class, Map.class);
            // Reflection wraps what the method throws, so the SecurityException is expected as the
            // cause.
            InvocationTargetException e = assertThrows(InvocationTargetException.class,
                    () -> evaluate.invoke(freshService, "${System.getProperty('java.home')}", Collections.emptyMap()));
            assertInstanceOf(SecurityException.class, e.getCause());
        }
    }

    @Test
    void annotationOutsideTheListIsRefused() {
        // ASTTest is not an allowed annotation; the test checks the message rather than the
        // exception type.
        Exception e = assertThrows(Exception.class,
                () -> service.evaluateScript("@groovy.transform.ASTTest(value={ assert true })\ndef x = 1\nx", Collections.emptyMap()));
        assertTrue(String.valueOf(e.getMessage()).contains("cannot be used in the sandbox"), e.getMessage());
        assertEquals(2, service.evaluateScript("@groovy.transform.Field int y = 2\ny", Collections.emptyMap()));
    }
}
