package com.drarara.commons.util.groovy;

import com.google.auto.value.AutoValue;
import com.google.common.base.Preconditions;
import com.drarara.commons.util.annotations.ParametersAndReturnValuesAreNonnullByDefault;
import com.drarara.commons.util.lang.EllipsisUtil;
import com.drarara.commons.util.lang.SystemProperties;

import groovy.lang.Binding;
import groovy.lang.GroovyClassLoader;
import groovy.lang.GroovyShell;
import groovy.lang.Script;
import groovy.text.GStringTemplateEngine;
import groovy.text.Template;
import groovy.text.TemplateEngine;

import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import org.codehaus.groovy.control.CompilerConfiguration;
import org.kohsuke.groovy.sandbox.GroovyInterceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manage Groovy template or script evaluations.
 * <p>
 * Options granularity:
 * <ul>
 * <li>template cache,</li>
 * <li>template evaluations,</li>
 * <li>script cache,</li>
 * <li>script evaluations.</li>
 * </ul>
 * Cache strategies:
 * <ul>
 * <li>NONE: the cache/evaluation does not occur at all,</li>
 * <li>HARD: the cache/evaluation will strongly stored in memory,</li>
 * <li>WEAK: the cache/evaluation will be weakly stored, might be discarded as soon as the GC desires.</li>
 * </ul>
 */
@ParametersAndReturnValuesAreNonnullByDefault
public class GroovyEvaluatorService {

    static {
        GroovyConfigurer.configureGroovyGlobalConfig();
    }

    private static final Logger logger = LoggerFactory.getLogger(GroovyEvaluatorService.class);

    private final TemplateEngine templateEngine;
    private final GroovyShell groovyShell;
    private final GroovyInterceptor groovyInterceptor;
    private final Map<String,Template> templateCache;
    private final Map<InputWithBindings,String> templateEvaluationCache;
    private final Map<String,Script> scriptCache;
    private final Map<InputWithBindings,Object> scriptEvaluationCache;
    private final CacheUsage templateCacheUsage = new CacheUsage();
    private final CacheUsage templateEvaluationCacheUsage = new CacheUsage();
    private final CacheUsage scriptCacheUsage = new CacheUsage();
    private final CacheUsage scriptEvaluationCacheUsage = new CacheUsage();

    /**
     * Hard caching of templates and scripts, evaluations are not cached.
     */
    public GroovyEvaluatorService() {
        this( null, null, Options.HARD_CACHING_AND_EVALUATIONS_NOT_CACHED );
    }

    /**
     * @param classLoader   (optional) defines the "class loader" context to eval scripts/templates with.
     * @param compilerConfiguration (optional) defines the compiler base configuration.
     * @param options       defines options.
     */
    public GroovyEvaluatorService( final @Nullable ClassLoader classLoader,
                                   @Nullable CompilerConfiguration compilerConfiguration,
                                   final Options options ) {
        ClassLoader baseClassLoader = (classLoader != null) ? classLoader : GroovyShell.class.getClassLoader();
        if ( SystemProperties.booleanProp( "xdm.groovy.useOptimizedClassLoader", true ) ) {
            // If enabled, the GroovyEvaluatorOptimizedClassLoader implements an optimized resolution
            // of dependent classes for Groovy scripts. It avoids to throw/catch CNFE for classes that were
            // already seen and rejected.
            baseClassLoader = new GroovyEvaluatorOptimizedClassLoader( baseClassLoader );
        }
        if ( compilerConfiguration == null ) {
            compilerConfiguration = CompilerConfigurationFactory.createBaseCompilerConfig();
        }

        final GroovyClassLoader groovyClassLoader =  new GroovyClassLoader( baseClassLoader, compilerConfiguration );
        this.templateEngine = new GStringTemplateEngine( groovyClassLoader );
        this.groovyShell = new GroovyShell( groovyClassLoader, compilerConfiguration );
        this.groovyInterceptor = new SecuredInterceptor( groovyClassLoader );
        this.templateCache = createCache( options.templateCacheStrategy() );
        this.templateEvaluationCache = createCache( options.templateEvaluationCacheStrategy() );
        this.scriptCache = createCache( options.scriptCacheStrategy() );
        this.scriptEvaluationCache = createCache( options.scriptEvaluationCacheStrategy() );
    }

