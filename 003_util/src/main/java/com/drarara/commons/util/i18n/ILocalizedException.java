package com.drarara.commons.util.i18n;

import java.util.Locale;

/**
 * Exceptions implementing this are rendered per locale; ExceptionUtil prefers it over
 * getMessage().
 */
public interface ILocalizedException {

	/**
	 * Get the message associated with this exception. For a same {@link ILocalizedException} the result must be the same according to the {@link Locale} in input. 
	 * @param pLocale the {@link Locale} to translate the message. Must be not <code>null</code>.
	 * @return the message localized according to the {@link Locale} in input.
	 */
	public String getMessage(Locale pLocale);
}
