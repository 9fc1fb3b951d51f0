/*
 * Switches the process default locale and the given context's resources to one language, so later
 * string lookups and the layout direction follow it; the change is applied to a copy of the
 * current configuration and written back through updateConfiguration.
 */
package com.cymetra.haj.android;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/** Applies a language to the app's resources, with its layout direction. */
public class LocaleHelper {

    public static void setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }
}
