package com.drarara.commons.util.i18n;

import java.util.Locale;

/**
 * Interface defining methods to retrieve a localized string.
 * Commonly used with {@link LocalizedMessage} to pass localized arguments.
 */
public interface ILocalizedArgument {

	/**
	 * Get a localized message corresponding to the {@link Locale}.
	 * @param pLocale the {@link Locale} to use for the message translation. Must be not <code>null</code>.
	 * @return the message corresponding to the {@link Locale}.
	 */
	public String getArgument(Locale pLocale);
}
