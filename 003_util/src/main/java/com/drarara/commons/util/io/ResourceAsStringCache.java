package com.drarara.commons.util.io;

import java.util.HashMap;
import java.util.Map;

/**
 * A class to load resources as String, and caching their content to spare IO access. 
 * 
 * You should create one instance per resource context, that is you should create one 
 * instance per group of resources that should <em>not</em> be modified during execution. 
 * Indeed, a single instance of this class can only spare access to a given resource once: 
 * further access to the same resource will use the value that was in the resource when first 
 * loaded.  
 *
 */
@Deprecated
public class ResourceAsStringCache {
	private Class<?> mClass; 
	private String mEncoding;
	/**
	 * Plain HashMap with no synchronization; an instance must not be shared between threads
	 * without outside locking.
	 */
	private Map<String, String> mCache;
	
	public ResourceAsStringCache(Class<?> pClass) {
		mClass = pClass; 
		mEncoding = "UTF-8";
		mCache = new HashMap<>();
	}
	
	/**
	 * Clear the currently cached resources.  
	 */
	public void clearCache() {
		mCache.clear();
	}
	
	/**
	 * @see IOUtil#getResourceAsString(Class, String)
	 */
	public String getResourceAsString( String pResourceName ){
		// containsKey, not a null test on get, so a cached null for a missing resource is returned
		// without another lookup.
		if (mCache.containsKey(pResourceName)) {
			return mCache.get(pResourceName);
		}
		String res = IOUtil.getResourceAsString(mClass, pResourceName, mEncoding);
		mCache.put(pResourceName, res);
		return res;
	}

}
