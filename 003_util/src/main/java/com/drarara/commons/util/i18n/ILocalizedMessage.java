package com.drarara.commons.util.i18n;

import java.util.Locale;

/**
 * Interface defining methods to retrieve a localized string.
 * Used to handle parameterized and localized {@link Exception} messages. 
 */
public interface ILocalizedMessage {

	/**
	 * Get the message id associated with this message.
	 * @return the message id associated with this message.
	 */
	public String getMessageId();
	
	/**
	 * Get the message corresponding to the default VM {@link Locale}.
	 * @return the message corresponding the default VM {@link Locale}.
	 * @see Locale#getDefault()
	 */
	public String getMessage();
	
	/**
	 * Get a localized message corresponding to the {@link Locale}.
	 * @param pLocale the {@link Locale} to use for the message translation. Must be not <code>null</code>.
	 * @return the message corresponding to the {@link Locale}.
	 */
	public String getMessage(Locale pLocale);
}
