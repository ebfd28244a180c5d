/*
 * Builds the views and view holders for incoming chat bubbles and for incoming carousel elements.
 * Each inject method creates an adapter from overrideFactory, passes it through configure, wraps
 * it in an ExtendedBubbleContentHolder and hands it to a ChatElementView builder. The builder's
 * prepared holders are then applied to the view, and the customized result is wrapped in a
 * ChatBubbleComponentViewHolder. The customize hook and the baseConfig set in init are the
 * per-provider adapter settings, and the sub-providers are created once and shared by every holder
 * this instance builds.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.view.Gravity

import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.elements.CarouselChatElement
import com.welrolix.convesationui.structure.elements.ContentChatElement
import com.welrolix.convesationui.structure.elements.IncomingElementModel
import com.welrolix.convesationui.viewholder.ChatBubbleComponentViewHolder
import com.welrolix.convesationui.viewholder.base.ChatElementViewHolder
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.convesationui.views.OptionActionListener
import com.welrolix.convesationui.views.StatusIconConfig
import com.welrolix.convesationui.views.adapters.BubbleContentUIAdapter
import com.welrolix.convesationui.views.adapters.ExtendedBubbleContentUIAdapter
import com.welrolix.convesationui.views.carousel.CarouselView
import com.welrolix.convesationui.views.carousel.CarouselViewHolder
import com.welrolix.convesationui.views.chatelement.BubbleContentAdapter
import com.welrolix.convesationui.views.chatelement.BubbleFactory
import com.welrolix.convesationui.views.chatelement.ChatElementComponentHolder
import com.welrolix.convesationui.views.chatelement.ChatElementView
import com.welrolix.convesationui.views.chatelement.ExtendedBubbleContentAdapter
import com.welrolix.convesationui.views.chatelement.ExtendedBubbleContentHolder
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle

/**
 *Factory providing incoming UI configuraion
 */
class IncomingElementUIProvider(context: Context) : UIProvider<IncomingElementUIProvider.IncomingBubbleFactory, BubbleContentUIAdapter, IncomingElementModel>() {

    /**
     * Created once per provider instance. In the code here, customize uses
     * persistentOptionsUIProvider and injectCustomCarousel uses carouselUIProvider.
     */
    val persistentOptionsUIProvider = PersistentOptionsUIProvider()
    val quickOptionsUIProvider = QuickOptionUIProvider()
    val feedbackUIProvider = FeedbackUIProvider()
    val carouselUIProvider = CarouselItemsUIProvider()
    val readmoreUIProvider = ReadmoreUIProvider(context)

    /**
     * Defaults to the BubbleFactory object. Every inject call reads it afresh, so a replacement
     * factory only affects holders created after it is assigned.
     */
    override var overrideFactory: IncomingBubbleFactory = BubbleFactory

    /**
     * Only ContentChatElement gets changes. A null element or any other type returns the adapter
     * untouched, and the same adapter instance is always returned, never a copy.
     */
    override var customize: ((BubbleContentUIAdapter, IncomingElementModel?)-> BubbleContentUIAdapter)? = { adapter, element ->
        if (element is ContentChatElement) {
            // A live scope gives the bubble the agent avatar drawable, which is looked up through
            // the adapter's own context.
            if (element.scope.isLive) adapter.setAvatar(ContextCompat.getDrawable(adapter.uiContext, R.drawable.agent))
            // A null or empty option list skips styling. The safe cast passes null to
            // contentStyleConfig when the adapter is not an ExtendedBubbleContentUIAdapter.
            element.elemPersistentOptions?.takeIf { it.isNotEmpty() }?.let {
                persistentOptionsUIProvider.contentStyleConfig(adapter as? ExtendedBubbleContentUIAdapter)
            }
        }
        adapter
    }

    init {
        // Assigned in init, which runs after the property initializers above, so BubbleFactory's
        // SDK incoming customization is the base step for this provider.
        baseConfig = { adapter -> BubbleFactory.applySDKIncomingCustomization(adapter) }
    }

    /**
     * The extended adapter backs plain incoming bubbles and the basic adapter backs carousel
     * bubbles.
     */
    interface IncomingBubbleFactory {
        fun createExtendedIncoming(context: Context): ExtendedBubbleContentAdapter
        fun createIncoming(context: Context): BubbleContentAdapter
    }

