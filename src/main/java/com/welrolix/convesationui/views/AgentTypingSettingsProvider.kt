/*
 * Holds mutable settings for the agent-typing indicator: gravity, an optional drawable and text,
 * drawable padding, and margins. AgentTypingViewController reads them only in its constructor.
 */
package com.welrolix.convesationui.views

import android.support.annotation.DrawableRes
import android.view.Gravity

class AgentTypingSettingsProvider {
    var gravity: Int = Gravity.BOTTOM
    @DrawableRes
    var compoundDrawable: Int? = null
    var drawablePadding: Int = 0
    var compoundText: String? = null

    var rightMargin: Int = 0
        private set
    var leftMargin: Int =  0
        private set
    var bottomMargin: Int = 0
        private set
    var topMargin: Int = 0
        private set

    /**
     * The argument order is top, left, right, bottom, not Android's usual left, top, right,
     * bottom.
     */
    fun setMargins(top:Int,left:Int,right:Int,bottom:Int) {
        this.rightMargin = right
        this.leftMargin = left
        this.bottomMargin = bottom
        this.topMargin = top
    }
}
