package com.drarara.commons.util.jndi;

import java.util.Locale;

import javax.naming.Context;
import javax.naming.NamingException;

/**
 * This class provides utility methods to perform JNDI lookups.
 */
public class LookupUtil {
	
	/**
	 * Performs a JNDI lookup on the context. Names with a URL scheme other than java: (RMI, LDAP
	 * or any other naming service) are rejected.
	 * @param context the JNDI context
	 * @param lookupKey the lookup key
	 * @return the looked up object
	 * @throws NamingException 
	 */
	public static Object lookup(final Context context, final String lookupKey) throws NamingException {
		final String key = lookupKey.trim().toLowerCase(Locale.ROOT);
		// JNDI takes the text before a ':' that comes before any '/' as a URL scheme, and hands the
		// name to that scheme's context.
		final int colon = key.indexOf(':');
		final int slash = key.indexOf('/');
		if (colon > 0 && (slash == -1 || colon < slash) && !key.startsWith("java:")) {
			throw new IllegalArgumentException(lookupKey);
		}
		return context.lookup(lookupKey);
	}

}
