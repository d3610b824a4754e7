/*
 * Builds a language tag from the JVM's default locale for code that needs the current language as
 * text.
 */
package com.selvolio.chainup.util;

import java.util.Locale;

public final class LanguageUtils {
    private LanguageUtils() {
    }

    /** The app's language as language_COUNTRY, e.g. en_US or zh_CN, from the default locale. */
    public static String getLanguage() {
        Locale l = Locale.getDefault();
        // With no country the language stands alone, so a default of plain English gives "en"
        // rather than "en_".
        return l.getCountry().isEmpty() ? l.getLanguage() : l.getLanguage() + "_" + l.getCountry();
    }
}
