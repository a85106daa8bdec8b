/*
 * Validates and compares player names entirely in memory. normalize applies NFKC, trims, and
 * collapses each run of separator or whitespace characters into one space. canonical builds a
 * case-, space- and underscore-insensitive key from that result. error runs the length,
 * character-set and reserved-name checks in order and returns an Arabic message, or an empty
 * string, which isValid treats as success. isTakenError separately classifies server error text as
 * a duplicate-name failure.
 */
package com.mivovex;

import java.text.Normalizer;
import java.util.Locale;

public final class PlayerNameRules {
    private PlayerNameRules() {}

    /**
     * Entries are compared through canonical, so "Ad Min" or "KING" collide with "admin" or
     * "king".
     */
    private static final String[] RESERVED = {
            "لاعب", "ملك", "ملك مجهول", "بدون اسم", "غير معروف",
            "player", "king", "unknown", "null", "admin", "administrator"
    };

    public static String normalize(String value) {
        // Null becomes empty, so error reports the length message instead of throwing.
        if (value == null) return "";
        return Normalizer.normalize(value, Normalizer.Form.NFKC)
                .trim()
                .replaceAll("[\\p{Z}\\s]+", " ");
    }

    public static String canonical(String value) {
        // Example: "King_ Arthur" normalizes unchanged, lowercases to "king_ arthur", then loses
        // its space and underscore to give "kingarthur".
        return normalize(value).toLowerCase(Locale.ROOT).replace(" ", "").replace("_", "");
    }

    public static String error(String value) {
        String clean = normalize(value);
        // Code points are counted, so a surrogate pair counts as one character, and "  ab  "
        // counts as 2 after trimming.
        int length = clean.codePointCount(0, clean.length());
        if (length < 2 || length > 24) return "الاسم يجب أن يكون من حرفين إلى 24 حرفًا";
        if (!clean.matches("[\\p{L}\\p{N}_ ]+")) return "الاسم يقبل الحروف والأرقام والمسافة والشرطة السفلية فقط";
        String key = canonical(clean);
        for (String reserved : RESERVED) {
            if (key.equals(canonical(reserved))) return "اختر اسم ملك حقيقيًا بدل الاسم العام";
        }
        return "";
    }

    public static boolean isValid(String value) {
        return error(value).isEmpty();
    }

    public static boolean isTakenError(String message) {
        if (message == null) return false;
        String upper = message.toUpperCase(Locale.ROOT);
        // The match is a case-insensitive substring test, so "error: name_taken" counts.
        return upper.contains("NAME_TAKEN") || upper.contains("NICKNAME_TAKEN") || upper.contains("DUPLICATE_NAME") || upper.contains("DUPLICATE_NICKNAME");
    }
}
