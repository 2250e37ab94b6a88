package animation

import android.animation.ObjectAnimator
import android.view.View

/**
 * Builds the pair of animators that scale a view from its full size to the given scale, on both
 * axes together; the caller sets duration and repetition.
 */
class ScaleAnimatorCreator(private val scale: Float) {

    fun create(view: View?): Array<ObjectAnimator> = arrayOf(
        ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, scale),
        ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, scale)
    )
}
