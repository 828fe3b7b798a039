package com.drarara.commons.util.i18n;

import java.util.Locale;

/**
 * This util class provide methods to get a localized string from an {@link ILocalizedMessage} according to an (optional) {@link Locale}.
 */
public class MsgUtil {

	/**
	 * Get a message from the message if it is not null in the default {@link Locale} or the provided input <code>notLocalizedMessage</code> message.
	 * @param message the message to localize
	 * @param notLocalizedMessage the message to use if the input message is <code>null</code>. Could be <code>null</code>.
	 * @return the localized message, or the non localized message if the message is null. Could be <code>null</code> if the input message and the
	 * non localized are <code>null</code>.
	 */
	public static String getMessage(ILocalizedMessage message, String notLocalizedMessage) {		
		// A null message yields notLocalizedMessage unchanged, possibly null. A non-null message
		// is always used, even when it resolves to an empty string.
		return message == null ? notLocalizedMessage : message.getMessage();
	}
	
	/**
	 * Get a message from the message if it is not null in the provided {@link Locale} or the provided input <code>notLocalizedMessage</code> message.
	 * @param message the message to localize
	 * @param pLocale the {@link Locale} to use.
	 * @param notLocalizedMessage the message to use if the input message is <code>null</code>. Could be <code>null</code>.
	 * @return the localized message, or the non localized message if the message is null. Could be <code>null</code> if the input message and the
	 * non localized are <code>null</code>.
	 */
	public static String getMessage(ILocalizedMessage message, Locale pLocale, String notLocalizedMessage) {		
		// Same rule with an explicit locale; AbstractLocalizedRTException relies on it to fall
		// back to its construction-time text.
		return message == null ? notLocalizedMessage : message.getMessage(pLocale);
	}
	
}
