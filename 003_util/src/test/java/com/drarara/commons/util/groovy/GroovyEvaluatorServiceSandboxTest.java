package com.drarara.commons.util.groovy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
        assertEquals(6, service.evaluateScript("items.sum { it * 2 }", Map.of("items", List.of(1, 2))));
    }

    @ParameterizedTest
    @ValueSource(strings = {"System.exit(3)", "'ls'.execute()", "new File('x')", "Class.forName('java.lang.Runtime')",
            "this.class.classLoader", "String.metaClass.foo = { 1 }", "Thread.start { }", "evaluate('1')",
            "java.nio.file.Paths.get('x')", "'ls'.invokeMethod('execute', null)"})
    void deniedCallsThrow(String script) {
        assertThrows(SecurityException.class, () -> service.evaluateScript(script, Collections.emptyMap()));
    }

    @Test
    void templateCannotReachSystem() {
        assertThrows(SecurityException.class,
                () -> service.evaluateString("${System.getProperty('user.home')}", Collections.emptyMap()));
    }

    @Test
    void annotationOutsideTheListIsRefused() {
        Exception e = assertThrows(Exception.class,
                () -> service.evaluateScript("@groovy.transform.ASTTest(value={ assert true })\ndef x = 1\nx", Collections.emptyMap()));
        assertTrue(String.valueOf(e.getMessage()).contains("cannot be used in the sandbox"), e.getMessage());
        assertEquals(2, service.evaluateScript("@groovy.transform.Field int y = 2\ny", Collections.emptyMap()));
    }
}
