/*
 * Holds one feedback value plus optional display text and icon.
 */
package com.welrolix.convesationui.structure.feedback

import android.graphics.drawable.Drawable

class FeedbackOption(val value:String, var text:String? = null, var drawable: Drawable? = null)
