/*
 * Declares the controller contract that chat element view holders use for styling, feature flags,
 * read-more thresholds and string lookup. Implementers must supply elementUIProvider, which has no
 * default here. Feature flags and the threshold are read from UiConfigurations.FeaturesDefaults.
 * The text style, timestamp style, date format factory and feedback configuration getters build a
 * new default instance on every read. Empty is a ready implementation that returns strings
 * unchanged.
 */
package com.welrolix.convesationui.viewholder.controllers

import android.content.Context

import com.welrolix.convesationui.structure.CustomStringProvider
import com.welrolix.convesationui.structure.UiConfigurations
import com.welrolix.convesationui.structure.providers.ChatElementsUIProvider
import com.welrolix.nanoengine.FeedbackConfiguration
import com.welrolix.nanoengine.model.configuration.readmoreThresholdRange
import com.welrolix.nanoengine.model.configuration.DatestampFormatFactory
import com.welrolix.nanoengine.model.configuration.SimpleDatestampFormatFactory
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle
import com.welrolix.sdkcore.utils.Event
import com.welrolix.sdkcore.utils.EventListener

interface UIElementController: EventListener, CustomStringProvider {

    /**
     * The answer comes only from the shared FeaturesDefaults table, keyed by the feature name.
     */
    fun isEnabled(feature:String, defaultValue:Boolean): Boolean {
        return UiConfigurations.FeaturesDefaults.isEnabled(feature)
    }

    val textStyleConfig
        get() = StyleConfig.empty()

    val timestampStyle
        get() = TimestampStyle.empty()

    val datestampFormatFactory: DatestampFormatFactory
        get() = SimpleDatestampFormatFactory()

    /**
     * Falls back to the lower bound of readmoreThresholdRange when FeaturesDefaults has no
     * "ReadmoreThreshold" entry; a stored value that is not an Int throws ClassCastException from
     * the cast. Text shorter than the threshold gets 0, so it is not cut.
     */
    fun getReadmoreThreshold(sourceLength: Int): Int =
            (UiConfigurations.FeaturesDefaults.getDefault("ReadmoreThreshold") as Int? ?: readmoreThresholdRange.first)
                    .takeIf { sourceLength >= it } ?: 0

    val feedbackConfiguration: FeedbackConfiguration
        get()  = FeedbackConfiguration()

    val elementUIProvider: ChatElementsUIProvider

    /**
     * The qualified super call runs EventListener's default handling, so implementers can override
     * this and still reach it.
     */
    override fun handleEvent(name: String, event: Event) {
        super<EventListener>.handleEvent(name, event)
    }

    /**
     * Open so callers can override single members. The provider is built once from the context
     * when the object is created, and both provide overloads echo their input, dropping any
     * formatArgs.
     */
    open class Empty(context: Context): UIElementController {
        override val elementUIProvider: ChatElementsUIProvider = ChatElementsUIProvider(context)
        override fun provide(id: String, vararg formatArgs: String): String {
            return id
        }
        override fun provide(input: String): String {
            return input
        }
    }
}
