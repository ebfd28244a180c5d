/*
 * Supplies the icons, backgrounds and text styles for positive and negative feedback controls.
 * Defaults builds the negative icons from app resources. Its selected icon is derived from the
 * idle icon by wrapping it with DrawableCompat and tinting it white, so changing the idle resource
 * changes both icons.
 */
package com.welrolix.convesationui.structure.feedback

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.support.v4.graphics.drawable.DrawableCompat

import com.welrolix.convesationui.R
import com.welrolix.nanoengine.model.configuration.StyleConfig

interface FeedbackUIConfig {
    fun getPositiveIdleIcon(): Drawable
    fun getPositiveSelectedIcon(): Drawable
    /**
     * This takes a Context because the icon is loaded from the app's resources.
     */
    fun getNegativeIdleIcon( context: Context ): Drawable
    fun getNegativeSelectedIcon(context: Context): Drawable

    fun getNegativeForegroundStyle(): StyleConfig
    fun getPositiveForegroundStyle(): StyleConfig

    fun getNegativeBackground(): Drawable
    fun getPositiveBackground(): Drawable


    class Defaults : FeedbackUIConfig {

        override fun getPositiveIdleIcon(): Drawable {
            TODO("not implemented")
        }

        override fun getPositiveSelectedIcon(): Drawable {
            TODO("not implemented")
        }

        override fun getNegativeIdleIcon(context: Context): Drawable {
            // Each call loads the drawable from resources again, and the selected icon builds on
            // this result.
            return context.resources.getDrawable( R.drawable.feedback_negative_icon )
        }

        override fun getNegativeSelectedIcon(context: Context): Drawable {
            // The drawable is wrapped before setTint so that the tint also applies on older
            // platform levels, where Drawable has no native tinting.
            val wrappedDrawable: Drawable = DrawableCompat.wrap(getNegativeIdleIcon(context));
            DrawableCompat.setTint(wrappedDrawable, Color.WHITE);

            return wrappedDrawable
        }

        override fun getNegativeForegroundStyle(): StyleConfig {
            TODO("not implemented")
        }

        override fun getPositiveForegroundStyle(): StyleConfig {
            TODO("not implemented")
        }

        override fun getNegativeBackground(): Drawable {
            TODO("not implemented")
        }

        override fun getPositiveBackground(): Drawable {
            TODO("not implemented")
        }

    }
}
