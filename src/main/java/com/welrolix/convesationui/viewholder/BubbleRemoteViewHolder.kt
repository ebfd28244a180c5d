/*
 * Binds a remote message into a reusable bubble view holder. On each bind the element's HTML
 * content becomes styled text and is placed in the bubble with a link handler that reports clicks.
 * The text is cut short, with a "read more" link, when the controller returns a positive threshold
 * and the element is not live. Options of an OptionsChatElement go either to an inline container
 * managed by InlineOptionsAdapter or to a horizontal RecyclerView. Whichever target goes unused is
 * cleared, so a recycled holder shows none of a previous element's options. Option selections,
 * link clicks and read-more clicks all reach the controller as "user_action" events.
 */
package com.welrolix.convesationui.viewholder

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.integration.core.IncomingElementEvent
import com.welrolix.convesationui.R
import com.welrolix.convesationui.TextViewLinkHandler
import com.welrolix.convesationui.adapter.QuickOptionsAdapter
import com.welrolix.convesationui.viewholder.base.BubbleViewHolder
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.convesationui.views.InlineOptionsAdapter
import com.welrolix.convesationui.views.OptionActionListener
import com.welrolix.convesationui.views.OptionsProperties
import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.convesationui.structure.elements.ContentChatElement
import com.welrolix.convesationui.structure.elements.OptionsChatElement
import com.welrolix.nanoengine.model.conversation.statement.QuickOption
import com.welrolix.nanoengine.model.conversation.statement.StatementFactory
import com.welrolix.sdkcore.model.StatementModels
import com.welrolix.sdkcore.utils.EventListener

private const val READ_MORE_THRESHOLD = 320

/**
 * this class represents the UI of chat view holder for remote content (e.g other users (bot/agents) messages in chat).
 *
 * the UI is composed of the bubble view, that will contain the text of remote message content,
 * an optional "read more" link and the element's options.
 * the chat view holder displays the content according to the incoming elements data from the chat service.
 *
 */
