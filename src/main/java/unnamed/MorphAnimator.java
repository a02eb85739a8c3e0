/*
 * Animates a button's width between its normal size and a circle, keeping the pre-morph state in
 * the button's tag so a later morphBack can restore it. A static factory picks the direction,
 * radius optionally sets the circle size, and start or startThen runs a 250 ms width animation
 * that calls the end action when done. Morphing back with no stored state only runs the end
 * action.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * 按钮变形：收成一个圆（腾出位置给进度条），或者变回原来的样子
 */
public class MorphAnimator {
    private final Button button;
    private final boolean toCircle;
    private int radius;

    private MorphAnimator(Button button, boolean toCircle) {
        this.button = button;
        this.toCircle = toCircle;
    }

    public static MorphAnimator morphToCircle(Button button) {
        return new MorphAnimator(button, true);
    }

    public static MorphAnimator morphBack(Button button) {
        return new MorphAnimator(button, false);
    }

    public MorphAnimator radius(int radius) {
        this.radius = radius;
        return this;
    }

    public void start() {
        startThen(null);
    }

    /** 变形结束后执行 endAction */
    public void startThen(Runnable endAction) {
        // The tag must be empty or an Original; any other tag value makes this cast fail.
        Original original = (Original) button.getTag();
        // Only the first morph to a circle takes a snapshot, so repeated calls keep the size and
        // text from before any morph.
        if (toCircle && original == null) {
            original = new Original(button.getWidth(), button.getLayoutParams().width, button.getText());
            button.setTag(original);
        }
        if (original == null) {
            if (endAction != null) {
                endAction.run();
            }
            return;
        }
        ViewGroup.LayoutParams params = button.getLayoutParams();
        // Example: height 48 and radius 30 give max(48, 60) = 60; with radius left at 0 the circle
        // is as wide as the button is tall.
        int targetWidth = toCircle ? Math.max(button.getHeight(), 2 * radius) : original.width;
        ValueAnimator animator = ValueAnimator.ofInt(button.getWidth(), targetWidth);
        animator.setDuration(250);
        animator.addUpdateListener(animation -> {
            params.width = (int) animation.getAnimatedValue();
            button.setLayoutParams(params);
        });
        button.setText(toCircle ? "" : original.text);
        button.setEnabled(!toCircle);
        Original saved = original;
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!toCircle) {
                    // The layout-params width is restored rather than the measured pixel width, so
                    // a match or wrap rule comes back; clearing the tag lets the next morph take a
                    // fresh snapshot.
                    params.width = saved.layoutWidth;
                    button.setLayoutParams(params);
                    button.setTag(null);
                }
                if (endAction != null) {
                    endAction.run();
                }
            }
        });
        animator.start();
    }

    private static class Original {
        final int width;
        final int layoutWidth;
        final CharSequence text;

        Original(int width, int layoutWidth, CharSequence text) {
            this.width = width;
            this.layoutWidth = layoutWidth;
            this.text = text;
        }
    }
}
