package com.drarara.commons.util.groovy;

import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import groovy.lang.Script;

/**
 * Says what sandboxed Groovy code may use: the annotations it may declare, and the classes,
 * methods and properties it may not reach. Objects that callers bind stay usable.
 */
public class SecuredResolver {

    /**
     * Annotations a script may declare, as written in the script (simple or qualified name).
     */
    private static final Set<String> ALLOWED_ANNOTATIONS = ImmutableSet.of(
            "Override", "java.lang.Override",
            "Deprecated", "java.lang.Deprecated",
            "Field", "groovy.transform.Field",
            "CompileStatic", "groovy.transform.CompileStatic",
            "TypeChecked", "groovy.transform.TypeChecked",
            "Generated", "groovy.transform.Generated");

    /**
     * Types that sandboxed code may neither create, call, nor read or write properties of,
     * subtypes included. Among them are Groovy's helpers that start processes, reach files or
     * invoke by name, and the engines that compile code outside the sandbox.
     */
    private static final List<String> DENIED_TYPES = List.of(
            "java.lang.System", "java.lang.Runtime", "java.lang.ProcessBuilder", "java.lang.Process",
            "java.lang.Thread", "java.lang.ThreadGroup", "java.lang.ClassLoader",
            "java.lang.reflect.AccessibleObject", "java.lang.reflect.Proxy",
            "java.lang.invoke.MethodHandle", "java.lang.invoke.MethodHandles",
            "java.io.File", "java.io.FileInputStream", "java.io.FileOutputStream", "java.io.FileReader",
            "java.io.FileWriter", "java.io.RandomAccessFile",
            "java.nio.file.Files", "java.nio.file.Path", "java.nio.file.Paths", "java.nio.file.FileSystem",
            "java.nio.file.FileSystems",
            "java.net.URL", "java.net.URLConnection", "java.net.Socket", "java.net.ServerSocket",
            "groovy.lang.GroovyShell", "groovy.util.Eval", "groovy.util.GroovyScriptEngine", "groovy.text.TemplateEngine",
            "groovy.lang.MetaClass", "org.codehaus.groovy.runtime.MethodClosure",
            "org.codehaus.groovy.runtime.ProcessGroovyMethods", "org.codehaus.groovy.runtime.ResourceGroovyMethods",
            "org.codehaus.groovy.runtime.InvokerHelper", "org.codehaus.groovy.runtime.ScriptBytecodeAdapter");

    /**
     * Methods denied on any receiver: they change a metaClass or invoke by name.
     */
    private static final Set<String> DENIED_METHODS = ImmutableSet.of("getMetaClass", "setMetaClass", "invokeMethod");

    /**
     * Methods of {@link Class} that load classes, create instances or reach reflection.
     */
    private static final Set<String> DENIED_CLASS_METHODS = ImmutableSet.of(
            "forName", "newInstance", "getClassLoader", "getMethod", "getMethods", "getDeclaredMethod",
            "getDeclaredMethods", "getConstructor", "getConstructors", "getDeclaredConstructor",
            "getDeclaredConstructors", "getField", "getFields", "getDeclaredField", "getDeclaredFields");

    private static final SecuredResolver DEFAULT = new SecuredResolver(SecuredResolver.class.getClassLoader());

    private final List<Class<?>> deniedTypes = new ArrayList<>();

    private SecuredResolver(final ClassLoader classLoader) {
        for (final String name : DENIED_TYPES) {
            try {
                deniedTypes.add(Class.forName(name, false, classLoader));
            }
            catch (final ClassNotFoundException e) {
                // Not visible to that class loader: the scripts cannot reach it either.
            }
        }
    }

    /**
     * @param classLoader (optional) the class loader the scripts are loaded with; the denied types are
     *                    resolved through it.
     */
    public static SecuredResolver getInstance(@Nullable final ClassLoader classLoader) {
        return classLoader == null ? DEFAULT : new SecuredResolver(classLoader);
    }

    public boolean isAnnotationAllowed(final String annotationName) {
        return ALLOWED_ANNOTATIONS.contains(annotationName);
    }

    public boolean isClassAllowed(@Nullable final Class<?> type) {
        if (type == null) {
            return true;
        }
        for (final Class<?> denied : deniedTypes) {
            if (denied.isAssignableFrom(type)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A call of a static method of {@code type}, or of a method of the {@link Class} object itself.
     */
    public boolean isStaticCallAllowed(final Class<?> type, final String method) {
        return isClassAllowed(type) && !DENIED_METHODS.contains(method) && !DENIED_CLASS_METHODS.contains(method);
    }

    public boolean isMethodCallAllowed(@Nullable final Object receiver, final String method, final Object[] args) {
        if (receiver == null) {
            return true;
        }
        if (receiver instanceof Class) {
            return isStaticCallAllowed((Class<?>) receiver, method);
        }
        if (!isClassAllowed(receiver.getClass()) || DENIED_METHODS.contains(method)) {
            return false;
        }
        // Groovy adds execute() to strings, string arrays and lists: it starts a process.
        if ("execute".equals(method)
                && (receiver instanceof CharSequence || receiver instanceof Object[] || receiver instanceof List)) {
            return false;
        }
        // Script.evaluate() and run(File, ...) compile code with a shell outside the sandbox.
        return !(receiver instanceof Script && ("evaluate".equals(method) || "run".equals(method) && args.length > 0));
    }

    public boolean isPropertyAllowed(@Nullable final Object receiver, final String property) {
        if ("metaClass".equals(property)) {
            return false;
        }
        if (receiver instanceof Class && !property.isEmpty()) {
            return isStaticCallAllowed((Class<?>) receiver,
                    "get" + Character.toUpperCase(property.charAt(0)) + property.substring(1));
        }
        return receiver == null || isClassAllowed(receiver.getClass());
    }
}