open class BubbleRemoteViewHolder(itemView: View, controller: UIElementController) : BubbleViewHolder(itemView, controller,
            controller.elementUIProvider.incomingUIProvider.textViewProvider(itemView)) {

    protected lateinit var readMoreTextView: TextView
    /**
     * Reused across binds; it is cleared whenever the bound element shows no inline options, and
     * in clear().
     */
    protected var inlineOptions: InlineOptionsAdapter = InlineOptionsAdapter()
    protected lateinit var quickOptions: RecyclerView

    /**
     * Text for the current bind, rebuilt from the element's content each time bind runs.
     */
    private var spanned: Spanned = SpannableString("")

    /**
     * Both views are looked up by ids that the controller's incoming UI provider supplies, and the
     * quick options list scrolls horizontally.
     */
    init {
        controller.elementUIProvider.incomingUIProvider.run {
            itemView.findViewById<TextView>(readmoreViewId).apply {
                readMoreTextView = this
            }

            itemView.findViewById<RecyclerView>(quickOptionsUIProvider.quickOptionsViewId).apply {
                quickOptions = this
                layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL,false)
            }
        }
    }

    override fun bind(element: ChatElement, position: Int, lastPosition: Int) {

        super.bind(element, position, lastPosition)

        // Every element bound here must be a ContentChatElement, or this cast fails.
        val contentChatElement = element as ContentChatElement
        
        // Holders are reused, so a link left visible by an earlier bind is hidden first, and so
        // are options an earlier bind left when this element has none.
        readMoreTextView.visibility = View.GONE
        if (contentChatElement !is OptionsChatElement) { inlineOptions.clear(); quickOptions.adapter = null }

        // Images in the HTML are shown with the placeholder drawable.
        spanned = fromHtmlWithImages(contentChatElement.content(), itemView.resources.getDrawable(R.drawable.image_placeholder))

        // The controller decides on truncation from the full text length; a result of zero or less
        // leaves the whole text in the bubble.
        val threshold: Int = controller.getReadmoreThreshold(spanned.length)

        // Live-scope elements are never truncated, whatever the threshold.
        if (threshold > 0 && !StatementModels.isLive(contentChatElement.scope)) {

            val readmoreText = readMoreTextView.context.getString(R.string.read_more)

            // Keeps the first threshold characters and appends an ellipsis; for example, a
            // threshold of 300 gives 303 characters of bubble text.
            spanned = SpannableString(TextUtils.concat(spanned.subSequence(0, threshold), SpannableString("...")))

            readMoreTextView.text = fromHtmlWithoutImages(readmoreText)

            readMoreTextView.visibility = View.VISIBLE
            contentChatElement.articleId

            // Clicking the link reports an "open_article" action built from the element; the
            // bubble text itself stays truncated.
            readMoreTextView.setOnClickListener{
                controller.handleEvent("user_action", IncomingElementEvent(StatementFactory.create(contentChatElement), "open_article"))
            }

            (contentChatElement as? OptionsChatElement)?.let {
                // Options are bound in both branches, after the read-more state has been set.
                bindElementOptions(it, lastPosition)
            }

        } else {
            readMoreTextView.visibility = View.GONE

            (contentChatElement as? OptionsChatElement)?.let {
                bindElementOptions(it, lastPosition)
            }
        }

        // Runs last so the bubble receives the truncated text whenever truncation applied.
        setBubbleText(spanned, contentChatElement)
    }


    /**
     * Each call replaces the movement method, so the handler reports clicks for the element of
     * this call; a link click becomes a "link_clicked" event carrying its url.
     */
    override fun setBubbleText(text: CharSequence, chatElement: ContentChatElement) {
        super.setBubbleText(text, chatElement)

        bubbleText?.movementMethod = object : TextViewLinkHandler() {
            override fun onLinkClick(url: String) {
                controller.handleEvent("user_action", IncomingElementEvent(StatementFactory.create(chatElement), "link_clicked", url))
            }
        }
    }

    /**
     * Persistent options always go inline as kind "other". Quick options marked inline are shown
     * inline as "inlineChoice" only when there are no persistent options and this holder sits at
     * lastPosition. All other quick options fill the horizontal recycler. For example, an element
     * with persistent options and inline quick options shows only the persistent ones, and its
     * recycler adapter is removed.
     */
    private fun bindElementOptions(chatElement: OptionsChatElement, lastPosition: Int) {
        var hadPersistent = false
        var hadQuick = false

        if (chatElement.hasPersistentOptions()) {
            hadPersistent = true
            initPersistent(itemView, chatElement, "other")
        }

        if (chatElement.hasQuickOptions()) {
            if (chatElement.hasInlineOptions()) {
                if (!hadPersistent && adapterPosition == lastPosition) {
                    hadPersistent = true
                    initPersistent(itemView, chatElement, "inlineChoice")
                }

            }  else {
                hadQuick = true
                initOuterRecycler(itemView, chatElement, "other")
            }
        }

        // Clearing the unused target removes options left there by an earlier bind of this reused
        // holder.
        if (!hadPersistent) inlineOptions.clear()
        if (!hadQuick) quickOptions.adapter = null
    }

    /**
     * Besides the base clearing, this removes the inline options; the quick options adapter is
     * left as it is.
     */
    override fun clear() {
        super.clear()
        inlineOptions.clear()
    }

    private fun initOuterRecycler(view: View, chatElement: OptionsChatElement, kind: String) {
        quickOptions.adapter = getQuickOptionsAdapter(chatElement)
    }

    private fun initPersistent(view: View, chatElement: OptionsChatElement, kind: String) {

        val properties = OptionsProperties(mutableMapOf())
        // A selection reports an "option_selection" event with the chosen option, then clears the
        // element's quick options.
        properties.setOptionsListener(object : OptionActionListener {
            override fun onSelected(option: QuickOption, position: Int) {
                controller.handleEvent("user_action", IncomingElementEvent(StatementFactory.create(chatElement), "option_selection", option))
                chatElement.clearQuickOptions()
            }
        })
        // Kind "other" picks the persistent list and marks the options persistent; any other kind
        // uses the quick options.
        val isPersistent = kind == "other"
        val options = if (isPersistent) chatElement.persistentOptions else chatElement.quickOptions

        val persistentOptionsUIProvider = controller.elementUIProvider.incomingUIProvider.persistentOptionsUIProvider
        // Falls back to the default inner options container when the provider's id is not found in
        // the view.
        val persistentContainer = view.findViewById<ViewGroup>(persistentOptionsUIProvider.persistentOptionsContainerViewId) ?: view.findViewById<ViewGroup>(R.id.vh_remote_inner_options)

        inlineOptions.setOptions(persistentContainer, options, isPersistent, persistentOptionsUIProvider.persistentOptionLayout, persistentOptionsUIProvider.persistentOptionTextViewId, properties)
    }

    private fun getQuickOptionsAdapter(element: OptionsChatElement): RecyclerView.Adapter<*> {
        // The controller is cast to EventListener, so it must implement that interface for this
        // adapter to be created.
        return QuickOptionsAdapter(element.quickOptions, StatementFactory.create(element), controller.elementUIProvider.incomingUIProvider.quickOptionsUIProvider, controller as EventListener)
    }

}
