/*
 * Formats a datestamp as a relative label: today, yesterday, or the weekday name for dates within
 * the past week, and otherwise uses the parent's format. Labels come from string resources looked
 * up by name through the context. Without a context, every label becomes an empty string.
 */
package com.welrolix.convesationui.structure

import android.content.Context
import com.welrolix.nanoengine.model.configuration.SimpleDatestampFormatFactory
import com.welrolix.sdkcore.utils.getDaysBetween
import com.welrolix.sdkcore.utils.getStringResource
import java.util.Calendar

class FriendlyDatestampFormatFactory(var context: Context? = null) : SimpleDatestampFormatFactory() {

    override fun formatDate(datestamp: Long): String {

        val date = Calendar.getInstance()
        val nowDate = Calendar.getInstance()

        date.timeInMillis = datestamp
        val daysBetween = getDaysBetween(nowDate.timeInMillis, date.timeInMillis)

        return when {
            // Only 0 through 6 get a label; 7 and any other value fall through to
            // super.formatDate. For example, a stamp three days back shows its weekday name.
            daysBetween <= 7 -> {
                when (daysBetween) {
                    0L -> getDateString("R.string.datestamp_today")
                    1L -> getDateString("R.string.datestamp_yesterday")
                    in 2..6 -> {
                        val dayOfWeek = date.get(Calendar.DAY_OF_WEEK)
                        getDateString(getDayOfWeekResourceName(dayOfWeek))
                    }
                    else -> super.formatDate(datestamp)
                }
            }
            else -> super.formatDate(datestamp)
        }
    }

    private fun getDayOfWeekResourceName(dayOfWeek :Int): String {

        return when(dayOfWeek){

            Calendar.SUNDAY -> "R.string.datestamp_sunday"
            Calendar.MONDAY -> "R.string.datestamp_monday"
            Calendar.TUESDAY -> "R.string.datestamp_tuesday"
            Calendar.WEDNESDAY -> "R.string.datestamp_wednesday"
            Calendar.THURSDAY -> "R.string.datestamp_thursday"
            Calendar.FRIDAY -> "R.string.datestamp_friday"
            Calendar.SATURDAY -> "R.string.datestamp_saturday"
            else -> ""

        }
    }

    private fun getDateString(resourceName: String): String {
        // Returns an empty string when the context is null or the lookup returns null.
        return context?.getStringResource(resourceName)?.toString() ?: ""
    }

}
