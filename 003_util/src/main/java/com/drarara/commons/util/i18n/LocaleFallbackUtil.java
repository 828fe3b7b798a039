package com.drarara.commons.util.i18n;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Utility class for {@link Locale} fallback.
 */
public class LocaleFallbackUtil {
	/**
	 * No instantiation.
	 */
	private LocaleFallbackUtil() {
	}

	/**
	 * Returning null signals a miss and makes the caller move on to the next fallback locale.
	 */
	public static interface LocalizedStringSource {
		/**
		 * Retrieve the localized string matching the provided language.
		 * @param locale the locale to retrieve the localized string for. Must not be <code>null</code>.
		 * @return the localized string matching the provided language or <code>null</code> if none matches.
		 */
		String getLocalizedString(Locale locale);
	}

	public static class LocalizedStringMapSource implements
			LocalizedStringSource, Serializable {

		private final Map<Locale, String> localizedStrings;

		public LocalizedStringMapSource(Map<Locale, String> localizedValues) {
			Preconditions.checkNotNull(localizedValues, "localizedValues");
			// The copy means later changes to the caller's map do not affect this source.
			localizedStrings = new HashMap<>(localizedValues);
		}

		@Override
		public String getLocalizedString(Locale locale) {
			// Exact match only; the fallback chain is walked by getLocalizedStringWithFallback.
			return localizedStrings.get(locale);
		}

		@Override
		public int hashCode() {
			// Hash and equality depend only on the map contents.
			final int prime = 31;
			int result = 1;
			result = prime
					* result
					+ ((localizedStrings == null) ? 0 : localizedStrings
							.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			LocalizedStringMapSource other = (LocalizedStringMapSource) obj;
			if (localizedStrings == null) {
				if (other.localizedStrings != null)
					return false;
			} else if (!localizedStrings.equals(other.localizedStrings))
				return false;
			return true;
		}

	}

	/**
	 * Try to retrieve the localized string matching the provided locale in the provided source. If none is found, the language string
	 * will be found by trying successively: the language and country locale, the language only, the root "empty" locale.
	 * @param locale the requested locale.
	 * @param source the localized string source where the string will be searched.
	 * @return the localized string matching the requested locale or one of its fallback.
	 * @throws IllegalStateException if no value was found.
	 * @see LocaleFallbackUtil#getFallbackLocale(Locale)
	 */
	public static String getLocalizedStringWithFallback(Locale locale,
			LocalizedStringSource source) {
		Locale currentLocale = locale;
		// A null locale starts at ROOT, so only the root string is tried.
		if (currentLocale == null) {
			currentLocale = Locale.ROOT;
		}
		String localizedString = null;
		do {
			localizedString = source.getLocalizedString(currentLocale);
			if (localizedString != null) {
				return localizedString;
			}
			// Example chain: de_CH_POSIX, de_CH, de, ROOT, then null, which ends the loop.
			currentLocale = getFallbackLocale(currentLocale);
		} while (currentLocale != null);
		// Rebuilt from the starting locale only to list the attempted chain in the exception
		// message.
		List<Locale> triedLocales = buildTriedLocales(locale != null ? locale : Locale.ROOT);
		throw new IllegalStateException(
				MessageFormat.format(
						"Can''t find localized string from {0}. The locales tried were {1}",
						source, triedLocales));
	}

	/**
	 * Used to report the locales that were tried.
	 * @param locale the requested locale.
	 * @return the requested locale followed by its successive fallbacks.
	 */
	private static List<Locale> buildTriedLocales(Locale locale) {
		List<Locale> triedLocales = new ArrayList<Locale>();
		Locale currentLocale = locale;
		while (currentLocale != null) {
			triedLocales.add(currentLocale);
			currentLocale = getFallbackLocale(currentLocale);
		}
		return triedLocales;
	}

	/**
	 * Get the fallback locale of the provided locale. For {@link Locale#ROOT}, the fallback locale is <code>null</code>.
	 * @param locale the locale to retrieve the fallback for.
	 * @return the fallback locale or <code>null</code> if no fallback is available (the provided locale is {@link Locale#ROOT}).
	 */
	public static Locale getFallbackLocale(Locale locale) {
		// Identity comparison: only the Locale.ROOT constant ends the chain. Another empty locale
		// maps to ROOT first, costing one extra lookup.
		if (locale == Locale.ROOT) {
			return null;
		} else if (locale.getCountry().isEmpty()) {
			return Locale.ROOT;
		} else {
			// The variant is dropped before the country. Script and extensions are lost because
			// only language and country are carried over.
			if (locale.getVariant().isEmpty()) {
				return new Locale(locale.getLanguage());
			} else {
				return new Locale(locale.getLanguage(), locale.getCountry());
			}
		}
	}

}
