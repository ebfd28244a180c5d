/*
 * Turns a chat element into readout text. The constructor turns the element's HTML content into
 * the plain-text body. For options elements, it also builds persistent and quick option lists.
 * toReadout puts the message's own prefix and body first, then the persistent options, then the
 * quick options. Option prefixes are taken from the companion defaults, which stay empty until
 * setDefaults loads them before messages are built.
 */
package com.welrolix.convesationui.bot

import android.content.Context
import android.text.Html
import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.convesationui.structure.elements.OptionsChatElement
import com.welrolix.nanoengine.model.conversation.statement.QuickOption
import com.welrolix.nanoengine.model.coremodel.ChannelsBase

open class ReadoutMessage(
    chatElement: ChatElement? = null
) : ReadoutOption {

    override var body: String? = ""
    override var kind: String? = ""
    override var prefix: String? = ""
    open var quickOptions: List<ReadoutOption>? = null
    open var persistentOptions: List<ReadoutOption>? = null

    init {
        chatElement?.let {
            // Html.fromHtml removes the markup. A trailing newline it can leave is dropped so the
            // body does not end with a blank line.
            body = Html.fromHtml(it.content).removeSuffix("\n").toString()
            parseOptions(it)
        }
    }

    /**
     * Each option's toReadout already ends with a newline, so joining with "\n" leaves a blank
     * line between options. A null list adds nothing.
     */
    override fun toReadout() = super.toReadout() + toReadout(persistentOptions) + toReadout(quickOptions)

    override fun toString() = toReadout()

    fun setPersistentPrefix(prefix: String?) {
        persistentOptions?.let {
            setPrefix(it, prefix)
        }
    }

    fun setQuickPrefix(prefix: String?) {
        quickOptions?.let {
            setPrefix(it, prefix)
        }
    }

    /**
     * Option lists are assigned only when they are non-empty, so an options element whose lists
     * are empty still counts as empty if its body is blank.
     */
    fun isEmpty() = body.orEmptyTrim().isEmpty() && persistentOptions == null && quickOptions == null

    protected open fun parsePersistent(element: ChatElement) {
        (element as? OptionsChatElement)?.persistentOptions?.let { options ->
            if (options.isNotEmpty()) {
                persistentOptions = parseOptions(options, PersistentItemPrefix)
            }
        }
    }

    private fun parseOptions(chatElement: ChatElement) {
        parsePersistent(chatElement)
        parseQuick(chatElement)
    }

    private fun parseQuick(element: ChatElement) {
        (element as? OptionsChatElement)?.quickOptions?.let { options ->
            if (options.isNotEmpty()) {
                quickOptions = parseOptions(options, QuickItemPrefix)
            }
        }
    }

    private fun setPrefix(list: List<ReadoutOption>, prefix: String?) = list.forEach { it.prefix = prefix.orEmptyTrim() }

    private fun toReadout(list: List<ReadoutOption>?) = list?.joinToString("\n") { it.toReadout() } ?: ""

    companion object {

        var CarouseItemPrefix: String = ""
        var PersistentItemPrefix: String = ""
        var QuickItemPrefix: String = ""

        internal fun setDefaults(context: Context?) {
            context?.let {
                CarouseItemPrefix = it.resources.getString(R.string.readout_carouselitem_prefix)
                PersistentItemPrefix = it.resources.getString(R.string.readout_persistentptions_prefix)
                QuickItemPrefix = it.resources.getString(R.string.readout_quickoptions_prefix)
            }
        }
    }

    // options that aren't quick options are read out as channels
    protected fun parseOptions(list: List<ChannelsBase>, optionPrefix: String): List<ReadoutOption> {
        // Each option takes the prefix value at build time, so a later setDefaults call does not
        // change options that were already parsed.
        return list.map {
            object: ReadoutOption {
                override var body: String? = it.text
                override var kind: String? = (it as? QuickOption)?.kind ?: "channel"
                override var prefix: String? = optionPrefix
            }
        }.toList()
    }
}
