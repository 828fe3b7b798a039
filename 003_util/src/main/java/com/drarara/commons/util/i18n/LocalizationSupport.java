package com.drarara.commons.util.i18n;

import com.google.common.base.Preconditions;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Defined a service that manages core responsibilities of messages
 * localization. Methods to get internationalized strings; that is Strings that
 * come from a ResourceBundle, with variable arguments, for example, a date
 * argument. Some methods also accept variable argument values, for example
 * Object. The arguments are localized according to the specified Locale.
 * 
 * General use of Resource with variable arguments: <code>
 * getMessage("err.some.number", new Object[] {Integer.valueOf(1234)}, Locale.US);
 * </code>
 * 
 * This method will get the String "err.some.number" from the Resource Bundle,
 * then put the given Object argument in the correct Locale, then substitute it
 * in the message using {idx} syntax.
 */
public class LocalizationSupport {
	private Logger mLogger = LoggerFactory.getLogger(LocalizationSupport.class);
	
	/** The name of the Resource bundle to use */
	private String mResourceBundle;

	/**
	 * The ClassLoader that should be used to load the resource bundle.
	 */
	private ClassLoader mClassLoader;

	/**
	 * The Constructor requires the name of the ResourceBundle to use for I18N.
	 * 
	 * @param pResourceBundleName
	 *            the name of the resource bundle, can not be null
	 * @param pClassLoader
	 *            the ClassLoader used to load the resource bundle, can not be
	 *            null
	 */
	public LocalizationSupport(final String pResourceBundleName,
			final ClassLoader pClassLoader) {
		// Both are required because every lookup passes them to ResourceBundle.getBundle.
		Preconditions.checkNotNull(pResourceBundleName, "pResourceBundleName");
		Preconditions.checkNotNull(pClassLoader, "pClassLoader");
		mResourceBundle = pResourceBundleName;
		mClassLoader = pClassLoader;
	}

	/**
	 * @param pMessageID
	 *            the ID to be used for the message
	 * @param pMessageArgs
	 *            an Arrays of Objects to be used for formatting the message,
	 *            can not be null
	 * @param pLocale
	 *            the Locale for which the message will be formatted, can not be
	 *            null
	 * @return the formatted message translated to the given locale, if the
	 *         message does not exist in the resource bundle then the message
	 *         ID is returned.
	 */
	public String getMessage(final String pMessageID,
			final Object[] pMessageArgs, final Locale pLocale) {
		return getMessage(pMessageID, pMessageArgs, pLocale, false, null);
	}

	/**
	 * @param pMessageID
	 *            the ID to be used for the message
	 * @param pMessageArgs
	 *            an Arrays of Objects to be used for formatting the message,
	 *            can not be null
	 * @param pLocale
	 *            the Locale for which the message will be formatted, can not be
	 *            null
	 * @param defaultValue
	 *            the default value if no translation is found.
	 * @return the formatted message translated to the given locale, if the
	 *         message does not exist in the resource bundle then the
	 *         defaultValue is returned.
	 */
	public String getMessage(final String pMessageID,
			final Object[] pMessageArgs, final Locale pLocale,
			String defaultValue) {
		return getMessage(pMessageID, pMessageArgs, pLocale, false, defaultValue);
	}

	/**
	 * @param pMessageID
	 *            the ID to be used for the message
	 * @param pLocale
	 *            the Locale for which the message will be formatted, can not be
	 *            null
	 * @return the formatted message translated to the given locale, if the
	 *         message does not exist in the resource bundle then the message
	 *         ID is returned.
	 */
	public String getMessage(final String pMessageID, final Locale pLocale) {
		// The bundle string still goes through MessageFormat, so doubled single quotes collapse
		// and placeholders such as {0} stay as literal text.
		return getMessage(pMessageID, new Object[0], pLocale, false, null);
	}

	/**
	 * Skips MessageFormat, so quotes and placeholders stay exactly as written in the bundle; a
	 * missing key still returns the ID.
	 */
	public String getRawMessage(final String pMessageID, final Locale pLocale) {
		return getMessage(pMessageID, new Object[0], pLocale, true, null);
	}

