package com.drarara.commons.util.i18n;

import java.util.Locale;

/**
 * Returns an empty string for every locale, so callers always get a non-null message without a
 * bundle lookup.
 */
public final class EmptyMessage extends AbstractLocalizedMessage {

	/**
	 * Singleton constant for the empty message.
	 */
	public static final EmptyMessage INSTANCE = new EmptyMessage();

	/**
	 * Private constructor, use {@link #INSTANCE}.
	 */
	private EmptyMessage() {}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getMessageId() {		
		return "EMPTY_MESSAGE";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getMessage(Locale pLocale) {
		return "";
	}

}
