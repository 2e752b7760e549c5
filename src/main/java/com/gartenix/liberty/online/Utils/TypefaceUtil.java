package com.gartenix.liberty.online.Utils;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;
import java.util.AbstractMap;
import java.util.LinkedHashMap;

/**
 * Allows us to override default fonts and apply custom font to entire application
 */
public class TypefaceUtil {
    private static Typeface gl_customFontTypeface;

    public static Typeface getTypeface() {
        return gl_customFontTypeface;
    }

    /**
     * Using reflection to override default typeface
     * NOTICE: DO NOT FORGET TO SET TYPEFACE FOR APP THEME AS DEFAULT TYPEFACE WHICH WILL BE OVERRIDDEN
     *
     * @param context                    to work with assets
     * @param defaultFontNameToOverride  not used; the "serif" entry is the one replaced
     * @param customFontFileNameInAssets file name of the font from assets
     */
    public static void overrideFont(Context context, String defaultFontNameToOverride, String customFontFileNameInAssets) {
        gl_customFontTypeface = Typeface.createFromAsset(context.getAssets(), customFontFileNameInAssets);

        final AbstractMap<String, Typeface> newMap = new LinkedHashMap<>();
        newMap.put("serif", gl_customFontTypeface);
        try {
            final Field staticField = Typeface.class.getDeclaredField("sSystemFontMap");
            staticField.setAccessible(true);
            staticField.set(null, newMap);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Utility.LogException(context, e);
        }
    }
}
