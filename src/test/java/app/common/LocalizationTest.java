/*
 * Checks which string table Localization picks for several locales, with and without the
 * prefer-English flag, by reading its language field.
 */
package app.common;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocalizationTest {

    private static String tableFor(Locale locale, boolean preferEnglish) {
        return new Localization(RuntimeEnvironment.getApplication(), locale, preferEnglish).language;
    }

    @Test
    public void picksTheStringTableForTheLocale() {
        assertEquals("zh_hant", tableFor(Locale.TRADITIONAL_CHINESE, false));
        assertEquals("zh_hans", tableFor(Locale.SIMPLIFIED_CHINESE, false));
        // The flag wins over a locale that has its own table.
        assertEquals("en", tableFor(Locale.SIMPLIFIED_CHINESE, true));
        // "in" is the legacy code for Indonesian that java.util.Locale uses, and the table for it
        // is still "id".
        assertEquals("id", tableFor(new Locale("in"), false));
        assertEquals("tr", tableFor(new Locale("az"), false));
        // A locale with no table of its own, such as "sv", gets English.
        assertEquals("en", tableFor(new Locale("sv"), false));
    }
}
