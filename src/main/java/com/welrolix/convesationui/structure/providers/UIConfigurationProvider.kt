/*
 * Combines the chat, feedback and general configuration contracts into one interface with defaults
 * for text, timestamp and date formatting; implementers must still supply readmoreThreshold.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context

import com.welrolix.convesationui.structure.FriendlyDatestampFormatFactory
import com.welrolix.nanoengine.model.configuration.ConfigurationProvider
import com.welrolix.nanoengine.model.configuration.DatestampFormatFactory
import com.welrolix.nanoengine.model.configuration.FeedbackConfigurationProvider
import com.welrolix.nanoengine.model.configuration.SimpleDatestampFormatFactory
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle

interface UIConfigurationProvider : ConfigurationProvider, FeedbackConfigurationProvider, ChatConfiguration {

    fun textStyle() = StyleConfig.empty()
    fun timeStampStyle():TimestampStyle = TimestampStyle.empty()

    /**
     * With a context, a FriendlyDatestampFormatFactory is built from it; with none, which is the
     * default, a SimpleDatestampFormatFactory is returned.
     */
    fun datestampFormatFactory( context: Context? = null) :DatestampFormatFactory = context?.let { FriendlyDatestampFormatFactory(it) }?: SimpleDatestampFormatFactory()

    val readmoreThreshold: Int

    /**
     * Delegates to ConfigurationProvider's implementation by name, rather than to any other
     * inherited version.
     */
    override fun isEnabled(name: String, defaultStatus: Boolean): Boolean {
        return super<ConfigurationProvider>.isEnabled(name, defaultStatus)
    }
}
