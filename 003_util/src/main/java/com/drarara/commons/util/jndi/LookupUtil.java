package com.drarara.commons.util.jndi;

import java.util.Locale;

import javax.naming.Context;
import javax.naming.NamingException;

/**
 * This class provides utility methods to perform JNDI lookups.
 */
public class LookupUtil {
	
	/**
	 * Performs a JNDI lookup on the context. RMI and LDAP URLs are rejected.
	 * @param context the JNDI context
	 * @param lookupKey the lookup key
	 * @return the looked up object
	 * @throws NamingException 
	 */
	public static Object lookup(final Context context, final String lookupKey) throws NamingException {
		final String key = lookupKey.trim().toLowerCase(Locale.ROOT);
		if (key.startsWith("rmi://") || key.startsWith("ldap://")) {
			throw new IllegalArgumentException(lookupKey);
		}
		return context.lookup(lookupKey);
	}

}
