// A small stand-in for the pattern lock view library, written for this project
// (the real library is not served by any registry).
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;

import java.util.ArrayList;
import java.util.List;

/** Converts patterns to and from strings of dot ids (one digit per dot). */
public class PatternLockUtils {

    private PatternLockUtils() {
    }

    /** Returns one digit per dot, the dot id (row * dotCount + column); "" for null. */
    public static String patternToString(PatternLockView view, List<PatternLockView.Dot> pattern) {
        if (pattern == null) {
            return "";
        }
        int count = view.getDotCount();
        StringBuilder sb = new StringBuilder();
        for (PatternLockView.Dot dot : pattern) {
            sb.append(dot.getRow() * count + dot.getColumn());
        }
        return sb.toString();
    }

    /** The inverse of {@link #patternToString}. */
    public static List<PatternLockView.Dot> stringToPattern(PatternLockView view, String string) {
        List<PatternLockView.Dot> result = new ArrayList<>();
        if (string == null) {
            return result;
        }
        int count = view.getDotCount();
        for (int i = 0; i < string.length(); i++) {
            int id = Character.getNumericValue(string.charAt(i));
            result.add(PatternLockView.Dot.of(id / count, id % count));
        }
        return result;
    }
}
