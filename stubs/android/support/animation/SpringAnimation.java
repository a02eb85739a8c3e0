// Stand-in for the support dynamic-animation library (not served): a spring that moves one view
// property to its final position, integrated frame by frame from stiffness, damping and start velocity.
package android.support.animation;

import android.animation.ValueAnimator;
import android.view.View;

public class SpringAnimation {
    public static final ViewProperty TRANSLATION_Y = new ViewProperty() {
        @Override
        public void setValue(View view, float value) {
            view.setTranslationY(value);
        }

        @Override
        public float getValue(View view) {
            return view.getTranslationY();
        }
    };

    public interface ViewProperty {
        void setValue(View view, float value);

        float getValue(View view);
    }

    public static class SpringForce {
        private float stiffness = 1500f;
        private float dampingRatio = 0.5f;

        public SpringForce setStiffness(float stiffness) {
            this.stiffness = stiffness;
            return this;
        }

        public SpringForce setDampingRatio(float dampingRatio) {
            this.dampingRatio = dampingRatio;
            return this;
        }
    }

    private final View view;
    private final ViewProperty property;
    private final float finalPosition;
    private final SpringForce spring = new SpringForce();
    private float startVelocity;

    public SpringAnimation(View view, ViewProperty property, float finalPosition) {
        this.view = view;
        this.property = property;
        this.finalPosition = finalPosition;
    }

    public SpringForce getSpring() {
        return spring;
    }

    public SpringAnimation setStartVelocity(float startVelocity) {
        this.startVelocity = startVelocity;
        return this;
    }

    public void start() {
        final float[] state = {property.getValue(view), startVelocity};
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        // The run always lasts 1000 ms and then snaps to the final position. The library's spring
        // instead keeps going until it settles near the final position, however long that takes.
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private long lastTime = -1;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                long time = animation.getCurrentPlayTime();
                float dt = lastTime < 0 ? 0 : (time - lastTime) / 1000f;
                lastTime = time;
                if (animation.getAnimatedFraction() >= 1f) {
                    property.setValue(view, finalPosition);
                    return;
                }
                float damping = 2 * spring.dampingRatio * (float) Math.sqrt(spring.stiffness);
                for (float step = 0; step < dt; step += 0.004f) {
                    float h = Math.min(0.004f, dt - step);
                    float acceleration = -spring.stiffness * (state[0] - finalPosition) - damping * state[1];
                    state[1] += acceleration * h;
                    state[0] += state[1] * h;
                }
                property.setValue(view, state[0]);
            }
        });
        animator.start();
    }
}