    @JvmName("internal_getIncomingViewHolder")
    fun internal_getIncomingViewHolder(context: Context, controller: UIElementController):ChatElementViewHolder {
        return ChatBubbleComponentViewHolder(
                injectCustomIncomingElement(context), controller)
    }

    private fun injectCustomIncomingElement(context: Context,dataElement: ContentChatElement? = null): ChatElementComponentHolder {

        val builder = ChatElementView.IncomingBuilder()
        val bubbleAdapter = overrideFactory.createExtendedIncoming(context)
        // The cast requires configure to hand back an ExtendedBubbleContentAdapter, otherwise a
        // ClassCastException is thrown.
        builder.bubbleView(internal_getIncomingBubbleHolder(configure(bubbleAdapter) as ExtendedBubbleContentAdapter))

        // The holders list is read just below, so it is prepared after the bubble view is set and
        // before iteration.
        builder.prepareHolders(context)
        // When the builder supplies no view, one is created reflectively, which needs
        // ChatElementView to have a public constructor taking only a Context.
        val view = builder.chatElementView ?: ChatElementView::class.java.getConstructor(Context::class.java).newInstance(context)
        // Entries whose holder is null are skipped. The rest are applied in list order, together
        // with their id and the optional data element.
        builder.holders.forEach { data ->
            data.holder?.let { holder -> builder.applyHolder(view,holder,data.id,dataElement) }
        }
        // Layout is requested once, after all holders have been attached.
        view.requestLayout()
        return builder.customizeDisplay(view)
    }

    @JvmName("internal_getIncomingBubbleHolder")
    fun internal_getIncomingBubbleHolder(bubbleContentAdapter: BubbleContentAdapter) : ExtendedBubbleContentHolder
    {
        return  ExtendedBubbleContentHolder(bubbleContentAdapter)
    }

    @JvmName("internal_getIncomingCarouselViewHolder")
    fun internal_getIncomingCarouselViewHolder(context: Context, controller: UIElementController): ChatElementViewHolder {
        return ChatBubbleComponentViewHolder(injectCustomCarousel(context),controller)
    }

    private fun injectCustomCarousel(context: Context,carouselChatData: CarouselChatElement? = null,optionListener: OptionActionListener? = null): CarouselViewHolder {

        val builder = ChatElementView.CarouselBuilder()
        val bubbleAdapter = overrideFactory.createIncoming(context)
        // The configured adapter must still be a BubbleContentAdapter, or the cast fails.
        builder.bubbleView(internal_getIncomingBubbleHolder(configure(bubbleAdapter) as BubbleContentAdapter))
        // From the public path carouselChatData is null, so the items area is built without
        // element data.
        builder.carouselItemsView(carouselUIProvider.getCarouselItemsArea(context,carouselChatData))
        builder.prepareHolders(context)
        // The builder's view is used only if it is already a CarouselView. Otherwise a new
        // CarouselView is created through its Context constructor.
        val view = builder.chatElementView as? CarouselView ?:CarouselView::class.java.getConstructor(Context::class.java).newInstance(context)
        builder.holders.forEach { data -> data.holder?.let { holder -> builder.applyHolder(view,holder,data.id,carouselChatData) } }
        view.requestLayout()
        // customizeDisplay must return a CarouselView for this cast to succeed. The option
        // listener is null when this is called from internal_getIncomingCarouselViewHolder.
        return (builder.customizeDisplay(view) as CarouselView).setCarouselItemOptionListener(optionListener)
    }

    //region [Configuration]
    private class Config(override val uiContext: Context): ExtendedBubbleContentUIAdapter {
        //    Utilized adapter config
        private var avatarMargins = IntArray(4)
        /**
         * Both accessors carry the JVM name avatar, so Java callers use avatar() and
         * avatar(Drawable), which differ only in signature.
         */
        @get:JvmName("avatar")
        @set:JvmName("avatar")
        var avatar: Drawable? = null
        private var textStyleConfig: StyleConfig = StyleConfig.empty()
        override fun setTextStyle(styleConfig: StyleConfig) {
            textStyleConfig = styleConfig
        }

