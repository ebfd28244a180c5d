/*
 * Hosts a chat message as a ConstraintLayout made of components (view holders), each filed under a
 * view id, and provides builders that assemble them. A builder collects ViewHolderData entries.
 * Then build calls prepareHolders, in which subclasses create any missing holders and append them.
 * It reuses the given view or constructs T through reflection. Finally applyHolder feeds each
 * holder the element data, registers it in viewHolders and swaps its view into the layout under
 * that id. After building, the view forwards update, clear, controller and alignment calls to the
 * registered holders.
 */
package com.welrolix.convesationui.views.chatelement

import android.content.Context
import android.support.annotation.IdRes
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import com.welrolix.convesationui.R
import com.welrolix.convesationui.adapter.QuickOptionsAdapter
import com.welrolix.convesationui.structure.elements.ContentChatElement
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.convesationui.views.carousel.CarouselView
import com.welrolix.convesationui.views.carousel.ElementControlledViewHolder
import com.welrolix.sdkcore.utils.ViewHolder
import com.welrolix.sdkcore.utils.toPx

open class ChatElementView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
): ConstraintLayout( context, attrs, defStyleAttr ), ChatElementComponentHolder {

    /**
     * Passing this makes build fill in this same instance instead of constructing a new one.
     */
    open fun newBuilder() = Builder( this )

    open class Builder(chatElementView: ChatElementView? = null) {

        @PublishedApi
        internal var chatElementView: ChatElementView? = chatElementView
        @PublishedApi
        internal val holders = ArrayList<ViewHolderData>()

        fun addHolder( viewHolder: ViewHolder, layoutParams: ConstraintLayout.LayoutParams? = null, @IdRes id: Int): Builder {
            holders.add( ViewHolderData( viewHolder, id, layoutParams ))
            return this
        }

        /**
         * Build the desired chat [ChatElementView] object.
         *
         * @param context Activity Context
         * @param elementData optional; ContentChatElement in use to update components data - The Contents of the view extracted out of this element.
         *
         * @return the [ChatElementView] object needed.
         */
        @Suppress("UNCHECKED_CAST")
        inline fun <reified T: ChatElementView> build(context: Context, elementData: ContentChatElement? = null): T {

            prepareHolders(context)

            // When the stored view is missing or is not a T, a new T is created. T needs a public
            // constructor that takes only a Context, otherwise getConstructor throws
            // NoSuchMethodException. @JvmOverloads provides one for ChatElementView itself.
            val view = chatElementView as? T
                    ?: T::class.java.getConstructor(Context::class.java).newInstance(context)

            for ((holder, id, _) in holders) {
                // Entries whose holder is still null after prepareHolders are skipped.
                holder?.also { applyHolder(view, it, id, elementData) }
            }
            view.requestLayout()

            return customizeDisplay(view)
        }

        // Hook for subclasses to adjust the finished view. The base version returns it unchanged.
        @PublishedApi
        internal open fun <T: ChatElementView> customizeDisplay(chatElementView: T) = chatElementView

        private fun getContainerLayout() {

        }

        @PublishedApi
        internal fun applyHolder(chatElementView: ChatElementView, viewHolder: ViewHolder, id: Int, elementData: ContentChatElement? = null) = with(chatElementView) {
            // The holder is updated before its view is attached. elementData may be null.
            viewHolder.update(elementData)

            // The holder is registered even when it has no view, so it still receives update and
            // clear calls.
            viewHolders[id] = viewHolder

            viewHolder.view?.also { newView ->

                // replace any view already added under the same id
                findViewById<View>(id)?.also {
                    removeView(it)
                }

                // Setting the id lets a later build find and replace this view, and lets
                // setComponentAlignment address it in the ConstraintSet.
                newView.id = id
                addView( newView )
            }
        }

        // The base version adds nothing, so only holders from addHolder are built.
        @PublishedApi
        open internal fun prepareHolders(context: Context) {}

        data class ViewHolderData(
                var holder: ViewHolder?,
                @IdRes val id: Int,
                val layoutParams: ConstraintLayout.LayoutParams? = null
        ) {
            val view: View?
                get() = holder?.view
        }
    }

    /**
     * Replaces OutgoingBuilder.prepareHolders entirely without calling super. The bubble reaches
     * holders through listHolders instead.
     */
    open class IncomingBuilder : OutgoingBuilder() {

        protected var extendedBubbleHolder: ViewHolderData? = null
        protected var optionsHolder: ViewHolderData? = null

        fun extendedBubbleView(holder: ViewHolder?, layoutParams: ConstraintLayout.LayoutParams?) =
                apply { extendedBubbleHolder = ViewHolderData( holder, R.id.chat_element_extended_bubble_view, layoutParams ) }


        fun optionsView(options: ViewHolder? = null, layoutParams: ConstraintLayout.LayoutParams? = null) = apply {
            optionsHolder = ViewHolderData( options, R.id.chat_element_options_view, layoutParams )
        }

        /**
         * Any entry without a holder gets one from Factory, chosen by its id. Prepared entries are
         * appended after those given to addHolder.
         */
        override fun prepareHolders(context: Context) {
            for (data in listHolders()) {
                if (data.holder == null) {
                    data.holder = Factory.createComponent( data.id, context, data.layoutParams )
                }
                this.holders.add( data )
            }
        }

        /**
         * The extended bubble is used only when no bubble was set. For example, if both bubble and
         * extended bubble are set along with options, the list is bubble then options.
         */
        protected open fun listHolders(): List<ViewHolderData> {
            return listOfNotNull(
                    bubbleHolder ?: extendedBubbleHolder, optionsHolder
            )
        }

        override fun <T:ChatElementView> customizeDisplay(chatElementView: T): T {
            return chatElementView
        }
    }

    open class CarouselBuilder(carouselView: CarouselView? = null) : IncomingBuilder() {

        /**
         * This runs after Builder's constructor has stored null, so the carousel view becomes the
         * instance that build fills. If it is null, build constructs T instead.
         */
        init {
            chatElementView = carouselView
        }

        private var carouselItemsHolder: ViewHolderData? = null

        fun carouselItemsView(items: ViewHolder? = null, layoutParams: ConstraintLayout.LayoutParams? = null) = apply {
            carouselItemsHolder = ViewHolderData( items, R.id.carousel_items_view, layoutParams)
        }

        /**
         * Ignores the extended bubble. The order is bubble, carousel items, then options.
         */
        override fun listHolders(): List<ViewHolderData> {
            return listOfNotNull(
                    bubbleHolder, carouselItemsHolder, optionsHolder
            )
        }
    }

    open class OutgoingBuilder : Builder() {
        protected var bubbleHolder: ViewHolderData? = null


        fun bubbleView(holder: ViewHolder? = null, layoutParams: ConstraintLayout.LayoutParams? = ViewsLayoutParams.bubbleDefaultLayoutParams ) =
                apply { bubbleHolder = ViewHolderData( holder, R.id.chat_element_bubble_view, layoutParams ) }

        /**
         * Only the bubble is prepared. A missing holder is created from its id and layout params.
         */
        override fun prepareHolders(context: Context) {

            bubbleHolder?.also {
                if (it.holder == null) {
                    it.holder = Factory.createComponent( it.id, context, it.layoutParams )
                }
                this.holders.add( it )
            }

        }

        override fun <T:ChatElementView> customizeDisplay(chatElementView: T): T {
            return chatElementView
        }
    }

    protected var elementData: ContentChatElement? = null
    /**
     * LinkedHashMap keeps holders in the order they were applied. That order is the order in which
     * forwarded calls reach them.
     */
    protected var viewHolders: MutableMap<Int, ViewHolder> = LinkedHashMap()

    init {
        // Defaults apply only when no layout params exist yet, as when the view is created in
        // code. The defaults are full width, wrap-content height, a 10 top margin and 2 bottom
        // padding, each converted with toPx.
        if (this.layoutParams == null) {
            val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            val topMargin = 10.toPx()
            layoutParams.setMargins( 0, topMargin,0, 0 )
            this.setPadding(0, 0, 0, 2.toPx())

            this.layoutParams = layoutParams
        }
    }

    /**
     * Data that is not a ContentChatElement is ignored and null is returned. Otherwise every
     * holder is updated and Unit is returned.
     */
    override fun update(data: Any?): Any? {
        return (data as? ContentChatElement)?.let {
            viewHolders.values.forEach { holder -> holder.update( it ) }
        }
    }

    /**
     * Only holders that are ElementControlledViewHolder receive the controller. Passing null
     * clears it on them.
     */
    override fun setElementController(elementController: UIElementController?) {
        viewHolders.values.forEach {
            ( it as? ElementControlledViewHolder)?.elementController = elementController
        }
    }

    override fun setQuickOptionsAdapter(adapter: QuickOptionsAdapter): ChatElementView {

        // Looks for the first ElementOptionsHandler holder. If that holder is not an
        // ElementOptionsViewHolder, no adapter is set. Returns this for chaining.
        val optionsHolder = viewHolders.values.find { it is ElementOptionsHandler } as? ElementOptionsViewHolder
        optionsHolder?.setOptionsAdapter( adapter )

        return this
    }

    override fun getView(): View? = this

    override fun clear() {
        viewHolders.values.forEach { it.clear() }
    }

    override fun setComponentAlignment(alignment: Int) {

        // The cloned constraints are edited and then applied back, so constraints already on the
        // layout are kept.
        val constraintSet = ConstraintSet()

        constraintSet.clone(this)
        viewHolders.values.forEach {
            it.view?.also { view ->
                with( constraintSet ) {
                    when (alignment) {
                        // Only Gravity.END is handled: a bias of 1 moves each view toward its end
                        // constraint. Other alignments reapply the constraints unchanged.
                        Gravity.END -> setHorizontalBias(view.id, 1f)
                    }
                }
            }
        }
        constraintSet.applyTo(this)
    }

    /**
     * Only takes effect when the current params are ConstraintLayout.LayoutParams. A relayout is
     * requested only while the view is shown.
     */
    override fun setMargins(left: Int, top: Int, right: Int, bottom: Int) {
        ( layoutParams as? LayoutParams )?.setMargins( left, top, right, bottom)

        if (isShown)
            requestLayout()
    }

    /**
     * An unknown id, or a holder without a view, changes nothing, but a layout pass is still
     * requested.
     */
    fun setComponentLayoutParams(id: Int, layoutParams: LayoutParams) {
        viewHolders[id]?.view?.also {
            it.layoutParams = layoutParams
        }
        requestLayout()
    }

    override fun getViewContext(): Context? {
        return super<ChatElementComponentHolder>.getViewContext()
    }

    companion object {
        const val TAG_ChatElementView = "ChatElementView"
    }
}