    /**
     * Evaluate a Groovy template, returning the evaluated string.
     *
     * @param templateString the template to evaluate.
     * @param bindings       the bindings to use for the evaluation.
     * @return the evaluated string.
     */
    public String evaluateString(final String templateString, final Map<String,Object> bindings ) {
        try {
            Preconditions.checkNotNull( templateString );
            Preconditions.checkNotNull( bindings );

            // Make sure that the sandbox is in place each call, and unregister it on return.
            groovyInterceptor.register();

            final InputWithBindings inputWithBindings = InputWithBindings.create( templateString, bindings );

            String result = templateEvaluationCache.get( inputWithBindings );

            if ( result != null ) {
                templateEvaluationCacheUsage.hit();
                return result;
            }
            templateEvaluationCacheUsage.missed();

            final Template template = template( templateString );

            // Synchronized on the template object, so that a template can only be evaluated at a time.
            synchronized ( template ) {
                try {
                    result = AccessController.doPrivileged( (PrivilegedAction<String>) () -> template.make( bindings ).toString() );
                    templateEvaluationCache.put( inputWithBindings, result );
                    return result;
                }
                catch ( RuntimeException e ) {
                    logger.error( "Error while interpreting \"{}\":", EllipsisUtil.ellipsisEnd( templateString, 100 ), e );

                    // Propagate the exception up.
                    throw e;
                }
            }
        }
        finally {
            // In any case: unregister the interceptor.
            groovyInterceptor.unregister();
        }
    }

    /**
     * Evaluate a Groovy script, returning its evaluation.
     *
     * @param scriptString the script to evaluate.
     * @param bindings     the bindings to use for the evaluation.
     * @return the evaluation object.
     */
    public Object evaluateScript(final String scriptString, final Map<String,Object> bindings ) {
        try {
            // Make sure that the sandbox is in place each call, and unregister it on return.
            groovyInterceptor.register();

            final InputWithBindings inputWithBindings = InputWithBindings.create( scriptString, bindings );

            Object result = scriptEvaluationCache.get( inputWithBindings );

            if ( result != null ) {
                scriptEvaluationCacheUsage.hit();
                return result;
            }
            scriptEvaluationCacheUsage.missed();

            final Script script = script( scriptString );

            // Only one call on each script object at one time.
            synchronized ( script ) {
                script.setBinding( new Binding( new HashMap<>( bindings ) ) );
                result = AccessController.doPrivileged( (PrivilegedAction<Object>) script::run );
                scriptEvaluationCache.put( inputWithBindings, result );
                return result;
            }
        }
        finally {
            // In any case: unregister the interceptor.
            groovyInterceptor.unregister();
        }
    }

    /**
     * Log usage on DEBUG level.
     */
    public void logUsage() {
        logger.debug( "    GroovyEvaluatorService status:\n" +
                        "     - templates:            {}\n" +
                        "     - template evaluations: {}\n" +
                        "     - script:               {}\n" +
                        "     - script evaluations:   {}\n",
                templateCacheUsage, templateEvaluationCacheUsage, scriptCacheUsage, scriptEvaluationCacheUsage );
    }

    // -----------------------------------------------------------------------------------------------------------------

    /**
     * Options describing various cache strategies.
     */
    @AutoValue
    public static abstract class Options {

        public enum CacheStrategy {
            NONE, HARD, WEAK;
        }

        /**
         * Template cache is HARD, as well as template evaluations.
         * Script cache is HARD, as well as script evaluations.
         */
        public static final Options HARD_CACHING = Options.builder()
                .templateCacheStrategy( CacheStrategy.HARD )
                .templateEvaluationCacheStrategy( CacheStrategy.HARD )
                .scriptCacheStrategy( CacheStrategy.HARD )
                .scriptEvaluationCacheStrategy( CacheStrategy.HARD )
                .build();

        /**
         * Template cache is HARD, template evaluations are NONE.
         * Script cache is HARD, script evaluations are NONE.
         */
        public static final Options HARD_CACHING_AND_EVALUATIONS_NOT_CACHED = Options.builder()
                .templateCacheStrategy( CacheStrategy.HARD )
                .templateEvaluationCacheStrategy( CacheStrategy.NONE )
                .scriptCacheStrategy( CacheStrategy.HARD )
                .scriptEvaluationCacheStrategy( CacheStrategy.NONE )
                .build();

