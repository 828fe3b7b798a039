/*
 * Implements the locale-less getMessage by delegating to getMessage(Locale) with the JVM default
 * locale.
 */
package com.drarara.commons.util.i18n;

import java.util.Locale;

public abstract class AbstractLocalizedMessage implements ILocalizedMessage {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getMessage() {		
		return getMessage(Locale.getDefault());
	}
	
}
