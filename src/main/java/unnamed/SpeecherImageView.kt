/*
 * Hosts one child ImageView inside a SpeecherView and sizes itself to the largest image size
 * measured so far, plus padding, with the image centered. The child mirrors the parent's drawable
 * state but takes no clicks or focus. A selection change animates the image's current drawable in
 * a task posted to the image.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.welrolix.accessibility.components.SpeecherView
import com.welrolix.convesationui.structure.animate

open class SpeecherImageView(
    context: Context, attributes: AttributeSet?)
    : SpeecherView (context, attributes) {

    val image: ImageView = ImageView(context, attributes)
    /**
     * Start at -1 and only ever grow, so the view keeps its largest size; an image measured at
     * 40x30 and then at 20x20 still reports 40x30.
     */
    var maxWidth = -1
    var maxHeighth = -1

    init {
        image.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        image.scaleType = ImageView.ScaleType.CENTER_INSIDE
        image.id = View.NO_ID
        image.isDuplicateParentStateEnabled = true
        image.isClickable = false
        image.isFocusable = false
        image.isFocusableInTouchMode = false
        addView(image)
    }

    fun setImageDrawable(drawable: Drawable) {
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        image.setImageDrawable(drawable)
        requestLayout()
        invalidate()
    }

    override fun onMeasure(measureSpecWidth: Int, measureSpecHeight: Int) {
        super.onMeasure(measureSpecWidth, measureSpecHeight)

        val (width, height) = imageMeasure(measureSpecWidth, measureSpecHeight)
        setMeasuredDimension(width + paddingLeft + paddingRight, height + paddingTop + paddingBottom)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)

        val measureSpecWidth = View.MeasureSpec.makeMeasureSpec(r, b)
        val measureSpecHeight = View.MeasureSpec.makeMeasureSpec(r, b)

        val (width, height) = imageMeasure(measureSpecWidth, measureSpecHeight)

        // With a width of 100, an image 40 wide, paddingLeft 10 and paddingRight 0, left is 50 -
        // 20 + 10 = 40.
        val left = (r - l) / 2f - width / 2f + (paddingLeft - paddingRight)
        val top = (b - t) / 2f - height / 2f + (paddingTop - paddingBottom)

        image.layout(left.toInt(), top.toInt(), left.toInt() + width, top.toInt() + height)
    }

    private fun imageMeasure(measureSpecWidth: Int, measureSpecHeight: Int): Pair<Int, Int> {
        image.measure(measureSpecWidth, measureSpecHeight)

        maxWidth = kotlin.math.max(maxWidth, image.measuredWidth)
        maxHeighth = kotlin.math.max(maxHeighth, image.measuredHeight)

        return Pair(maxWidth, maxHeighth)
    }

    /**
     * A disabled view returns false without running its click listener.
     */
    override fun callOnClick(): Boolean {
        if (!isEnabled) {
            return false
        }

       return super.callOnClick()
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        image.post {
            val drawable = image.drawable as? StateListDrawable
            // A StateListDrawable yields the drawable for its current state; if there is no
            // drawable at all, nothing animates.
            val current: Drawable = drawable?.current ?: image.drawable ?: return@post
            current.animate(selected)
        }
    }
}