        /**
         * Template cache is WEAK, as well as template evaluations.
         * Script cache is WEAK, as well as script evaluations.
         */
        public static final Options WEAK_CACHING = Options.builder()
                .templateCacheStrategy( CacheStrategy.WEAK )
                .templateEvaluationCacheStrategy( CacheStrategy.WEAK )
                .scriptCacheStrategy( CacheStrategy.WEAK )
                .scriptEvaluationCacheStrategy( CacheStrategy.WEAK )
                .build();

        /**
         * Template cache is NONE, as well as template evaluations.
         * Script cache is NONE, as well as script evaluations.
         */
        public static final Options NO_CACHING = Options.builder()
                .templateCacheStrategy( CacheStrategy.NONE )
                .templateEvaluationCacheStrategy( CacheStrategy.NONE )
                .scriptCacheStrategy( CacheStrategy.NONE )
                .scriptEvaluationCacheStrategy( CacheStrategy.NONE )
                .build();

        public abstract CacheStrategy templateCacheStrategy();

        public abstract CacheStrategy templateEvaluationCacheStrategy();

        public abstract CacheStrategy scriptCacheStrategy();

        public abstract CacheStrategy scriptEvaluationCacheStrategy();

        public static Builder builder() {
            return new AutoValue_GroovyEvaluatorService_Options.Builder();
        }

        @AutoValue.Builder
        public static abstract class Builder {
            public abstract Builder templateCacheStrategy( CacheStrategy strategy );

            public abstract Builder templateEvaluationCacheStrategy( CacheStrategy strategy );

            public abstract Builder scriptCacheStrategy( CacheStrategy strategy );

            public abstract Builder scriptEvaluationCacheStrategy( CacheStrategy strategy );

            public abstract Options build();
        }
    }

    @AutoValue
    static abstract class InputWithBindings {
        abstract String input();

        abstract Map<String,Object> bindings();

        public static InputWithBindings create( final String input, final Map<String,Object> bindings ) {
            return new AutoValue_GroovyEvaluatorService_InputWithBindings( input, bindings );
        }
    }

    /**
     * Instantiate a map that does nothing.
     */
    private static class FakeMap<K,V> extends AbstractMap<K,V> {

        @Override
        public Set<Entry<K,V>> entrySet() {
            return Collections.emptySet();
        }

        @Override
        public V put( K key, V value ) {
            return value;
        }
    }

    private <K,V> Map<K,V> createCache( final Options.CacheStrategy cacheStrategy ) {
        // Concurrent evaluations share the caches, so the stored ones are synchronized maps.
        switch ( cacheStrategy ) {
            case NONE:
                return new FakeMap<>();
            case HARD:
                return Collections.synchronizedMap( new HashMap<>() );
            case WEAK:
                return Collections.synchronizedMap( new WeakHashMap<>() );
            default:
                throw new UnsupportedOperationException( cacheStrategy + ": unsupported strategy" );
        }
    }

    private Template template( final String templateString ) {
        final Template template;
        synchronized ( templateCache ) {
            template = AccessController.doPrivileged( (PrivilegedAction<Template>) () -> {
                Template t = templateCache.get( templateString );
                if ( t != null ) {
                    templateCacheUsage.hit();
                } else {
                    try {
                        templateCacheUsage.missed();
                        t = templateEngine.createTemplate( templateString );
                        templateCache.put( templateString, t );
                    }
                    catch ( final IOException | ClassNotFoundException e ) {
                        throw new RuntimeException( e );
                    }
                }
                return t;
            } );
        }
        return template;
    }

    private Script script( final String scriptString ) {
        final Script script;
        synchronized ( scriptCache ) {
            script = AccessController.doPrivileged( (PrivilegedAction<Script>) () -> {
                Script s = scriptCache.get( scriptString );
                if ( s != null ) {
                    scriptCacheUsage.hit();
                } else {
                    scriptCacheUsage.missed();
                    s = groovyShell.parse( scriptString );
                    scriptCache.put( scriptString, s );
                }
                return s;
            } );
        }
        return script;
    }

    private static class CacheUsage {
        private int hits;
        private int missed;

        synchronized void hit() {
            hits++;
        }

        synchronized void missed() {
            missed++;
        }

        @Override
        public synchronized String toString() {
            return "hits: " + hits + ", missed: " + missed;
        }
    }
}
