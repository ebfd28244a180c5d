/*
 * Builds carousel and outgoing chat-element views and wraps them in view holders. Each inject
 * method configures a ChatElementView builder, calls prepareHolders, and takes the builder's view
 * if it has the expected type. Otherwise it creates that view through its Context constructor. It
 * then binds every non-null builder holder to the view with its id and the chat data, requests
 * layout, and passes the view through customizeDisplay. The open get* methods create the
 * containers and holders that the inject*Area methods pair, so a subclass can replace one piece
 * without rewriting the assembly.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import android.view.Gravity

import com.welrolix.convesationui.viewholder.ChatBubbleComponentViewHolder
import com.welrolix.convesationui.viewholder.base.ChatElementViewHolder
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.convesationui.views.OptionActionListener
import com.welrolix.convesationui.views.carousel.CarouselInfoContainer
import com.welrolix.convesationui.views.carousel.CarouselInfoHolder
import com.welrolix.convesationui.views.carousel.CarouselInfoView
import com.welrolix.convesationui.views.carousel.CarouselItemsAdapter
import com.welrolix.convesationui.views.carousel.CarouselItemsHolder
import com.welrolix.convesationui.views.carousel.CarouselItemsView
import com.welrolix.convesationui.views.carousel.CarouselView
import com.welrolix.convesationui.views.carousel.CarouselViewHolder
import com.welrolix.convesationui.views.chatelement.BubbleContentHolder
import com.welrolix.convesationui.views.chatelement.BubbleContentView
import com.welrolix.convesationui.views.chatelement.ChatElementComponentHolder
import com.welrolix.convesationui.views.chatelement.ChatElementOptionsAdapter
import com.welrolix.convesationui.views.chatelement.ChatElementOptionsView
import com.welrolix.convesationui.views.chatelement.ChatElementView
import com.welrolix.convesationui.views.chatelement.ElementOptionsViewHolder
import com.welrolix.convesationui.structure.elements.ContentChatElement
import com.welrolix.convesationui.structure.elements.CarouselChatElement
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.sdkcore.utils.ViewHolder

@Suppress("MemberVisibilityCanBePrivate", "unused")
@Deprecated(message = "replaced with CarouselItemsUIProvider.Defaults implementation")
open class CarouselViewsProvider {

    /**
     * The carousel is built with null chat data, so the holders bind no element here; the result
     * is wrapped with the controller in a ChatBubbleComponentViewHolder.
     */
    fun getIncomingCarouselViewHolder(context: Context, controller: UIElementController): ChatElementViewHolder {
        return ChatBubbleComponentViewHolder(injectCarousel(context, null), controller)
    }

    /**
     * The no-argument bubbleView and carouselItemsView calls leave the builder's default areas in
     * place, so the info and items hooks below are not consulted on this path.
     */
    open fun injectCarousel(context: Context, carouselChatData: CarouselChatElement?, optionListener: OptionActionListener? = null): CarouselViewHolder{
        ChatElementView.CarouselBuilder().apply {

            bubbleView()
            carouselItemsView()
            prepareHolders(context)

            // falls back to a reflectively created view when the builder didn't provide one
            var createdView = chatElementView?.let { it as? CarouselView }
            if(createdView == null){
                val constructor = CarouselView::class.java.getConstructor(Context::class.java)
                createdView = constructor.newInstance(context)
            }

            // Entries with a null holder are skipped; each remaining holder is applied with its
            // own id and the same carouselChatData.
            holders.forEach { data ->
                data.holder?.let {holder ->
                    applyHolder(createdView, holder, data.id, carouselChatData)
                }
            }

            // Runs after all holders are applied, so the view is measured again with their
            // content.
            createdView.requestLayout()

            // The cast throws if customizeDisplay returns something other than a CarouselView; the
            // option listener is attached only after customization.
            return (customizeDisplay(createdView) as CarouselView).setCarouselItemOptionListener(optionListener)
        }
    }

    /**
     * Same assembly as injectCarousel, except the info and items areas come from the overridable
     * get* hooks and are already bound to carouselChatData.
     */
    fun injectCustomCarousel(context: Context, carouselChatData: CarouselChatElement?, optionListener: OptionActionListener? = null): CarouselViewHolder{
        ChatElementView.CarouselBuilder().apply {

            bubbleView(injectCarouselInfoArea(context, carouselChatData))
            carouselItemsView(injectCarouselItemsArea(context, carouselChatData))

            prepareHolders(context)

            // The builder's view is used only when it is a CarouselView, as in injectCarousel.
            var createdView = chatElementView?.let { it as? CarouselView }
            if(createdView == null){
                val constructor = CarouselView::class.java.getConstructor(Context::class.java)
                createdView = constructor.newInstance(context)
            }

            holders.forEach { data ->
                data.holder?.let {holder ->
                    applyHolder(createdView, holder, data.id, carouselChatData)
                }
            }

            createdView.requestLayout()

            return (customizeDisplay(createdView) as CarouselView).setCarouselItemOptionListener(optionListener)
        }
    }

    /**
     * Outgoing variant with a plain BubbleContentView bubble and a ChatElementView fallback; its
     * result is returned without a cast.
     */
    fun injectOutgoingCustomBubble(context: Context, dataElement: ContentChatElement?): ChatElementComponentHolder{
        ChatElementView.OutgoingBuilder().apply {
            bubbleView(BubbleContentHolder(BubbleContentView(context)))
            prepareHolders(context)

            var createdView = chatElementView?.let { it as? ChatElementView }
            if(createdView == null){
                val constructor = ChatElementView::class.java.getConstructor(Context::class.java)
                createdView = constructor.newInstance(context)
            }
            holders.forEach { data ->
                data.holder?.let {holder ->
                    applyHolder(createdView, holder, data.id, dataElement)
                }
            }

            createdView.requestLayout()
            return customizeDisplay(createdView)
        }
    }

    fun injectCarouselInfoArea(context: Context, carouselChatData: CarouselChatElement?): ( ViewHolder)?{
        val container = getCarouselInfoView(context)
        // The holder's update result is returned, so the container is bound to carouselChatData
        // before the builder receives it.
        return getCarouselInfoHolder(carouselChatData, container)
    }

    open fun getCarouselInfoView(context: Context): CarouselInfoContainer {
        return CarouselInfoView(context).apply{
            // Aligns the info icon to the top of the info area.
            setIconAlignment(Gravity.TOP)
        }
    }

    open fun getCarouselInfoHolder(carouselChatData: CarouselChatElement?, carouselInfoContainer: CarouselInfoContainer?): (ViewHolder)? = CarouselInfoHolder(carouselInfoContainer).update(carouselChatData)

    fun injectCarouselItemsArea(context: Context, carouselChatData: CarouselChatElement?): (ViewHolder)?{
        // A null listener is passed to the container; in injectCustomCarousel the option listener
        // is attached later to the whole CarouselView instead.
        val container = getCarouselItemsContainer(context, null)
        return getCarouselItemsHolder(carouselChatData, container)
    }

    open fun getCarouselItemsContainer(context: Context, optionListener: OptionActionListener?): CarouselItemsAdapter{

        return CarouselItemsView(context).apply {

            // Only the text size is set to 12; the other StyleConfig values keep their defaults.
            setInfoTextStyle(StyleConfig(textSize = 12))

            setOptionsHorizontalAlignment(Gravity.CENTER)
            setOptionsVerticalAlignment(Gravity.TOP)

            // Runs after the style and both alignment setters, so all three settings are in place
            // when it is called.
            notifyChanges()
        }
    }

    open fun getCarouselItemsHolder(carouselChatData: CarouselChatElement?, carouselItemsAdapter: CarouselItemsAdapter?): (ViewHolder)? = CarouselItemsHolder(carouselItemsAdapter).update(carouselChatData)

    fun injectCarouselOptionsArea(context: Context, carouselChatData: CarouselChatElement?): (ViewHolder)?{
        return getCarouselOptionsHolder(carouselChatData, getCarouselOptionsContainer(context))
    }

    open fun getCarouselOptionsContainer(context: Context): ChatElementOptionsAdapter{
        return ChatElementOptionsView(context)
    }

    open fun getCarouselOptionsHolder(carouselChatData: CarouselChatElement?, chatElementOptionsAdapter: ChatElementOptionsAdapter): (ViewHolder)?{
        // The apply block returns the holder itself rather than update's result, unlike the info
        // and items holder getters.
        return ElementOptionsViewHolder(chatElementOptionsAdapter).apply {
            update(carouselChatData)
        }
    }
}
