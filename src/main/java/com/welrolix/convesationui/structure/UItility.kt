/*
 * Standalone view helpers: styling text from a StyleConfig, tinting and placing compound
 * drawables, detaching views, API-dependent ConstraintSet side ids, chat element conversion and
 * drawable animation control.
 */
package com.welrolix.convesationui.structure

import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.constraint.ConstraintSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.convesationui.structure.elements.ContentChatElement
import com.welrolix.convesationui.structure.elements.StorableChatElement
import com.welrolix.nanoengine.model.configuration.StyleConfig

/**
 * Each attribute uses styleConfig's value and falls back to defaultStyle only when that value is
 * null; a resulting NoneSize, NoneColor or null leaves that attribute of the view unchanged.
 */
fun TextView.setStyleConfig(styleConfig: StyleConfig, defaultStyle: StyleConfig = StyleConfig.empty()) {

    ((styleConfig.size ?: defaultStyle.size)?.takeIf { it != NoneSize })?.let {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, it.toFloat())
    }

    ((styleConfig.color ?: defaultStyle.color)?.takeIf { it != NoneColor })?.let {
        setTextColor(it)
    }

    (styleConfig.font ?: defaultStyle.font)?.let {
        typeface = it
    }
}

/**
 * compoundLocation indexes compoundDrawables in left, top, right, bottom order; an empty slot is
 * skipped, and NoneColor removes the tint.
 */
fun TextView.setCompoundDrawableColor(compoundLocation: Int, color: Int) {

    this.compoundDrawables[compoundLocation]?.let {

        if (color == NoneColor ) it.clearColorFilter()
        else it.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    }
}

fun TextView.placeDrawable(drawable: Drawable?, drawablePosition: Int) {

    // Every other slot stays null, so the other compound drawables are cleared;
    // setCompoundDrawables uses the drawable's own bounds.
    val drawableLocationArray = arrayOfNulls<Drawable>(4)
    drawableLocationArray[drawablePosition] = drawable

    this.setCompoundDrawables(
            drawableLocationArray[0],
            drawableLocationArray[1],
            drawableLocationArray[2],
            drawableLocationArray[3]
    )
}

fun View.removeViewFromParent() {
    (this.parent as? ViewGroup)?.removeView(this)
}

// ConstraintSet side ids: LEFT/RIGHT below API 17, START/END from API 17
val ConstraintStartCompat = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) ConstraintSet.LEFT else ConstraintSet.START

val ConstraintEndCompat = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) ConstraintSet.RIGHT else ConstraintSet.END

/**
 * An object that already is a ChatElement is returned as it is; any other is wrapped.
 */
fun StorableChatElement.toChatElement():ChatElement = this as? ChatElement ?: ContentChatElement(this)

/**
 * Non-animation drawables are ignored.
 */
fun Drawable.animate(start:Boolean) {
    (this as? AnimationDrawable)?.run {
        when {
            start -> {start()}
            else -> {stop()}
        }
    }
}