	private String getMessage(final String pMessageID,
			final Object[] pMessageArgs, final Locale pLocale, boolean raw,
			String defaultValue) {
		// Rejecting nulls here stops a null argument array from failing later inside the copy and
		// format steps.
		Preconditions.checkNotNull(pMessageID, "pMessageID");
		Preconditions.checkNotNull(pMessageArgs, "pMessageArgs");
		Preconditions.checkNotNull(pLocale, "pLocale");
		String messageString;
		try {
			// ResourceBundle applies its usual candidate-locale and default-locale fallback; a
			// missing bundle and a missing key both raise MissingResourceException.
			ResourceBundle bundle = ResourceBundle.getBundle(mResourceBundle,
					pLocale, mClassLoader);
			messageString = bundle.getString(pMessageID);
		} catch (MissingResourceException mre) {
			// A caller-supplied default marks the miss as expected, so nothing is logged;
			// otherwise it is logged and the ID itself is returned.
			if (defaultValue == null) {
				mLogger.error("Missing resource exception", mre);
				mLogger.error("Message ID={}, ResourceBundle={}, Locale={} ",pMessageID, mResourceBundle, pLocale);
			}
			return defaultValue != null ? defaultValue : pMessageID;
		} catch (NullPointerException npe) {
			// Logged, and the ID is returned rather than letting the exception reach the caller.
			mLogger.error("NPE on getMessage",npe);
			return pMessageID;
		}

		// Raw mode returns before argument localization and formatting.
		if (raw) {
			return messageString;
		}

		// The copy keeps the caller's array, which LocalizedMessage holds as state, from being
		// overwritten with locale-specific strings.
		Object[] localized = Arrays.copyOf(pMessageArgs, pMessageArgs.length);
		for (int i = 0; i < localized.length; i++) {
			Object object = localized[i];
			// ILocalizedArgument is checked first, so an object implementing both interfaces is
			// rendered through getArgument. Every argument uses the message locale.
			if (object instanceof ILocalizedArgument) {
				localized[i] = ((ILocalizedArgument) object).getArgument(pLocale);
			} else if (object instanceof ILocalizedMessage) {
				localized[i] = ((ILocalizedMessage) object).getMessage(pLocale);
			}
		}

		return format(messageString, pLocale, localized);
	}

	/**
	 * Use the given messageString and Locale in a MessageFormat to format the given arguments.
	 * @param pMessageString a message string.
	 * @param pLocale the Locale to format the message. must not be <code>null</code>.
	 * @param pArgument the argument to use. must not be <code>null</code>.
	 * @return the formated message.
	 */
	private String format(String pMessageString, Locale pLocale,
			Object[] pArgument) {
		// A new MessageFormat on each call formats numeric and date arguments for pLocale; e.g.
		// 1234 as {0} becomes "1,234" under Locale.US.
		return new MessageFormat(pMessageString, pLocale).format(pArgument);
	}

	/**
	 * @param pMessageID
	 *            the ID to be used for the message
	 * @param pMessageArgs
	 *            an Arrays of Objects to be used for formatting the message,
	 *            can not be null.
	 * @return the formatted message translated to the current (default) locale, if the
	 *         message does not exist in the resource bundle then the message
	 *         ID is returned.
	 * @see #getMessage(String, Object[], Locale)
	 */
	public String getMessage(final String pMessageID,
			final Object[] pMessageArgs) {
		return getMessage(pMessageID, pMessageArgs, Locale.getDefault());
	}

	/**
	 * @param messageID
	 *            the ID to verify
	 * @param locale
	 *            the Locale to get the ResourceBundle
	 * @return true if the ResourceBundle contains the given message ID
	 */
	public boolean containsMessageID(final String messageID,
			final Locale locale) {
		// Unlike getMessage, a missing bundle here propagates MissingResourceException instead of
		// returning a fallback.
		return ResourceBundle.getBundle(mResourceBundle, locale, mClassLoader)
				.containsKey(messageID);
	}

	public String getResourceBundle() {
		return mResourceBundle;
	}
	
	/**
	 * Get the {@link ClassLoader} used to load the resource bundle
	 * @return the {@link ClassLoader} used to load the resource bundle
	 */
	public ClassLoader getClassLoader() {
		return mClassLoader;
	}
	
	/**
	 * Create a new {@link LocalizedMessage} initialized with this {@link LocalizationSupport} and the input pMessageID and pMessageArgs.
	 * @param pMessageID the ID to be used for the message
	 * @param pMessageArgs an Arrays of Objects to be used for formatting the message,can not be null
	 * @return the newly created {@link LocalizedMessage}.
	 */
	public ILocalizedMessage localizedMessage(final String pMessageID,final Object... pMessageArgs) {
		// The result keeps this support and the argument array, and resolves text only when asked
		// for a locale.
		return new LocalizedMessage(this, pMessageID, pMessageArgs);
	}

}
