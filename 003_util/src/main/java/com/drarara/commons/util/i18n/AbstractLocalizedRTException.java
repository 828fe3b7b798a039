/*
 * A runtime exception that carries an ILocalizedMessage. The superclass message is rendered once,
 * in the default locale, at construction, and the plain text is used when the localized message is
 * null. getMessage(Locale) renders it again for any other locale.
 */
package com.drarara.commons.util.i18n;

import java.util.Locale;

public abstract class AbstractLocalizedRTException extends RuntimeException implements ILocalizedException {

	private ILocalizedMessage mMessage;
	
	public AbstractLocalizedRTException(ILocalizedMessage pMessage, String pNotLocalizedMessage, Throwable pCause) {
		// The text is resolved before the field is set, because the super call must come first, so
		// it stays fixed in the default locale.
		super(MsgUtil.getMessage(pMessage, Locale.getDefault(), pNotLocalizedMessage), pCause);
		mMessage = pMessage;
	}
	
	public AbstractLocalizedRTException(ILocalizedMessage pMessage, Throwable pCause) {
		this(pMessage, null, pCause);
	}
	
	public AbstractLocalizedRTException(ILocalizedMessage pMessage) {
		this(pMessage, (Throwable) null);
	}
	
	public AbstractLocalizedRTException(Throwable pCause) {
		this((ILocalizedMessage) null, pCause);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getMessage(Locale pLocale) {
		// When no ILocalizedMessage was given, this falls back to the text fixed at construction.
		return MsgUtil.getMessage(mMessage, pLocale, getMessage());
	}
	
	/**
	 * Get the internal {@link ILocalizedMessage} of this exception.
	 * @return the internal {@link ILocalizedMessage} of this exception.
	 */
	public ILocalizedMessage getInternalMessage() {
		return mMessage;
	}
}
