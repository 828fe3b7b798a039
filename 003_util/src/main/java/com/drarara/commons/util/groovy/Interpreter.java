package com.drarara.commons.util.groovy;

import groovy.lang.GroovyRuntimeException;
import groovy.lang.Writable;
import groovy.text.GStringTemplateEngine;
import groovy.text.Template;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * This interpreter uses the {@link GStringTemplateEngine} to build Text from a
 * text entry, using the current bindings.
 */
public class Interpreter {

	static {
		GroovyConfigurer.configureGroovyGlobalConfig();
	}

	private GStringTemplateEngine mEngine = null;

	private Map<String, Object> mBindings = new HashMap<String, Object>();
	private Map<String, Template> mCompiledTemplates;
	private int mInterpretationCount;
	private int mMissedCache;

	private ClassLoader mClassLoader = null;

	/**
	 * Create an Interpreter
	 */
	public Interpreter() {
		this( false );
	}

	/**
	 * Create an Interpreter
	 * @param pUseHardCache
	 *     When set to true, creates an hard cache. When set to false, a weak cache is used.
	 */
	private Interpreter(boolean pUseHardCache) {
		this(null, pUseHardCache);
	}

	/**
	 * Create an Interpreter
	 * @param pClassLoader
	 *      The ClassLoader to find class dependencies at runtime
	 * @param pUseHardCache
	 *     When set to true, creates an hard cache. When set to false, a weak cache is used.
	 */
	private Interpreter(ClassLoader pClassLoader, boolean pUseHardCache) {
		if ( pUseHardCache ) {
			mCompiledTemplates = new HashMap<String, Template>();
		}
		else {
			mCompiledTemplates = new WeakHashMap<String, Template>();		
		}
		mClassLoader = pClassLoader;
	}

	/**
	 * Get the ration of the fetch miss in the cache
	 * @return
	 *   missed_cache / total_hits
	 */
	public double getMissedCacheRatio() {
		return mMissedCache * 1.0 / mInterpretationCount;
	}

	/**
	 * @return
	 * 		The current number of interpretations
	 */
	public int getHit() {
		return mInterpretationCount;
	}

	/**
	 * 
	 * @return
	 * 	    The bindings map
	 */
	public Map<String, Object> getBindings() {
		return mBindings;
	}

	/**
	 * Add a Binding to the current map
	 * @param pName
	 *             The key changed in the bindings
	 * @param pObject
	 *             The value to store in bindings
	 */
	public void bind(String pName, Object pObject) {
		mBindings.put(pName, pObject);
	}

	/**
	 * Return the GStringTemplateEngine engine to use
	 * @return
	 *           The GStringTemplateEngine engine to use
	 */
	public GStringTemplateEngine getEngine() {
		// Lazily instantiated on first use.
		if (mEngine == null) {
			if (mClassLoader == null) {
				mEngine = new GStringTemplateEngine();
			}
			else {

				mEngine = new GStringTemplateEngine(mClassLoader);
			}
		}
		return mEngine;
	}

	/**
	 * This method interprets a given Groovy script calling the
	 * {@link GStringTemplateEngine} and making the bindings available for this
	 * engine
	 * @param pTemplateString
	 * 				The script to interpret
	 * @return The String built from the script Text with all available bindings
	 */
	@SuppressWarnings("unchecked")
	public String interpret(final String pTemplateString) {
		String retCode = pTemplateString;
		try {
			mInterpretationCount++;
			Template template = mCompiledTemplates.get(pTemplateString);
			if (template == null) {
				mMissedCache++;
				template = getEngine().createTemplate(pTemplateString);
				mCompiledTemplates.put(pTemplateString, template);
			}

			final Template finalTemplate = template;
            final Writable writable =  AccessController.doPrivileged( (PrivilegedAction<Writable>) () -> finalTemplate.make(mBindings));
			retCode = writable.toString();
		} catch (GroovyRuntimeException e) {
			// The template engine reports a template that fails to compile as a GroovyRuntimeException,
			// of which CompilationFailedException is one.
			throw new InterpreterException(e);
		} catch (ClassNotFoundException e) {
			throw new InterpreterException(e);
		} catch (IOException e) {
			throw new InterpreterException(e);
		}
		return retCode;
	}

	/**
	 * This method interprets a given Groovy script calling the
	 * {@link GStringTemplateEngine} and making the bindings available for this
	 * engine.
	 * @param pTemplateReader
	 *      The reader of this script, allows only one reading
	 * @param pOutputWriter
	 *      The result of the evaluation is streamed to this output
	 *      writer.
	 */
	@SuppressWarnings("unchecked")
	public void interpret(final Reader pTemplateReader, final Writer pOutputWriter ) {
		try {
			final Template template = getEngine().createTemplate(pTemplateReader);
			
			final Writable retval =  AccessController.doPrivileged( (PrivilegedAction<Writable>) () -> template.make(mBindings));
			retval.writeTo( pOutputWriter );
		} catch (GroovyRuntimeException e) {
			throw new InterpreterException(e);
		} catch (ClassNotFoundException e) {
			throw new InterpreterException(e);
		} catch (IOException e) {
			throw new InterpreterException(e);
		}
	}
}
