/*
 * Holds the SDK's default bubble styling and creates bubble views for incoming and outgoing
 * elements. The two apply functions each set a complete style on a given adapter and return that
 * same adapter for chaining. Incoming bubbles sit at the start with an avatar and a timestamp.
 * Outgoing ones sit at the end with no avatar and a status bar. The create methods only construct
 * views, so styling must be applied separately through the apply functions.
 */
package com.welrolix.convesationui.views.chatelement

import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.view.Gravity

import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.providers.IncomingElementUIProvider
import com.welrolix.convesationui.structure.providers.OutgoingElementUIProvider
import com.welrolix.convesationui.views.adapters.BubbleContentUIAdapter
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle
import com.welrolix.sdkcore.utils.toPx

object BubbleFactory: IncomingElementUIProvider.IncomingBubbleFactory, OutgoingElementUIProvider.OutgoingFactory {

    internal fun applySDKIncomingCustomization(adapter: BubbleContentUIAdapter):BubbleContentUIAdapter {
        adapter.setTextStyle(StyleConfig(16, ContextCompat.getColor(adapter.uiContext, R.color.incoming_text)))
        // The pattern "hh:mm aa" gives a 12-hour time with an AM/PM marker, so 15:07 shows as
        // 03:07 PM.
        adapter.setTimestampStyle(TimestampStyle("hh:mm aa", 10, Color.parseColor("#aeaeae")))
        adapter.setAvatar(ContextCompat.getDrawable(adapter.uiContext, R.drawable.bot_avatar))
        adapter.setAvatarMargins(0, 0, 10.toPx(), 0)
        adapter.setBackground(ContextCompat.getDrawable(adapter.uiContext, R.drawable.incoming_back))
        adapter.setBubblePadding(0, 0, 0, 5.toPx())

        // Same 16.toPx() side margins as outgoing bubbles, so both directions share the same
        // horizontal inset.
        adapter.setMargins(16.toPx(), 0, 16.toPx(), 0 )

        adapter.setTextPadding(10.toPx(), 10.toPx(), 10.toPx(), 10.toPx())
        adapter.setStatusIconConfig(R.style.chat_textview_status_icon_style)
        // Start and bottom alignment places incoming bubbles on the leading side, mirroring the
        // END alignment used for outgoing ones.
        adapter.setComponentAlignment(Gravity.START or Gravity.BOTTOM)

        adapter.enableTimestampView(true)
        // Incoming bubbles show a timestamp but no delivery status.
        adapter.enableStatusView(false)

        // Only the extended adapter has a separate text background, and it is cleared here so that
        // only the bubble background drawable shows.
        if (adapter is ExtendedBubbleContentAdapter) {
            adapter.setTextBackground(null)
        }
        return adapter
    }

    internal fun applySDKOutgoingCustomization(adapter: BubbleContentUIAdapter): BubbleContentUIAdapter {

        adapter.uiContext.resources
        adapter.setTextStyle(StyleConfig(16, ContextCompat.getColor(adapter.uiContext, R.color.outgoing_text)))
        adapter.setTimestampStyle(TimestampStyle("hh:mm aa", 10, Color.parseColor("#aeaeae")))
        // Outgoing bubbles carry no avatar, and passing null clears any avatar left by earlier
        // styling.
        adapter.setAvatar(null)
        adapter.setBackground(ContextCompat.getDrawable(adapter.uiContext, R.drawable.outgoing_back))
        adapter.setBubblePadding(0, 0, 0, 5.toPx())
        adapter.setTextPadding(10.toPx(), 10.toPx(), 10.toPx(), 10.toPx())
        adapter.setStatusIconConfig(R.style.chat_textview_status_icon_style)
        adapter.setStatusMargins(8.toPx(), 0,0, 0)

        adapter.setMargins(16.toPx(), 0, 16.toPx(), 0 )
        adapter.setComponentAlignment(Gravity.END or Gravity.BOTTOM)
        adapter.setStatusbarComponentsAlignment(Gravity.END)
        // Enabled here, while the incoming style turns on only the timestamp view and turns off
        // the status view.
        adapter.enableStatusbar(true)

        // Links take the same color as the outgoing text.
        adapter.setLinkTextColor(ContextCompat.getColor(adapter.uiContext, R.color.outgoing_text))
        return adapter
    }

    /**
     * Incoming and outgoing both return a plain BubbleContentView, and direction differences come
     * only from the apply functions.
     */
    override fun createIncoming(context: Context): BubbleContentView {
        return BubbleContentView(context)
    }

    override fun createExtendedIncoming(context: Context):  ExtendedBubbleContentAdapter {
        return ExtendedBubbleContentView(context)
    }

    override fun createOutgoing(context: Context):  BubbleContentView {
        return BubbleContentView(context)
    }

    private fun <T : BubbleContentAdapter> T.setDefaultStyle(textColor:Int): T {
        setTextStyle(StyleConfig(16, textColor))
        setTimestampStyle(TimestampStyle("hh:mm aa", 10, Color.parseColor("#aeaeae")))
        return this
    }
}
