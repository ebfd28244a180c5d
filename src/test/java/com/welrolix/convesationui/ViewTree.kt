package com.welrolix.convesationui

import android.view.View
import android.view.ViewGroup

/** This view and every view inside it, depth first. */
internal fun View.tree(): List<View> =
    listOf(this) + ((this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).tree() } } ?: listOf())
