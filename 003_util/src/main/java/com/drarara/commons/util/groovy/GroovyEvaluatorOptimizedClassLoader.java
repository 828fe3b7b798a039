/*
 * Sits in front of a Groovy class loader and answers some lookups without delegating to it. Class
 * names matching a fixed set of patterns, and resource names ending in .class or .groovy, are
 * refused at once. Any class or resource name that the parent fails to find is recorded, so later
 * requests for the same name fail without another search. Both records are concurrent maps, and
 * entries are never removed while the loader lives.
 */
package com.drarara.commons.util.groovy;

import com.google.common.collect.ImmutableSet;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Class Loader that remembers class-not-found exceptions and unknown resources
 * so that repeated lookups are not delegated again.
 */
public class GroovyEvaluatorOptimizedClassLoader extends ClassLoader {
    public static final String DUMMY = "";

    /**
     * Keys are resource names the parent returned nothing for; the value is only a non-null
     * marker, because ConcurrentHashMap does not accept null values.
     */
    private final ConcurrentHashMap<String, String> unknownResourcesCache = new ConcurrentHashMap<>();

    /**
     * Keeps the first ClassNotFoundException for each name, and later requests rethrow that same
     * instance with its original stack trace.
     */
    private final Map<String, ClassNotFoundException> cnfeCache = new ConcurrentHashMap<>();

    GroovyEvaluatorOptimizedClassLoader(ClassLoader groovyClassLoader) {
        super(groovyClassLoader);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        // The pattern check runs before the cache, so skipped names are never added to cnfeCache.
        if (isSkippedLoadClass(name)) {
            throw new ClassNotFoundException(name + " loading is skipped");
        }

        // Entries are never removed, so the get below always finds the exception.
        if (cnfeCache.containsKey(name)) {
            // rethrow the cached exception
            throw cnfeCache.get(name);
        }

        // call the underlying implementation  
        try {
            // ClassLoader.loadClass looks up already loaded classes, then the parent, then
            // findClass.
            return super.loadClass(name, resolve);
        } catch (ClassNotFoundException e) {
            cnfeCache.put(name, e);
            throw e;
        }

    }

    /**
     * Class names whose loading is skipped
     */
    private static final Set<Pattern> skippedClassNameRegexes = ImmutableSet.of(
            Pattern.compile(Pattern.quote("groovy.tmp.templates.GStringTemplateScript") + "\\d+(\\$.*|BeanInfo|Customizer)"),
            Pattern.compile(Pattern.quote("Script") + "\\d+(\\$.*|BeanInfo|Customizer)"),
            Pattern.compile(".*" + Pattern.quote("$JobDefinitionInterpreterBaseScript")),
            Pattern.compile(Pattern.quote("groovy.lang.GroovyObjectSupport") + "\\$.*"),
            Pattern.compile(Pattern.quote("groovy.lang.GroovyObject") + "\\$.*"),
            Pattern.compile(Pattern.quote("groovy.lang.Script") + "\\$.*")
    );

    private boolean isSkippedLoadClass(String name) {
        // matches() has to cover the whole name: "Script12$_run_closure1" and "Script7BeanInfo"
        // are skipped, but "Script12" and "MyScript12Customizer" are not.
        return skippedClassNameRegexes.stream().anyMatch(p -> p.matcher(name).matches());
    }


    @Override
    public Enumeration<URL> getResources(String name) throws IOException {
        if (isSkippedLoadResource(name) || unknownResourcesCache.containsKey(name)) {
            return Collections.enumeration(Collections.emptyList());
        }

        // The parent is asked directly, and an empty result marks the name as unknown for all
        // three resource methods.
        Enumeration<URL> enumeration = getParent().getResources(name);

        if (!enumeration.hasMoreElements()) {
            unknownResourcesCache.put(name, GroovyEvaluatorOptimizedClassLoader.DUMMY);
        }
        return enumeration;
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        if (isSkippedLoadResource(name) || unknownResourcesCache.containsKey(name)) {
            return null;
        }

        // A null from the parent is recorded, so later calls to any resource method return nothing
        // for this name.
        InputStream result = getParent().getResourceAsStream(name);

        if (result == null) {
            unknownResourcesCache.put(name, GroovyEvaluatorOptimizedClassLoader.DUMMY);
        }
        return result;
    }

    @Override
    public URL getResource(String name) {
        if (isSkippedLoadResource(name) || unknownResourcesCache.containsKey(name)) {
            return null;
        }
        // The same caching rule applies here as in getResourceAsStream, and the cache is shared
        // with it.
        URL result = getParent().getResource(name);

        if ( result == null) {
            unknownResourcesCache.put(name, GroovyEvaluatorOptimizedClassLoader.DUMMY);
        }
        return result;
    }

    private boolean isSkippedLoadResource(String name) {
        // Names with these suffixes get null or an empty enumeration, whatever the parent holds.
        return name.endsWith(".class") || name.endsWith(".groovy");
    }


}
