package com.drarara.commons.util.groovy;

import com.drarara.commons.util.lang.SystemProperties;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;
import groovy.lang.Script;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.codehaus.groovy.control.CompilerConfiguration;

/**
 * This Service evaluates a Groovy Text and returns an Object built executed as a script.
 */
public class GroovyScriptService {

	private Map<String, Script> mCompiledScript = null;
	private GroovyShell mGroovyShell;
	private Lock mLock = new ReentrantLock();

	static {
	    GroovyConfigurer.configureGroovyGlobalConfig();
    }
	
	/**
	 * Create a GroovyScriptService
	 * @param pUseHardCache
	 *     When set to true, creates an hard cache. When set to false, a weak cache is used.
	 */
	public GroovyScriptService( boolean pUseHardCache ) {
		this( pUseHardCache, null );
		
	}
	
	/**
	 * Create a GroovyScriptService
	 * @param pUseHardCache
	 *     When set to true, creates an hard cache. When set to false, a weak cache is used.
	 * @param compilerConfiguration
	 *     The compiler configuration, or null to use the base configuration.
	 */
	public GroovyScriptService( boolean pUseHardCache, CompilerConfiguration compilerConfiguration ) {
		if ( pUseHardCache ) {
			mCompiledScript = new HashMap<String, Script>();
		}
		else {
			mCompiledScript = new WeakHashMap<String, Script>();
		}
		ClassLoader baseClassLoader = GroovyShell.class.getClassLoader();
		if ( SystemProperties.booleanProp( "xdm.groovy.useOptimizedClassLoader", true ) ) {
            // If enabled, the GroovyEvaluatorOptimizedClassLoader implements an optimized resolution 
            // of dependent classes for Groovy scripts. It avoids to throw/catch CNFE for classes that were 
            // already seen and rejected.
		    baseClassLoader = new GroovyEvaluatorOptimizedClassLoader( baseClassLoader );
		}
		if ( compilerConfiguration == null ) {
			compilerConfiguration = CompilerConfigurationFactory.createBaseCompilerConfig();
		}
		this.mGroovyShell = new GroovyShell( baseClassLoader, compilerConfiguration );
	}
	
	
	private Script getScript( String pText ) {
		mLock.lock();
		try {
			Script script = mCompiledScript.get( pText );
			if ( script == null ) {
				script = this.mGroovyShell.parse( pText );
				mCompiledScript.put( pText, script );
			}
			return script;
		}
		finally {
			mLock.unlock();
		}
	}
	
	/**
	 * Evaluates a Groovy Script with the given binding
	 * @param pText 
	 *   The script to evaluate.
	 * @param pBinding
	 *   The binding that contains the data.
	 * @return
	 *   That value found in the evaluated script object.
	 */
	public Object evaluate( String pText, Binding pBinding ) {
		final Script script = getScript( pText );
		// This is not about cache, but about synchronized access
		// on a Groovy Script to avoid concurrent access at runtime.
		synchronized ( script ) {
			script.setBinding( pBinding );
			return AccessController.doPrivileged( (PrivilegedAction<Object>)() -> {
                return script.run();
            } );
		}
	}
}
