/*
 * Changes a height through the view's LayoutParams on every frame, not through a scale transform,
 * so neighbouring views reflow as it runs.
 */
package app.sg.busleh.map;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's height from what it is now to the given height.
 */
public class ResizeAnimation extends Animation {

    View view;
    int startHeight;
    int targetHeight;

    public ResizeAnimation(View view, int height) {
        this.view = view;
        // The start height is read at construction, so build the animation just before starting
        // it.
        this.startHeight = view.getLayoutParams().height;
        this.targetHeight = height;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // For example, with a start of 100, a target of 300 and a time of 0.5, the height is 200.
        view.getLayoutParams().height = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