        override fun setTextBackground(background: Drawable?) {
            // Delegates to the interface's default implementation instead of storing the drawable
            // here.
            super.setTextBackground(background)
        }

        override fun setDefaultStyle(styleConfig: StyleConfig, timestampStyle: TimestampStyle) {
        }

        override fun setTimestampStyle(timestampStyle: TimestampStyle) {
            timestampStyleConfig = timestampStyle
        }

        /**
         * Starts as TimestampStyle.empty() and is replaced only by setTimestampStyle.
         */
        private var timestampStyleConfig: TimestampStyle = TimestampStyle.empty()
        private var statusTextStyle: StyleConfig = StyleConfig.empty()
        override fun setStatusViewTextStyle(statusStyle: StyleConfig) {
            statusTextStyle = statusStyle
        }

        private var statusTextMargins = IntArray(4)
        override fun setStatusMargins(left: Int, top: Int, right: Int, bottom: Int) {
            // Values are stored in left, top, right, bottom order. Each call replaces the whole
            // array rather than merging with the previous values.
            statusTextMargins = intArrayOf(left, top, right, bottom)
        }

        /**
         * Status display stays enabled until enableStatusView(false) is called.
         */
        private var enableStatusDisplay = true
        override fun enableStatusView(enable: Boolean) {
            enableStatusDisplay = enable
        }

        private var enableTimestamp = true
        override fun enableTimestampView(enable: Boolean) {
            enableTimestamp = enable
        }

        private var readmoreStyleConfig: StyleConfig = StyleConfig.empty()

        //    BubbleContentAdapter config
        private var margins = IntArray(4)
        override fun setAvatar(avatar: Drawable?) {
            this.avatar = avatar
        }

        override fun setAvatarMargins(left: Int, top: Int, right: Int, bottom: Int) {
            avatarMargins = intArrayOf(left, top, right, bottom)
        }

        override fun setMargins(left: Int, top: Int, right: Int, bottom: Int) {
            // Bubble margins are kept separate from avatarMargins and follow the same left, top,
            // right, bottom order.
            margins = intArrayOf(left, top, right, bottom)
        }

        private var background: Drawable? = null
        override fun setBackground(background: Drawable?) {
            this.background = background
        }

        /**
         * Gravity flags are combined bitwise, so the default aligns the component to the start and
         * bottom edges.
         */
        private var contentAlignment = Gravity.START or Gravity.BOTTOM

        override fun setComponentAlignment(alignment: Int) {
            this.contentAlignment = alignment
        }

        /**
         * The first value is the horizontal gravity and the second is the vertical gravity. The
         * default is start and top.
         */
        private var textAlignment : Pair<Int,Int> = Gravity.START to Gravity.TOP

        override fun setTextAlignment(hAlignment: Int, vAlignment: Int) {
            textAlignment = hAlignment to vAlignment
        }

        override fun setTextMargins(left: Int, top: Int, right: Int, bottom: Int) {
        }

        override fun setTextPadding(left: Int, top: Int, right: Int, bottom: Int) {
        }

        override fun setBubblePadding(left: Int, top: Int, right: Int, bottom: Int) {
        }

        private var statusbarAlignment = Gravity.START

        override fun setStatusbarAlignment(alignment: Int) {
            statusbarAlignment = alignment
        }

        private var statusbarComponentsAlignment = Gravity.START
        override fun setStatusbarComponentsAlignment(alignment: Int) {
            statusbarComponentsAlignment = alignment
        }

        /**
         * The status bar is enabled by default, independently of enableStatusDisplay and
         * enableTimestamp.
         */
        private var enableStatusbarDisplay = true

        override fun enableStatusbar(enable: Boolean) {
            enableStatusbarDisplay = enable
        }

        /**
         * Stays ResourceNotSet until the Int overload of setStatusIconConfig stores a style
         * resource id.
         */
        private var styleRes = ResourceNotSet

        override fun setStatusIconConfig(statusIcon: StatusIconConfig?) {
        }

        override fun setStatusIconConfig(styleIdRes: Int) {

            this.styleRes = styleIdRes
        }
    }
    //endregion
}
