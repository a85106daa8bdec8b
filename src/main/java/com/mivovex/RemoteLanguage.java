/*
 * Keeps the active language, its layout direction and a server-supplied dictionary that maps
 * Arabic source text to translations. These are persisted in SharedPreferences and lazily reloaded
 * by data(). updateFromBootstrap stores a new dictionary and rebuilds a longest-first phrase
 * index, and t translates one string by exact lookup, then cache, then phrase substitution. apply
 * installs a global-layout listener on the activity's content root and walks the view tree,
 * setting directions and replacing text, hints, errors and content descriptions. Weak maps
 * remember each view's source and last written value, and a stamp of locale, direction and
 * revision plus a view count lets apply and the listener skip trees already handled.
 */
package com.mivovex;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Server-managed player-facing language runtime.
 *
 * Existing static Arabic text in layouts and Java code is used directly on
 * Arabic devices. The server supplies translations of that text for the
 * active language; Arabic and missing translations fall back to the original
 * text. The view tree is laid out in the direction of the active language.
 */
public final class RemoteLanguage {

    private RemoteLanguage() {}

    private static final String PREFS = "remote_language";
    private static final String K_USER = "user_locale";
    private static final String K_LOCALE = "active_locale";
    private static final String K_DIR = "direction";
    private static final String K_REV = "revision";
    private static final String K_STRINGS = "strings";

    /**
     * Defaults used until data() or a bootstrap loads values; volatile so every thread sees the
     * latest swap.
     */
    private static volatile String activeLocale = "ar";
    private static volatile String direction = "rtl";
    /**
     * Null means not loaded yet: data() uses that as its trigger to read the persisted dictionary.
     */
    private static volatile JSONObject strings;
    /**
     * Arabic dictionary keys of four or more characters, sorted longest first, used for substring
     * replacement in t.
     */
    private static volatile List<String> phraseKeys = Collections.emptyList();
    /**
     * Maps a source string to its finished translation; rebuildIndex clears it whenever the
     * dictionary changes.
     */
    private static final java.util.concurrent.ConcurrentHashMap<String, String> translatedCache
            = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Each pair of maps records, per view, the source string to translate and the value last
     * written, so later changes made by other code can be told apart from this class's own writes;
     * weak keys let discarded views be collected.
     */
    private static final WeakHashMap<TextView, String> originals = new WeakHashMap<>();
    private static final WeakHashMap<TextView, String> lastApplied = new WeakHashMap<>();
    private static final WeakHashMap<TextView, String> originalHints = new WeakHashMap<>();
    private static final WeakHashMap<TextView, String> lastHints = new WeakHashMap<>();
    private static final WeakHashMap<View, String> originalDescriptions = new WeakHashMap<>();
    private static final WeakHashMap<View, String> lastDescriptions = new WeakHashMap<>();
    private static final WeakHashMap<TextView, String> originalErrors = new WeakHashMap<>();
    private static final WeakHashMap<TextView, String> lastErrors = new WeakHashMap<>();
    /**
     * Roots that already carry the global-layout listener, so installObserver adds it once per
     * root.
     */
    private static final WeakHashMap<View, Boolean> watchedRoots = new WeakHashMap<>();
    /**
     * True while a re-apply is posted to a root and has not run yet.
     */
    private static final WeakHashMap<View, Boolean> observerPending = new WeakHashMap<>();
    /**
     * Stamp and view count of each root at its last completed walk; apply and
     * onGlobalLayoutChanged compare against these.
     */
    private static final WeakHashMap<View, String> appliedStamps = new WeakHashMap<>();
    private static final WeakHashMap<View, Integer> appliedTreeSizes = new WeakHashMap<>();

    public static String locale(Context context) { data(context); return activeLocale; }
    /**
     * Any stored direction other than exactly "ltr" counts as right-to-left.
     */
    public static boolean rtl(Context context) { data(context); return !"ltr".equals(direction); }
    /**
     * Resolution order is operator override, then the stored manual choice, then the device
     * language, with "ar" if reading the device locale throws.
     */
    public static String requestedLocale(Context context) {
        // A server-operator override (uiForceDefaultLanguage) wins over
        // everything, including a manual user selection.
        // When set, this returns "" (no requested locale).
        if (context != null) {
            try { if (ServerUiConfig.getBooleanSetting(context, "uiForceDefaultLanguage", false)) return ""; } catch (Throwable ignored) {}
        }
        if (context != null) {
            // The manual value is stored already cleaned by setUserLocale, but is cleaned again
            // here.
            String manual = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(K_USER, "");
            if (manual != null && !manual.trim().isEmpty()) return clean(manual);
        }
        try { return clean(Locale.getDefault().getLanguage()); } catch (Throwable ignored) { return "ar"; }
    }

