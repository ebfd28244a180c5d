package com.welrolix.convesationui.views.carousel

import android.graphics.Bitmap
import android.support.annotation.LayoutRes
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout

import com.welrolix.convesationui.R
import com.welrolix.nanoengine.model.conversation.MultiAnswerItem
import com.welrolix.nanoengine.model.conversation.statement.QuickOption
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.notNull
import com.welrolix.sdkcore.utils.data.DataManager
import com.welrolix.sdkcore.utils.network.HttpRequest
import com.welrolix.sdkcore.utils.network.OnDataResponse
import com.welrolix.sdkcore.utils.network.Response

class CarouselItemHolder(view: View) : RecyclerView.ViewHolder(view), CarouselItemsAdapter {

    @LayoutRes
    var optionLayoutRes = R.layout.c_item_inner_option_view

    private val optionsAdapter = CarouselItemOptionsAdapter()

    // The image url of the item bound now; a fetch for any other url is stale.
    private var boundImageUrl: String? = null

    internal fun bindData(carouselDataItem: MultiAnswerItem, itemProperties: CarouselItemsViewAdapter.ItemProperties, maxOptions: Int) {
        itemView.findViewById<AppCompatTextView>(R.id.c_item_title).text = carouselDataItem.title
        itemView.findViewById<AppCompatTextView>(R.id.c_item_description).text = carouselDataItem.subtitle

        // The options container's tag holds maxOptions, so code that reads the container later can
        // recover the limit.
        itemView.findViewById<LinearLayout>(R.id.c_item_options_container).tag = maxOptions

        // When options are allowed but the item has none, one empty QuickOption is written back
        // onto the item, so the container always gets at least one option.
        if (maxOptions > 0 && (carouselDataItem.persistentOptions?.size ?: 0) == 0) {
            carouselDataItem.persistentOptions = arrayListOf(QuickOption())
        }

        optionsAdapter.setOptions(
            itemView.findViewById(R.id.c_item_options_container)
            , carouselDataItem.persistentOptions, optionLayoutRes, itemProperties)

        loadImage(carouselDataItem.imageUrl)
    }

    private fun loadImage(imageUrl: String?) {
        boundImageUrl = imageUrl
        // A null url skips the fetch and leaves the current image in place.
        if (imageUrl == null) {
            return
        }

        DataManager.getInstance().fetchData(HttpRequest(imageUrl, imageUrl, null, true),
            object : OnDataResponse.Defaults<Bitmap>() {
                override fun onResponse(response: Response<Bitmap>) {
                    // Only a response whose request id (the url it was built with) is the url of
                    // the item bound now is applied, so a rebound holder drops the old item's image.
                    response.takeIf { it.request.requestId == boundImageUrl }?.let { response ->
                        (itemView as? CarouselItemViewContainer)?.setImage(response.data)
                    }
                }

                override fun onError(error: NRError) {
                    // An error is matched to the bound item's image by its data equal to its url;
                    // any other error leaves the image unchanged.
                    if (error.data == boundImageUrl) {
                        (itemView as? CarouselItemViewContainer)?.setDefaultImage()
                    }
                }
            }
        )
    }

    /**
     * Only horizontal margins are applied; top and bottom are always 0. Views that are not a
     * CarouselItemViewContainer ignore this.
     */
    fun setItemMargins(startMargin: Int, endMargin: Int) {
        (itemView as? CarouselItemViewContainer)?.setMargins(startMargin, 0, endMargin, 0)
    }

    override fun clear() {
        (itemView as? CarouselItemViewContainer)?.clear()
    }

    override fun overrideOptionsLayoutResource(@LayoutRes optionLayoutRes: Int?){
        // A null resource keeps the layout currently set.
        optionLayoutRes.notNull { this.optionLayoutRes = it}
    }
}
