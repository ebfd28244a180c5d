package com.welrolix.convesationui.views.autocomplete

import android.widget.AutoCompleteTextView
import android.widget.ListPopupWindow
import android.widget.PopupWindow

import java.lang.reflect.Field

/**
 * Reads the value of a declared field by name via reflection, searching up the class hierarchy.
 */
private fun <T> AutoCompleteTextView.getProperty(property: String): T? {

    // getDeclaredField sees only fields declared on that exact class, so a miss retries on the
    // superclass. Returns null once the top of the hierarchy is passed.
    fun Class<*>.findField(): Field? {
        return try {
            getDeclaredField(property)
        } catch (ex: NoSuchFieldException) {
            superclass?.findField()
        }
    }

    // Starts from the runtime class, so subclasses still reach a field declared higher up.
    val autoCompleteTextViewClass: Class<*> = this::class.java

    return autoCompleteTextViewClass.findField()?.let {
        // Needed before get() can read a private field.
        it.isAccessible = true
        it.get(this) as? T
    }
}


/**
 * Returns the [PopupWindow] held by the view's internal [ListPopupWindow], or null if it can't be reached.
 */
internal fun AutoCompleteTextView.internalPopup(): PopupWindow?{
    // Any reflection failure, including a missing field, is turned into a null result.
    return try{
        this.getProperty<ListPopupWindow>("mPopup")?.let { listPopup ->
            listPopup.javaClass.getDeclaredField("mPopup").let {
                it.isAccessible = true
                (it.get(listPopup) as? PopupWindow)
            }
        }
    } catch (e : Exception) {
        null
    }
}
