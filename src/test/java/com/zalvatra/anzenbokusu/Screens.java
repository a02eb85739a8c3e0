/*
 * Static helpers for Robolectric screen tests. Background results reach the UI as posts to the
 * paused main looper, so tests call idle, idleFor or waitFor to run them. draw and dotColor map
 * dot ids to cell centres of a three-by-three grid inside the pattern view's padding; the rest
 * click views, read the snackbar and latest dialog, sign the package and open the
 * anzenbokusu_xposed_prefs file.
 */
package com.zalvatra.anzenbokusu;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Helpers the screen tests share: the main looper, background work, the pattern view's touch. */
public final class Screens {
    public static void idle() {
        // Runs every task already due on the paused main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        // Moves the looper clock forward, also running tasks delayed by up to that many
        // milliseconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (work on Rx's io thread posts back to it). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Fails with an AssertionError after about ten seconds of wall time; each round sleeps 10
        // ms so the io thread can finish, then runs what it posted.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            idle();
        }
    }

    /** Draws the dots (ids 0..8, row by row) with one finger, as a user would. */
    public static void draw(PatternLockView view, int... dots) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            // The first dot starts the touch and each later one is a move; event times step by 1
            // ms from the same down time.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i, action, x(view, dots[i]), y(view, dots[i]), 0));
        }
        int last = dots[dots.length - 1];
        // The gesture ends with an up at the last dot, so a single dot gives a down then an up.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + dots.length, MotionEvent.ACTION_UP, x(view, last), y(view, last), 0));
    }

    /** The colour that the pattern view shows at the centre of that dot. */
    public static int dotColor(PatternLockView view, int dot) {
        // The view must already be laid out: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) x(view, dot), (int) y(view, dot));
    }

    private static float x(View view, int dot) {
        // Example: width 300 and no padding give cells of 100, so dot 5 (column 2, row 1) lands at
        // x 250, y 150.
        float cell = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
        return view.getPaddingLeft() + cell * (dot % 3 + 0.5f);
    }

    private static float y(View view, int dot) {
        float cell = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
        return view.getPaddingTop() + cell * (dot / 3 + 0.5f);
    }

    /** Taps the view with that id (and lets the click's follow-ups run, ButterKnife's debounce among them). */
    public static void click(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The text of the snackbar the screen shows, or null. */
    public static String snackbarText(android.app.Activity activity) {
        // Idling first lets a snackbar that was only posted actually show; null means no snackbar
        // text view is in the window.
        idle();
        TextView text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** The support AlertDialog the screen showed last. */
    public static AlertDialog latestDialog() {
        // Null when no dialog was shown; the cast fails if the latest dialog is not a support
        // AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the dialog shown last. */
    public static void press(int whichButton) {
        latestDialog().getButton(whichButton).performClick();
        idle();
    }

    /** Signs the package as on a device (with a key of its own, not the one the checks expect). */
    public static void signPackage() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Replaces the package's signatures in the shadow package manager with one fixed
        // signature, so signature checks see a signed package.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new android.content.pm.Signature[]{new android.content.pm.Signature("3082")};
    }

    public static SharedPreferences xposedPrefs() {
        // Tests read mirrored password values from this file, separate from the PrefsUtils store.
        return RuntimeEnvironment.getApplication().getSharedPreferences("anzenbokusu_xposed_prefs", Context.MODE_PRIVATE);
    }

    private Screens() {
    }
}
