/*
 * Compiles Groovy GString template text into Template objects, caches them by the exact template
 * string, and renders them against a binding map. interpret gets the compiled template through the
 * synchronized getTemplate, then renders it while holding that template's own monitor. One
 * instance's cache and counters are shared by all its callers. The constructor picks the class
 * loader and whether cache entries can be dropped.
 */
package com.drarara.commons.util.groovy;

import com.drarara.commons.util.lang.EllipsisUtil;

import groovy.lang.GroovyClassLoader;
import groovy.lang.GroovyRuntimeException;
import groovy.text.GStringTemplateEngine;
import groovy.text.Template;
import groovy.text.TemplateEngine;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.codehaus.groovy.control.CompilerConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//CHECKSTYLE:OFF
public class ThreadSafeInterpreter {

	static {
		GroovyConfigurer.configureGroovyGlobalConfig();
	}

	private TemplateEngine mEngine = null;

	private Map<String, Template> mCompiledTemplates;

	private int mCacheHit;

	private int mMissedCache;

	private ClassLoader mClassLoader = null;

	private Logger mLogger = LoggerFactory.getLogger(ThreadSafeInterpreter.class);

	public ThreadSafeInterpreter() {
		this(null, true, null);
	}

	public ThreadSafeInterpreter(ClassLoader pClassLoader, boolean pUseHardCache,
			CompilerConfiguration compilerConfiguration) {
		// With a compiler configuration, the given loader (or, when none is given, the engine
		// class's loader) is wrapped in a new GroovyClassLoader that carries the configuration;
		// without one, the loader is used as is and may be null.
		if (compilerConfiguration != null) {
			if (pClassLoader != null) {
				mClassLoader = new groovy.lang.GroovyClassLoader(pClassLoader, compilerConfiguration);
			} else {
				mClassLoader = new groovy.lang.GroovyClassLoader(GStringTemplateEngine.class.getClassLoader(),
						compilerConfiguration);
			}
		} else {
			mClassLoader = pClassLoader;
		}
		if (pUseHardCache) {
			mCompiledTemplates = new HashMap<String, Template>();
		} else {
			// A WeakHashMap holds its keys weakly, so an entry can vanish once no other reference
			// to its template string remains, which forces a recompile.
			mCompiledTemplates = new WeakHashMap<String, Template>();
		}

		if (mClassLoader == null) {
			mEngine = new GStringTemplateEngine(new GroovyClassLoader());
		} else {
			mEngine = new GStringTemplateEngine(mClassLoader);
		}
	}

	public double getMissedCacheRatio() {
		// mCacheHit counts every lookup, misses included, so this is misses over lookups: 3
		// lookups with 1 miss give 0.333; before any lookup it is 0.0/0, which is NaN.
		return mMissedCache * 1.0 / mCacheHit;
	}

	public int getHit() {
		return mCacheHit;
	}

	private TemplateEngine getEngine() {
		return mEngine;
	}

	/***********************
	 * The main interpretation method
	 */
	public String interpret(String pTemplateString, Map<String, ? extends Object> pBinding) {
		Template template = getTemplate(pTemplateString);
		// Synch should be done on the template, to avoid concurrency issues:
		synchronized (template) {
			try {
				return template.make(pBinding).toString();
			} catch (RuntimeException ex) {
				mLogger.error(new StringBuilder("Error while interpreting \"")
						.append(EllipsisUtil.ellipsisEnd(pTemplateString, 100)).append("\":").toString(), ex);
				throw ex;
			}
		}
	}

	private synchronized Template getTemplate(String pTemplateString) {
		// Counts each lookup, hit or miss, so the trace ratio 100 * (lookups - misses) / lookups
		// is the hit percentage.
		mCacheHit++;
		Template template = mCompiledTemplates.get(pTemplateString);
		if (template == null) {
			mMissedCache++;
			try {
				template = getEngine().createTemplate(pTemplateString);
				// Only a template that compiles is cached, so a failing string is compiled again,
				// and counted as a miss, on every call.
				mCompiledTemplates.put(pTemplateString, template);
			} catch (ClassNotFoundException e) {
				throw new InterpreterException(e);
			} catch (IOException e) {
				throw new InterpreterException(e);
			} catch (GroovyRuntimeException e) {
				// The engine reports a template that fails to compile as a GroovyRuntimeException.
				throw new InterpreterException(e);
			}
			if (mLogger.isTraceEnabled()) {
				mLogger.trace("Cache missed!!! Hit: {}, Missed: {}, Ratio: {} %", mCacheHit, mMissedCache, 100.0
						* (mCacheHit - mMissedCache) / mCacheHit);
			}
		} else {
			if (mLogger.isTraceEnabled() && mCacheHit % 20 == 0) {
				mLogger.trace("Cache Hit % 20 times!!! Hit: {}, Missed: {}, Ratio: {} %", mCacheHit, mMissedCache,
						100.0 * (mCacheHit - mMissedCache) / mCacheHit);
			}
		}
		return template;
	}

}
