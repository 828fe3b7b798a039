package com.drarara.commons.util.io;

/**
 * @see ResourceLoader
 */
public interface StringResourceLoader {
		/**
		 * Return the resource as a string, or {@code null} if the resource could not be found.
		 *
		 * @param resourceName The name of the resource to retrieve.
		 */
		String getResourceAsString(String resourceName) ;
}
