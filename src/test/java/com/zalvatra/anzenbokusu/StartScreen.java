/*
 * Robolectric entry point that opens one activity and reports what it shows. It resolves the class
 * from the screen property, builds an intent with typed extras, signs the package, then creates
 * the activity inside ExitTrap and runs the looper for two seconds. If the screen exits, it prints
 * the next started activity's action and the status; otherwise it prints the visible texts of the
 * window and of any showing dialog and writes their drawing to a PNG.
 */
package com.zalvatra.anzenbokusu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: opens a screen in Robolectric (the launcher screen unless -Dscreen names another, with
 * intent extras from -Dextras=key=value,...), prints the texts it shows and saves a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    @Test
    public void start() throws Exception {
        String screen = System.getProperty("screen", "BaseGesturePasswordActivity");
        // A name without a dot is taken as a simple class name in the mvp.ui.activity package.
        Class<?> screenClass = Class.forName(screen.contains(".") ? screen
                : "com.zalvatra.anzenbokusu.mvp.ui.activity." + screen);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screenClass);
        String extras = System.getProperty("extras", "");
        // An empty property yields no extras, since splitting an empty string would give one empty
        // pair.
        for (String pair : extras.isEmpty() ? new String[0] : extras.split(",")) {
            // Each pair must contain '='; limit 2 keeps later '=' signs in the value. Example:
            // flag=true, n=5, s=a=b give a boolean, an int and the string a=b; digits beyond int
            // range make parseInt throw.
            String[] keyValue = pair.split("=", 2);
            String value = keyValue[1];
            if (value.equals("true") || value.equals("false")) {
                intent.putExtra(keyValue[0], Boolean.parseBoolean(value));
            } else if (value.matches("-?\\d+")) {
                intent.putExtra(keyValue[0], Integer.parseInt(value));
            } else {
                intent.putExtra(keyValue[0], value);
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        // Signing happens before the activity is created so checks it runs at start-up see a
        // signed package.
        Screens.signPackage();

        // A one-slot array lets the lambda hand the created activity back out.
        Activity[] activity = new Activity[1];
        Integer status = ExitTrap.run(() -> {
            activity[0] = Robolectric.buildActivity((Class<? extends Activity>) screenClass, intent).setup().get();
            // Two seconds of looper time let delayed start-up work run before anything is read.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        });
        System.out.println("== " + screenClass.getSimpleName() + " ==");
        if (status != null) {
            Intent started = shadowOf(app).getNextStartedActivity();
            System.out.println("refused: started " + (started == null ? "nothing" : "a page (" + started.getAction() + ")")
                    + " and ended the process with status " + status);
            return;
        }
        print(activity[0].getWindow().getDecorView(), "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog --");
            print(dialog.getWindow().getDecorView(), "");
        }
        View root = activity[0].getWindow().getDecorView();
        // Math.max(1, ...) keeps createBitmap from rejecting a zero size when the decor view was
        // never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            // Centres the dialog: a 480 by 800 bitmap and a 400 by 300 dialog shift the canvas by
            // 40 and 250.
            canvas.translate((bitmap.getWidth() - dialogView.getWidth()) / 2f, (bitmap.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        // The path is relative to the working directory; mkdirs creates target/screens when
        // needed.
        File png = new File("target/screens/" + screenClass.getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // An invisible or gone view hides its whole subtree, so nothing below it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The indent is passed on unchanged, so every text line shares the starting
                // indent.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
