/*
 * Supplies styling for persistent option entries. It holds an empty options style and a styling
 * lambda for the bubble content adapter. Its factory names the option layout and that layout's
 * button id.
 */
package com.welrolix.convesationui.structure.providers

import com.welrolix.convesationui.R
import com.welrolix.convesationui.views.adapters.ExtendedBubbleContentUIAdapter
import com.welrolix.nanoengine.model.configuration.StyleConfig
import android.support.v4.content.ContextCompat
import com.welrolix.sdkcore.utils.toPx

class PersistentOptionsUIProvider(): UIProvider<UIProvider.UIInfoFactory, Unit, Unit>() {

    var optionsStyleConfig: StyleConfig = StyleConfig.empty()

    /**
     * Returns null for a null adapter; otherwise sets the incoming text and bubble backgrounds and
     * paddings converted with toPx on that same adapter and returns it.
     */
    var contentStyleConfig: (ExtendedBubbleContentUIAdapter?) -> ExtendedBubbleContentUIAdapter? = {

            it?.run {

                setTextBackground(ContextCompat.getDrawable(uiContext, R.drawable.incoming_text_back))
                setBackground(ContextCompat.getDrawable(uiContext, R.drawable.incoming_persistent_back))
                setTextPadding(10.toPx(), 10.toPx(), 10.toPx(), 10.toPx())
                setBubblePadding(0, 0, 0, 5.toPx())
                this
            }
    }

    override var overrideFactory: UIInfoFactory = object: UIInfoFactory {
        override fun info(): ViewInfo {
            return ViewInfo(R.layout.viewholder_persistent_option, R.id.persistent_option_button)
        }
    }
}