    /**
     * commit writes synchronously; clean turns "EN-gb" into "en" and any unusable code into "ar".
     */
    public static void setUserLocale(Context context, String localeCode) {
        if (context == null) return;
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putString(K_USER, clean(localeCode)).commit();
    }

    /**
     * With the manual choice gone, requestedLocale falls back to the device language.
     */
    public static void clearUserLocale(Context context) {
        if (context == null) return;
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().remove(K_USER).commit();
    }

    /**
     * A missing "translations" object becomes an empty dictionary, so every string then falls back
     * to its source text.
     */
    public static void updateFromBootstrap(Context context, JSONObject bootstrap) {
        if (context == null || bootstrap == null) return;
        JSONObject dict = bootstrap.optJSONObject("translations");
        if (dict == null) dict = new JSONObject();
        String locale = clean(bootstrap.optString("locale", "ar"));
        // requestedLocale returns "" only while the operator override is on; then the manual
        // selection is ignored.
        String manual = requestedLocale(context).isEmpty() ? "" : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(K_USER, "");
        // Otherwise a manual selection that differs from the bootstrap locale makes this bootstrap
        // a no-op, so the previously loaded strings and direction stay active.
        if (manual != null && !manual.trim().isEmpty() && !clean(manual).equals(locale)) return;
        // The dictionary is swapped before rebuildIndex, which builds the phrase index from it and
        // clears cached translations made with the old one.
        strings = dict;
        activeLocale = locale;
        // Only a case-insensitive "ltr" gives left-to-right; anything else, including a missing
        // field, becomes "rtl".
        direction = "ltr".equalsIgnoreCase(bootstrap.optString("direction", "rtl")) ? "ltr" : "rtl";
        rebuildIndex(dict);
        // The stored revision feeds stamp(), so a new revision makes already applied screens
        // differ and be walked again.
        int revision = bootstrap.optInt("languageRevision", 0);
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putString(K_LOCALE, activeLocale).putString(K_DIR, direction)
                .putInt("revision", revision).putString(K_STRINGS, dict.toString()).apply();
    }

    /**
     * Skips the walk when the stamp and view count match the last walk of this root; for example
     * stamp "en|ltr|3" with 42 views both unchanged returns early. Text changed without adding
     * views is caught by the layout listener instead.
     */
    public static void apply(Activity activity) {
        if (activity == null || activity.isFinishing()) return;
        installObserver(activity);
        View root = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (root == null) return;
        String currentStamp = stamp(activity);
        int currentTreeSize = treeSize(root);
        synchronized (appliedStamps) {
            String previousStamp = appliedStamps.get(root);
            Integer previousTreeSize = appliedTreeSizes.get(root);
            // previousTreeSize is unboxed here, which the null check just before makes possible.
            if (currentStamp.equals(previousStamp) && previousTreeSize != null && previousTreeSize == currentTreeSize) return;
        }
        applyNow(activity);
    }

    static void applyAfterLayout(Activity activity, View root) { applyAfterLayoutNow(root, activity); }

