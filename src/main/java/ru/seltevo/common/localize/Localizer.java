/*
 * Applies optional locale settings from a Preferences object and keeps a decimal separator for
 * later number formatting. The time zone and locale overrides change defaults for the whole JVM,
 * while the separator lives in a static field shared by all callers. initLocales should run before
 * getDecimalFormatSymbols is used, because until then the separator stays '.'.
 */
package ru.seltevo.common.localize;

import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.common.Preferences;

public class Localizer
{
    private static final Logger log = LogManager.getLogger();

    /**
     * Only initLocales changes this field, and only when the preference holds a char other than
     * NUL.
     */
    private static char decimalformatsymbolsDecimalseparator = '.';

    public static void initLocales(Preferences config)
    {
        log.info("Init locales");

        try
        {
            /**
             * Настройка часового пояса по умолчанию.
             * Пример <code>locale.default.tz=Europe/Moscow</code>, <code>locale.default.tz=Etc/GMT+3</code>
             */
            String defaulttz = config.get("locale.default.tz", null);
            if (defaulttz != null)
            {
                log.info("overwrite tz: "+defaulttz);
                TimeZone.setDefault(TimeZone.getTimeZone(defaulttz));
            }
            /**
             * Настройка локали по умолчанию (значение используется как код языка).
             * Пример <code>locale.default.locale=en</code>
             */
            String defaultlocale = config.get("locale.default.locale", null);
            if (defaultlocale != null)
            {
                log.info("overwrite locale: " + defaultlocale);
                // The whole value is used as the language code, so "en" gives language en with an
                // empty country.
                Locale.setDefault(new Locale(defaultlocale));
            }

            /** Разделитель десятичной части */
            char defaultDecimalformatsymbolsDecimalseparator = config.getChar("locale.default.decimalformatsymbols.decimalseparator", '\0');
            // NUL is the fallback passed to getChar, so it means the key is absent and the current
            // separator is kept.
            if (defaultDecimalformatsymbolsDecimalseparator != '\0')
            {
                log.info("overwrite decimalformatsymbols.decimalseparator: "+defaultDecimalformatsymbolsDecimalseparator);
                decimalformatsymbolsDecimalseparator = defaultDecimalformatsymbolsDecimalseparator;
            }
        }
        catch(Exception ex)
        {
            // A failure is only logged: settings applied before it stay in effect, and the
            // remaining ones are skipped.
            log.error("error init locales", ex);
        }
    }

    /**
     * Builds new symbols for the current default locale on each call and overrides only the
     * decimal separator, so grouping and the other symbols still follow the locale.
     */
    public static DecimalFormatSymbols getDecimalFormatSymbols()
    {
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator(decimalformatsymbolsDecimalseparator);
        return dfs;
    }
}
