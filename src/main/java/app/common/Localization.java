/*
 * Picks a UI language from a Locale and loads that language's string table from the app's assets.
 * The constructor resolves the locale to one of a fixed set of folder names, falling back to
 * English, then opens "lang_<name>/strings.json" and passes the stream to load, which fills the
 * strings map. On any failure strings is left null, so callers must handle a missing table.
 */
package app.common;

import android.content.Context;
import android.util.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;

import app.ui.Settings2;

public class Localization {
    public String language;
    public HashMap<String, String> strings;

    public Localization(Context context, Locale locale, boolean useEnglishForChineseAndArabic) {
        String language = locale.getLanguage();
        Logger2.buffer.add("StringLocalization", "Asked to build localization for language=" + language + " from locale=" + locale);
        // Java reports Indonesian under the legacy code "in", while the asset list uses "id";
        // Azerbaijani is served the Turkish table.
        if (language.equalsIgnoreCase("in")) {
            language = "id";
        }
        if (language.equalsIgnoreCase("az")) {
            language = "tr";
        }
        int trialState = Settings2.trialState;
        ArrayList<String> languages = new ArrayList<String>(Arrays.asList(
                "en", "it", "cs",
                "de", "fr", "tr",
                "zh", "fi", "ja",
                "ko", "ar", "id",
                "ru", "es", "uk",
                "fa", "ro", "pt", "pl"));

        this.language = "en";

        // the user may ask for English instead of Chinese or Arabic
        if (useEnglishForChineseAndArabic
                && (language.equalsIgnoreCase("zh")
                || language.equalsIgnoreCase("ar"))) {
            Logger2.buffer.add("StringLocalization", "User prefers English");
        } else if (language.equalsIgnoreCase("zh")) {
            this.language = "zh_hans";

            String country = locale.getCountry();
            // Macau, Hong Kong and Taiwan get traditional script; any other or missing country
            // gets simplified, so a zh_TW locale loads lang_zh_hant/strings.json.
            if (country != null && (country.equalsIgnoreCase("MO")
                    || country.equalsIgnoreCase("HK")
                    || country.equalsIgnoreCase("TW"))) {
                this.language = "zh_hant";
            }
        } else if (languages.contains(language)) {
            this.language = language;
        }

        strings = new HashMap<>();

        String filename = "lang_" + this.language + "/strings.json";
        InputStream stream = null;
        try {
            Logger2.buffer.add("StringLocalization", "About to open file from assets (" + filename + ")");
            stream = context.getAssets().open(filename);
            load(stream);
        } catch (Exception e) {
            Logger2.logException("StringLocalization", "reading generated exception: " + e.getMessage(), e);
            strings = null;
        } finally {
            try {
                if (stream != null)
                    stream.close();
            } catch (Throwable exception) {
            }
        }
    }

    /**
     * Reads a flat JSON object of string pairs into the strings map.
     */
    public void load(InputStream stream) throws JSONException, IOException {
        JsonReader reader = null;
        try {
            reader = new JsonReader(new InputStreamReader(stream, "UTF-8"));
            reader.beginObject();
            String name;
            while (reader.hasNext()) {
                name = reader.nextName();
                strings.put(name, reader.nextString());
            }
            reader.endObject();
        } finally {
            if (reader != null) reader.close();
        }
    }
}