    private static void applyAfterLayoutNow(View root, Activity activity) {
        // The pending flag is cleared before the walk, so layouts caused by the walk itself may
        // queue one more pass.
        synchronized (observerPending) { observerPending.put(root, false); }
        if (activity.isFinishing()) return;
        applyNow(activity);
    }
    /**
     * All failures are swallowed, so a broken view leaves the screen partly updated rather than
     * crashing.
     */
    private static void applyNow(Activity activity) {
        try {
            View root = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            if (root == null) return;
            boolean rtl = rtl(activity);
            // WorldPvpActivity keeps its root left-to-right in every language.
            int intended = rtl && !(activity instanceof WorldPvpActivity)
                    ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR;
            if (root.getLayoutDirection() != intended) root.setLayoutDirection(intended);
            // The world flag lets walk keep the content root left-to-right for WorldPvpActivity.
            walk(root, activity, rtl, activity instanceof WorldPvpActivity);
            synchronized (appliedStamps) {
                // Recorded after the walk, so the next comparison sees the tree as the walk left
                // it.
                appliedStamps.put(root, stamp(activity));
                appliedTreeSizes.put(root, treeSize(root));
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Walks a given subtree with the current direction but without stamps or the world exception,
     * so it can be called any number of times.
     */
    public static void applyView(Context context, View view) {
        if (context == null || view == null) return;
        walk(view, context, rtl(context), false);
    }

    // Runs on every global layout; schedules a re-apply when the tree or
    // language changed, or when some text is no longer translated.
    static void onGlobalLayoutChanged(Activity activity, View root) {
        if (activity.isFinishing()) return;
        String currentStamp = stamp(activity);
        int currentTreeSize = treeSize(root);
        boolean alreadyApplied;
        synchronized (appliedStamps) {
            String previousStamp = appliedStamps.get(root);
            Integer previousTreeSize = appliedTreeSizes.get(root);
            // The full text check runs only when stamp and size both match, since && stops at the
            // first false term.
            alreadyApplied = currentStamp.equals(previousStamp)
                    && previousTreeSize != null && previousTreeSize == currentTreeSize
                    && !needsTextTranslation(root, activity);
        }
        if (alreadyApplied) return;
        synchronized (observerPending) {
            // Further layouts while a re-apply is already queued are dropped, so at most one is
            // pending per root.
            if (Boolean.TRUE.equals(observerPending.get(root))) return;
            observerPending.put(root, true);
        }
        // Posting moves the walk out of the layout callback; the layouts it then causes find the
        // tree applied and return early.
        root.post(() -> applyAfterLayoutNow(root, activity));
    }
    /**
     * The listener is tied to the root view, so a new content root gets its own listener on the
     * next apply.
     */
    private static void installObserver(Activity activity) {
        try {
            View root = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            if (root == null) return;
            synchronized (watchedRoots) {
                if (Boolean.TRUE.equals(watchedRoots.get(root))) return;
                watchedRoots.put(root, true);
            }
            root.getViewTreeObserver().addOnGlobalLayoutListener(() -> onGlobalLayoutChanged(activity, root));
        } catch (Throwable ignored) {}
    }

    /**
     * Returns "locale|direction|revision", for example "ar|rtl|0" before any bootstrap.
     */
    private static String stamp(Context context) {
        data(context);
        int revision = 0;
        try {
            revision = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("revision", 0);
        } catch (Throwable ignored) {}
        return activeLocale + "|" + direction + "|" + revision;
    }

    /**
     * An exact dictionary match wins, even for short keys; otherwise the cache, then substring
     * replacement of known phrases.
     */
    public static String t(Context context, String arabic) {
        if (arabic == null) return "";
        JSONObject dict = data(context);
        // A key mapped to an empty string counts as untranslated.
        String exact = dict.optString(arabic, "");
        if (exact != null && !exact.isEmpty()) return exact;

        String cached = translatedCache.get(arabic);
        if (cached != null) return cached;

        // Only characters in the Arabic block U+0600 to U+06FF count; a string without them, such
        // as "120" or Latin text, is cached and returned unchanged.
        boolean containsArabic = false;
        for (int i = 0; i < arabic.length(); i++) {
            char ch = arabic.charAt(i);
            if (ch >= '\u0600' && ch <= '\u06FF') { containsArabic = true; break; }
        }
        if (!containsArabic) {
            translatedCache.put(arabic, arabic);
            return arabic;
        }

        // Replace known phrases, longest first.
        String result = arabic;
        // Longest keys go first, so a six-character phrase is replaced before a four-character key
        // contained in it could split it.
        for (String rawKey : phraseKeys) {
            // The result changes length as replacements happen, so keys longer than the current
            // result are skipped cheaply.
            if (rawKey.length() > result.length()) continue;
            if (!result.contains(rawKey)) continue;
            String rawValue = dict.optString(rawKey, "");
            // Empty values and values equal to their key are skipped, leaving that phrase as
            // source text.
            if (rawValue == null || rawValue.isEmpty() || rawValue.equals(rawKey)) continue;
            result = result.replace(rawKey, rawValue);
        }
        // The cached value is keyed only by the source, so the cache is valid only for the
        // dictionary it was built from.
        translatedCache.put(arabic, result);
        return result;
    }

    /**
     * Synchronized on the class, so concurrent bootstraps and lazy loads rebuild the index one at
     * a time.
     */
    private static synchronized void rebuildIndex(JSONObject dict) {
        ArrayList<String> keys = new ArrayList<>();
        if (dict != null) {
            Iterator<String> iterator = dict.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Keys under four characters are left out of substring replacement and translate
                // only by exact match in t.
                if (key == null || key.length() < 4) continue;
                boolean arabic = false;
                for (int i = 0; i < key.length(); i++) {
                    char ch = key.charAt(i);
                    if (ch >= '\u0600' && ch <= '\u06FF') { arabic = true; break; }
                }
                if (arabic) keys.add(key);
            }
        }
        // Collections.sort is stable, so keys of equal length keep the dictionary's iteration
        // order.
        Collections.sort(keys, RemoteLanguage::compareByLengthDesc);
        phraseKeys = Collections.unmodifiableList(keys);
        translatedCache.clear();
    }

    static int compareByLengthDesc(String a, String b) {
        return Integer.compare(b.length(), a.length());
    }

    /**
     * Lower-cases, trims and drops any region suffix: " pt-BR" gives "pt". A dash at index 0,
     * null, empty or anything outside 1 to 16 of [a-z0-9_] gives "ar", so the result is never
     * empty.
     */
    private static String clean(String value) {
        String s = value == null ? "" : value.trim().toLowerCase(Locale.US);
        int dash = s.indexOf('-');
        if (dash > 0) s = s.substring(0, dash);
        return s.matches("[a-z0-9_]{1,16}") ? s : "ar";
    }

    /**
     * Loads persisted locale, direction and dictionary once; any failure, including a null
     * context, leaves an empty dictionary that stays until the next bootstrap.
     */
    private static JSONObject data(Context context) {
        JSONObject current = strings;
        if (current != null) return current;
        try {
            SharedPreferences p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            activeLocale = clean(p.getString(K_LOCALE, "ar"));
            direction = p.getString(K_DIR, "rtl");
            strings = new JSONObject(p.getString(K_STRINGS, "{}"));
            rebuildIndex(strings);
        } catch (Throwable ignored) { strings = new JSONObject(); rebuildIndex(strings); }
        return strings;
    }

    /**
     * Counts the view and all descendants: a root with one leaf child and one child holding three
     * leaves gives 1 + 1 + (1 + 3) = 6.
     */
    private static int treeSize(View view) {
        if (!(view instanceof ViewGroup)) return 1;
        ViewGroup group = (ViewGroup) view;
        int count = 1;
        for (int i = 0; i < group.getChildCount(); i++) count += treeSize(group.getChildAt(i));
        return count;
    }

    /**
     * Repeats walk's choice of source for descriptions, text, hints and errors without writing
     * anything, and returns true at the first value that differs from its translation.
     */
    private static boolean needsTextTranslation(View view, Context context) {
        CharSequence description = view.getContentDescription();
        if (description != null) {
            String current = String.valueOf(description);
            String previous = lastDescriptions.get(view);
            String sourceValue = originalDescriptions.get(view);
            // && binds tighter than ||: the current value becomes the source when none is stored,
            // or when it differs from what was last written.
            if (sourceValue == null || previous != null && !current.equals(previous)) sourceValue = current;
            if (!current.equals(t(context, sourceValue))) return true;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            if (!(view instanceof EditText)) {
                String text = String.valueOf(tv.getText());
                String previous = lastApplied.get(tv);
                String sourceValue = originals.get(tv);
                if (sourceValue == null || previous != null && !text.equals(previous)) sourceValue = text;
                if (!text.equals(t(context, sourceValue))) return true;
            }
            CharSequence hint = tv.getHint();
            if (hint != null) {
                String currentHint = String.valueOf(hint);
                String previous = lastHints.get(tv);
                String sourceValue = originalHints.get(tv);
                if (sourceValue == null || previous != null && !currentHint.equals(previous)) sourceValue = currentHint;
                if (!currentHint.equals(t(context, sourceValue))) return true;
            }
            CharSequence error = tv.getError();
            if (error != null) {
                String currentError = String.valueOf(error);
                String previous = lastErrors.get(tv);
                String sourceValue = originalErrors.get(tv);
                if (sourceValue == null || previous != null && !currentError.equals(previous)) sourceValue = currentError;
                if (!currentError.equals(t(context, sourceValue))) return true;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (needsTextTranslation(group.getChildAt(i), context)) return true;
            }
        }
        return false;
    }

    private static void walk(View view, Context context, boolean rtl, boolean world) {
        // The bottom navigation, the header geometry, the world map and the
        // world activity's root always stay left-to-right.
        boolean nativeBottomNav = RoyalBottomNavigation.isNavigationBar(view)
                || GlobalResourceHud.isHeaderGeometry(view)
                || view instanceof InteractiveWorldMapView
                || world && view.getId() == android.R.id.content;
        int dir = rtl && !nativeBottomNav
                ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR;
        if (view.getLayoutDirection() != dir) view.setLayoutDirection(dir);
        CharSequence description = view.getContentDescription();
        if (description != null) {
            String currentDescription = String.valueOf(description);
            String previousDescription = lastDescriptions.get(view);
            String sourceDescription = originalDescriptions.get(view);
            if (sourceDescription == null || previousDescription != null && !currentDescription.equals(previousDescription)) {
                sourceDescription = currentDescription;
                originalDescriptions.put(view, sourceDescription);
            }
            String translatedDescription = t(context, sourceDescription);
            if (!currentDescription.equals(translatedDescription)) view.setContentDescription(translatedDescription);
            lastDescriptions.put(view, translatedDescription);
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // Text direction follows the language for every TextView, including those inside
            // containers kept left-to-right.
            int nativeDirection = rtl ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR;
            if (tv.getTextDirection() != nativeDirection) tv.setTextDirection(nativeDirection);
            // EditText content is user input and is never replaced; only its hint and error are
            // translated.
            if (!(view instanceof EditText)) {
                String current = String.valueOf(tv.getText());
                // Text changed by someone else since our last write becomes
                // the new source.
                String previousApplied = lastApplied.get(tv);
                String source = originals.get(tv);
                // If the app set "Y" after this class wrote "X", "Y" differs from lastApplied,
                // becomes the new source and is translated.
                if (source == null || previousApplied != null && !current.equals(previousApplied)) {
                    source = current;
                    originals.put(tv, source);
                }
                String translated = t(context, source);
                if (!current.equals(translated)) {
                    tv.setText(translated);
                    lastApplied.put(tv, translated);
                }
                else lastApplied.put(tv, current);
            }
            CharSequence hint = tv.getHint();
            if (hint != null) {
                String currentHint = String.valueOf(hint);
                String previousHint = lastHints.get(tv);
                String source = originalHints.get(tv);
                if (source == null || previousHint != null && !currentHint.equals(previousHint)) {
                    source = currentHint;
                    originalHints.put(tv, source);
                }
                String translatedHint = t(context, source);
                if (!currentHint.equals(translatedHint)) tv.setHint(translatedHint);
                // The translated hint is recorded as written even when it already matched, keeping
                // the next source check consistent.
                lastHints.put(tv, translatedHint);
            }
            CharSequence error = tv.getError();
            if (error != null) {
                String currentError = String.valueOf(error);
                String previousError = lastErrors.get(tv);
                String source = originalErrors.get(tv);
                if (source == null || previousError != null && !currentError.equals(previousError)) {
                    source = currentError;
                    originalErrors.put(tv, source);
                }
                String translated = t(context, source);
                if (!currentError.equals(translated)) tv.setError(translated);
                lastErrors.put(tv, translated);
            }
            if (view instanceof EditText) {
                EditText input = (EditText) view;
                // START follows the layout direction set above, so input text aligns right in RTL
                // and left in LTR.
                int nativeGravity = Gravity.START | Gravity.CENTER_VERTICAL;
                if (input.getGravity() != nativeGravity) input.setGravity(nativeGravity);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The world flag is passed down unchanged, but it only affects the view whose id
                // is the content id.
                walk(group.getChildAt(i), context, rtl, world);
            }
        }
    }

}
