/*
 * Switches the app's resources between simplified Chinese and English and remembers the choice in
 * a preferences file named after the package. changeAppLanguage maps a language tag to a locale,
 * applies it to the current Resources configuration and stores the tag only when asked to.
 * initAppLanguage reads the stored tag through getLanguageSetting(Context) and applies it the same
 * way. When no tag is stored, the system's first preferred locale is used, and any non-Chinese
 * result becomes English.
 */
package com.dalrelor.common.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Locale;

/**
 * 切换语言
 */
public class LanguageUtil {

    /**
     * Preference key for the raw language tag, such as zh_CN, written by saveLanguageSetting and
     * read by getLanguageSetting(Context).
     */
    private static final String LANGUAGE = "LANGUAGE";
    private static final String COUNTRY = "COUNTRY";

    /**
     * 设置app语言
     *
     * @param language 语言，如 zh_CN
     * @param isCover  是否存储
     */
    public static void changeAppLanguage(Context context, String language, boolean isCover) {
        // 本地语言设置
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        Locale locale = null;
        // Only the exact tag zh_CN selects Chinese; any other value, including null or zh_TW,
        // falls through to English.
        if ("zh_CN".equals(language)) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else {
            locale = Locale.ENGLISH;
        }
        // setLocale exists from API 17; older devices need the public locale field assigned
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(locale);
        } else {
            conf.locale = locale;
        }
        // From API 24 resource lookup follows the locale list, so both the process-wide default
        // list and the configuration's list are replaced with a one-entry list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            conf.setLocales(localeList);
            context.getApplicationContext().createConfigurationContext(conf);
            Locale.setDefault(locale);
        }
        // Pushes the changed configuration into the shared Resources so later lookups through this
        // context use the new locale.
        res.updateConfiguration(conf, dm);

        // Without storing, the next initAppLanguage restores the saved or system locale instead of
        // this one.
        if (isCover) {
            saveLanguageSetting(context, language);
        }
    }

    /**
     * Reapplies the saved language, or the system language when none is saved, with the same steps
     * as changeAppLanguage but without writing anything back.
     */
    public static void initAppLanguage(Context context) {
        // 本地语言设置
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        Locale locale = getLanguageSetting(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(locale);
        } else {
            conf.locale = locale;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            conf.setLocales(localeList);
            context.getApplicationContext().createConfigurationContext(conf);
            Locale.setDefault(locale);
        }
        res.updateConfiguration(conf, dm);
    }

    /**
     * 保存语言设置
     *
     * @param language 语言，如 zh_CN
     */
    private static void saveLanguageSetting(Context context, String language) {
        // This file name must match the one getLanguageSetting(Context) reads.
        context.getSharedPreferences(context.getPackageName() + "_LANGUAGE", Context.MODE_PRIVATE).edit()
                .putString(LANGUAGE, language).apply();
    }

    /**
     * 读取语言设置
     *
     * @return 如果没有设置，采用系统设置，否则取APP设置；非中文时返回英文
     */
    public static Locale getLanguageSetting(Context context) {
        String language = context.getSharedPreferences(context.getPackageName() + "_LANGUAGE", Context.MODE_PRIVATE)
                .getString(LANGUAGE, "");
        Locale local = null;
        // An absent or empty tag means the app has no saved choice.
        if (TextUtils.isEmpty(language)) {// 系统设置
            local = getSysPreferredLocale();
        } else {
            if ("zh_CN".equals(language)) {
                local = Locale.SIMPLIFIED_CHINESE;
            } else {
                local = Locale.ENGLISH;
            }
        }
        Log.d("language", "language:" + local.getLanguage());
        // getLanguage is the bare code, e.g. zh for both zh-CN and zh-TW, so any Chinese system
        // locale is returned as is, while fr-FR becomes Locale.ENGLISH.
        if (!local.getLanguage().endsWith("zh")) {
            return Locale.ENGLISH;
        }
        return local;
    }

    /**
     * 读取语言设置
     *
     * @return 系统首选语言，非中文时返回英文
     */
    public static Locale getLanguageSetting() {
        // Ignores any saved app choice and looks only at the system locale.
        Locale local = null;
        local = getSysPreferredLocale();
        Log.d("language", "language:" + local.getLanguage());
        if (!local.getLanguage().endsWith("zh")) {
            return Locale.ENGLISH;
        }
        return local;
    }

    /**
     * 获取系统首选语言
     */
    public static Locale getSysPreferredLocale() {
        Locale locale = null;
        // Before API 24 there is no LocaleList, so the JVM default locale is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            locale = Locale.getDefault();
        } else {
            // Index 0 is the user's top-ranked language.
            locale = LocaleList.getDefault().get(0);
        }
        return locale;
    }
}
