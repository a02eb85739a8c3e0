// A small stand-in for the pattern lock view library, written for this project
// (the real library is not served by any registry).
package com.andrognito.patternlockview.listener;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

/** Callbacks for the drawing of a pattern on a {@link PatternLockView}. */
public interface PatternLockViewListener {

    /** The user started drawing a pattern. */
    void onStarted();

    /** One or more dots were added to the pattern being drawn. */
    void onProgress(List<PatternLockView.Dot> progressPattern);

    /** The user lifted the finger after drawing a non-empty pattern. */
    void onComplete(List<PatternLockView.Dot> pattern);

    /** The pattern was cleared. */
    void onCleared();
}
