/*
 * Both methods return a new context and leave the given one unchanged. setLocale, however, also
 * replaces the JVM-wide default Locale.
 */
package com.gardatix.birthdayphotoframes;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Runs a screen in the language chosen in SelectLanguage: wrap gives a base context configured for the
 * code stored in SharedPreferences "LangPrefs"/"code" (unchanged until one is stored); setLocale applies a
 * given code. Screens call wrap from attachBaseContext.
 */
public class LocaleHelper {
    public static Context wrap(Context context) {
        String code = context.getSharedPreferences("LangPrefs", Context.MODE_PRIVATE).getString("code", null);
        return code == null ? context : setLocale(context, code);
    }

    public static Context setLocale(Context context, String code) {
        // The code is used as a language only, so for example "fr" yields French with no country.
        Locale locale = new Locale(code);
        Locale.setDefault(locale);
        // Copies the current configuration, so only the locale differs.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
