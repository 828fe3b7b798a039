/*
 * Checks a message bundle wrapper that formats keyed patterns per locale. It also checks
 * exceptions that carry a localized message formatted only when a locale is passed to getMessage,
 * and the chain that falls from a specific locale back to the root. One LocalizationSupport serves
 * every case.
 */
package com.drarara.commons.util.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;

class I18nTest {

    private final LocalizationSupport support = new LocalizationSupport("com.drarara.commons.util.i18n.messages",
            I18nTest.class.getClassLoader());

    private static final class PaymentException extends AbstractLocalizedRTException {
        PaymentException(ILocalizedMessage message, Throwable cause) {
            super(message, cause);
        }
    }

    @Test
    void messagesAreFormattedPerLocale() {
        Object[] args = {"Ann", 1234.5};
        assertEquals("Hello Ann, you owe 1,234.5", support.getMessage("greeting", args, Locale.US));
        // French formatting groups digits with a narrow no-break space (U+202F) and uses a decimal
        // comma, so 1234.5 becomes 1 234,5.
        assertEquals("Bonjour Ann, vous devez 1\u202f234,5", support.getMessage("greeting", args, Locale.FRANCE));
        // Without a default, a missing key comes back as the key itself; with one, as on the next
        // line, the default is returned.
        assertEquals("missing.key", support.getMessage("missing.key", Locale.US));
        assertEquals("fallback", support.getMessage("missing.key", new Object[0], Locale.US, "fallback"));
        assertEquals("Hello {0}, you owe {1,number}", support.getRawMessage("greeting", Locale.US));
    }

    @Test
    void localizedExceptionsAndFriendlyMessages() {
        ILocalizedMessage message = support.localizedMessage("greeting", "Bob", 2);
        PaymentException e = new PaymentException(message, new IllegalStateException("root cause"));
        assertEquals("Bonjour Bob, vous devez 2", e.getMessage(Locale.FRENCH));
        assertEquals("Hello Bob, you owe 2", e.getMessage(Locale.ENGLISH));
        // Each cause is appended on its own " +- " line after the top message; an exception
        // without a message shows its simple class name.
        assertEquals("Hello Bob, you owe 2\n +- root cause\n", ExceptionUtil.getFriendlyMessage(e, Locale.ENGLISH));
        assertEquals("NullPointerException\n", ExceptionUtil.getFriendlyMessage(new NullPointerException(), Locale.ENGLISH));
    }

    @Test
    void localesFallBackToRoot() {
        Locale swissGerman = new Locale("de", "CH");
        assertEquals(Locale.GERMAN, LocaleFallbackUtil.getFallbackLocale(swissGerman));
        assertEquals(Locale.ROOT, LocaleUtil.getFallBackLocale(Locale.GERMAN));
        assertNull(LocaleUtil.getFallBackLocale(Locale.ROOT));
        LocaleFallbackUtil.LocalizedStringSource source = new LocaleFallbackUtil.LocalizedStringMapSource(
                Map.of(Locale.GERMAN, "Hallo", Locale.ROOT, "Hello"));
        assertEquals("Hallo", LocaleFallbackUtil.getLocalizedStringWithFallback(swissGerman, source));
        // Italy has no entry for it_IT or it, so the lookup reaches ROOT; an empty source has
        // nothing even there and throws.
        assertEquals("Hello", LocaleFallbackUtil.getLocalizedStringWithFallback(Locale.ITALY, source));
        assertThrows(IllegalStateException.class, () -> LocaleFallbackUtil.getLocalizedStringWithFallback(Locale.ITALY,
                new LocaleFallbackUtil.LocalizedStringMapSource(Map.of())));
    }
}
