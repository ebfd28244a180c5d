// Stand-in for the maker's SDK (not available), written from the project's callers.
package com.welrolix.sdkcore.utils

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.support.annotation.IdRes
import android.support.annotation.LayoutRes
import android.support.annotation.StringRes
import android.text.Spanned
import android.text.SpannedString
import android.text.style.URLSpan
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.RelativeLayout
import java.lang.ref.SoftReference
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** The drawable named [name] ("R.drawable.x" or "x"), or null when there is none. */
fun getDrawableResource(context: Context?, name: String?): Drawable? {
    val id = context?.let { resourceId(it, name, "drawable") } ?: return null
    return try {
        context.getDrawable(id)
    } catch (e: Resources.NotFoundException) {
        null
    }
}

/** [value], or the string resource [defaultRes] when it is null. */
fun defaultsTo(value: String?, context: Context?, @StringRes defaultRes: Int): String =
    value ?: context?.getStringResource(defaultRes) ?: ""

/** This string, or the string resource named [resName] when it is null. */
fun String?.defaultsTo(context: Context?, resName: String): String =
    this ?: getStringResource(context, resName) ?: ""

/** The typeface from the asset file [name], else the system family of that name. */
fun getTypeface(context: Context, name: String): Typeface? = try {
    Typeface.createFromAsset(context.assets, name)
} catch (e: RuntimeException) {
    Typeface.create(name, Typeface.NORMAL)
}

fun <T> softRef(obj: T): SoftReference<T> = SoftReference(obj)

/** Runs [block] with [value] on the main thread: now when already there, else posted. */
fun <T> runMain(value: T, block: (T) -> Unit) = value.runMain(block)

/** [value] dp in pixels. */
fun toPx(value: Int): Int = value.toPx()

/** [value] dp in pixels. */
fun getPx(value: Int): Int = value.toPx()

/** [value] dp in pixels. */
fun getDp(value: Int): Int = value.toPx()

fun getMillisec(seconds: Int): Long = TimeUnit.SECONDS.toMillis(seconds.toLong())

fun isPortraitMode(context: Context?): Boolean = context?.isPortraitMode() ?: true

@JvmOverloads
fun visibility(view: View, visible: Boolean, hiddenVisibility: Int = View.GONE) {
    view.visibility = if (visible) View.VISIBLE else hiddenVisibility
}

/** This time formatted with [pattern], or null when the pattern is not valid. */
fun Long.toDateFormat(pattern: String): String? = try {
    SimpleDateFormat(pattern, Locale.getDefault()).format(Date(this))
} catch (e: IllegalArgumentException) {
    null
}

fun isSameDay(t1: Long, t2: Long): Boolean = getDaysBetween(t1, t2) == 0L

/** Calendar days from the day of [toMillis] to the day of [fromMillis] (1 when toMillis is the day before). */
fun getDaysBetween(fromMillis: Long, toMillis: Long): Long {
    fun dayStart(millis: Long) = Calendar.getInstance().apply {
        timeInMillis = millis
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }
    val from = dayStart(fromMillis)
    val to = dayStart(toMillis)
    // Whole days between the two midnights, rounded so that a daylight-saving hour does not count.
    return Math.round((from.timeInMillis - to.timeInMillis) / TimeUnit.DAYS.toMillis(1).toDouble())
}

fun String.isEmail(): Boolean = Patterns.EMAIL_ADDRESS.matcher(this).matches()

fun String.toSpanned(): Spanned = SpannedString(this)

fun Spanned.hasUrlSpan(): Boolean = getSpans(0, length, URLSpan::class.java).isNotEmpty()

fun RelativeLayout.LayoutParams.removeRuleCompat(verb: Int) = removeRule(verb)

fun <T> T?.notNull(block: (T) -> Unit) {
    if (this != null) block(this)
}

/** The children of this group. */
val ViewGroup.children: List<View>
    get() = (0 until childCount).map { getChildAt(it) }

/** The children of this view when it is a group, else none. */
fun View.children(): List<View> = (this as? ViewGroup)?.children ?: emptyList()

fun ViewGroup.inflate(@LayoutRes layoutRes: Int, root: ViewGroup, attachToRoot: Boolean): View =
    LayoutInflater.from(context).inflate(layoutRes, root, attachToRoot)

/** Inflates [layoutRes] in place of [stub], or, once the stub is gone, into [parent]. */
fun inflate(stub: ViewStub?, @LayoutRes layoutRes: Int, parent: ViewGroup?, attachToRoot: Boolean): View? =
    stub?.apply { layoutResource = layoutRes }?.inflate()
        ?: parent?.let { LayoutInflater.from(it.context).inflate(layoutRes, it, attachToRoot) }

/** The view with [id]: this view itself, or one of its descendants. */
fun View.findOptionalIncSelf(@IdRes id: Int): View? = if (this.id == id) this else findViewById(id)

/** The same, as a [T]; called with the type argument. */
@JvmName("findOptionalIncSelfAs")
fun <T : View> View.findOptionalIncSelf(@IdRes id: Int): T? =
    @Suppress("UNCHECKED_CAST") ((if (this.id == id) this else findViewById<View>(id)) as? T)

@JvmName("findOptionalIncSelfIn")
fun <T : View> findOptionalIncSelf(view: View, @IdRes id: Int): T? = view.findOptionalIncSelf<T>(id)

/** The fields of this object and their values, for toString. */
fun Any.stringFields(): String = javaClass.simpleName + javaClass.declaredFields
    .filterNot { java.lang.reflect.Modifier.isStatic(it.modifiers) }
    .joinToString(", ", "(", ")") { field ->
        field.isAccessible = true
        "${field.name}=${field.get(this)}"
    }

/** A lazily initialised property that may also be set. */
fun <T> lazyM(initializer: () -> T): ReadWriteProperty<Any?, T> = object : ReadWriteProperty<Any?, T> {
    private var initialized = false
    private var value: T? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        if (!initialized) setValue(thisRef, property, initializer())
        @Suppress("UNCHECKED_CAST")
        return value as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        this.value = value
        initialized = true
    }
}
