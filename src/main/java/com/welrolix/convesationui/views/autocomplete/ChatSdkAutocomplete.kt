/*
 * Reads private fields of an AutoCompleteTextView by reflection to reach the PopupWindow inside
 * its ListPopupWindow.
 */
package com.welrolix.convesationui.views.autocomplete

import android.widget.AutoCompleteTextView
import android.widget.ListPopupWindow
import android.widget.PopupWindow

import java.lang.reflect.Field

/**
 * Searches the class, then each superclass, for the named field; returns null if none declares it,
 * and the cast to T is unchecked.
 */
private fun <T> getProperty(view: AutoCompleteTextView, property:String): T? {
    fun findField(clazz:Class<*>) : Field? =
        try {
            clazz.getDeclaredField(property)
        } catch (ex: NoSuchFieldException) {
            clazz.superclass?.let { findField(it) }
        }

    return findField(view.javaClass)?.let {
        it.isAccessible = true
        it.get(view) as T?
    }
}

internal fun internalPopup(view: AutoCompleteTextView) : PopupWindow? {

    // Any reflection failure yields null instead of throwing.
    return try {
        getProperty<ListPopupWindow>(view,"mPopup")?.let {
            val popUpField = it.javaClass.getDeclaredField("mPopup")
            popUpField.isAccessible = true
            popUpField.get(it) as? PopupWindow
        }
    } catch (e: Exception) {
        null
    }
}
