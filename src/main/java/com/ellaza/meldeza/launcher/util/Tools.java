/*
 * Switches the launcher's shown language between Chinese and English at runtime, but only when the
 * global switch-support flag is on. Before the locale changes, it reflects over the string
 * resource class to map each string's current text to its resource id. It then updates the
 * resource configuration and walks the main container and each page view. Any TextView text or
 * EditText hint that matches a map key is replaced by the same id, which now resolves in the new
 * language. One map per language is cached in static fields.
 */
package com.ellaza.meldeza.launcher.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fgfda.android.launcher.R;
import com.ellaza.android.model.PageObject;
import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.GlobalConfig;
import com.ellaza.meldeza.launcher.MainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class Tools {
    /**
     * Built while the Chinese locale is active and maps each Chinese text to its resource id. It
     * stays null until initTextResources runs under that locale.
     */
    private static HashMap<String, Integer> hm_text_zh;
    private static HashMap<String, Integer> hm_text_en;
    /**
     * 修改语言
     */
    public static void setLanguage(Context context, boolean isZh) {
        // The requested language is stored in Configs.isZh first, because setViewLanguage and
        // findTextView read that shared flag rather than their isZh argument.
        if (GlobalConfig.isSwitchLanguageSupport()) {
            Configs.isZh = isZh;
            // 修改语言
            setViewLanguage(context, isZh);

        }
    }

    public static void setViewLanguage(Context context, boolean isZh) {
        if (GlobalConfig.isSwitchLanguageSupport()) {
            // The map must be built before setConfiguration changes the locale, so that its keys
            // are the texts now on screen. For example, with English active an English label maps
            // to its id, and after the switch setText with that id shows the Chinese text of the
            // same resource.
            initTextResources(context);
            setConfiguration(context, Configs.isZh);
            // 遍历界面
            ViewGroup view = (ViewGroup) ((Activity) context).findViewById(R.id.main_container);
            findTextView(view);

            MainActivity activity = (MainActivity) context;
            ArrayList<PageObject> pages = activity.getPages();
            for (PageObject page:pages) {
                findTextView(page.getView());
            }
        }
    }

    public static void findTextView(View view) {
        if (GlobalConfig.isSwitchLanguageSupport()) {
        HashMap<String, Integer> hm_text;
        // The map of the language being left is used: switching to Chinese must translate the
        // English texts on screen, so the English map is picked, and the reverse when switching to
        // English.
        if (Configs.isZh) {
            hm_text = hm_text_en;
        } else {
            hm_text = hm_text_zh;
        }
        if (hm_text != null) {
            if (!(view instanceof ViewGroup)) {
                // EditText is tested before TextView because it extends TextView; for an EditText
                // the hint, not the text, is swapped.
                if (view instanceof EditText) {
                    EditText edit = (EditText) view;
                    switchEditHintText(edit, hm_text);
                } else if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    switchTextViewText(hm_text, textView);
                }
            } else {
                int count = ((ViewGroup) view).getChildCount();
                for (int i = 0; i < count; i++) {
                    View v = ((ViewGroup) view).getChildAt(i);
                    if (v instanceof EditText) {
                        switchEditHintText((EditText) v, hm_text);
                    } else if (v instanceof TextView) {
                        switchTextViewText(hm_text, (TextView) v);
                    } else if (v instanceof ViewGroup) {
                        // Recursion reaches nested groups at any depth, and views of any other
                        // type are left alone.
                        findTextView(v);
                    }
                }
            }
        }
    } }

    private static void switchTextViewText(HashMap<String, Integer> hm_text, TextView textView) {
        if (textView.getText() != null) {
            String text = textView.getText().toString();
            // Only an exact match of the whole text is replaced, so edited or combined text stays
            // unchanged.
            if (hm_text != null && hm_text.containsKey(text)) {
                textView.setText(hm_text.get(text));
            }
        }
    }

    private static void switchEditHintText(EditText view, HashMap<String, Integer> hm_text) {
        EditText et = view;
        CharSequence csHint = et.getHint();
        String s;
        if (csHint == null) {
            s = "";
        } else {
            s = csHint.toString();
        }
        if (hm_text != null && hm_text.containsKey(s)) {
            et.setHint(hm_text.get(s));
        }
    }

    public static void initTextResources(Context context) {
        boolean isZh = isZh(context);
        // If the map for the current locale is already cached, the method returns at once.
        if (isZh && hm_text_zh != null || !isZh && hm_text_en != null) {
        } else {
            HashMap<String, Integer> hm_text = new HashMap<String, Integer>();
            try {
                Field[] fields = com.fgfda.android.launcher.R.string.class.getFields();
                for (Field field : fields) {
                    if (field.isSynthetic()) {
                    } else {
                        // Resource fields are static, so the object passed to getInt is ignored.
                        // Each field's value is a string id.
                        int resId = field.getInt(field.getName());
                        String text = context.getResources().getString(resId);
                        // When two resources have the same text, the one visited later takes the
                        // key.
                        hm_text.put(text, resId);
                    }
                }
            } catch (Exception iae) {

            }
            if (isZh) {
                hm_text_zh = hm_text;
            } else {
                hm_text_en = hm_text;
            }
        }
    }

    public static boolean isZh(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale.getLanguage().endsWith("zh");
    }

    @SuppressWarnings("deprecation")
    private static void setConfiguration(Context mContext, boolean isZh) {
        Configuration configuration = mContext.getResources()
                .getConfiguration();
        // setLocale exists from API 17 on; older versions set the deprecated locale field
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(new Locale(isZh ? "zh" : "en"));
        } else {
            configuration.locale = new Locale(isZh ? "zh" : "en");
        }
        Resources resources = mContext.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // This applies the locale to the Resources object, so later getString and setText calls
        // with resource ids return the chosen language.
        resources.updateConfiguration(configuration, dm);
    }
}
