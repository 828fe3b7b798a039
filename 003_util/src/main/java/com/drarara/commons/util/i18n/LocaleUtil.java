/*
 * Steps a locale one level up its fallback chain: the variant goes first, then the country, then
 * down to ROOT; ROOT itself, matched by identity, gives null.
 */
package com.drarara.commons.util.i18n;

import java.util.Locale;

public class LocaleUtil {

	public static Locale getFallBackLocale(Locale pLocale) {

		if(pLocale == Locale.ROOT) {
			return null;
		} else if(pLocale.getCountry().isEmpty()) {
			return Locale.ROOT;
		} else if(pLocale.getVariant().isEmpty()) {
			return new Locale(pLocale.getLanguage());
		} else  {
			return new Locale(pLocale.getLanguage(),pLocale.getCountry());
		}
	}

}
