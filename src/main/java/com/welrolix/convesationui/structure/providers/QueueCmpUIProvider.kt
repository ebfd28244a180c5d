/*
 * Produces the queue message adapter. The factory creates it, by default a QueueViewImp, and
 * create passes it through the configure chain. The base step of that chain, set at construction,
 * applies a background, a size-12 text style, padding and top placement.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import android.graphics.drawable.ColorDrawable
import com.welrolix.convesationui.R
import com.welrolix.convesationui.views.QueueCmpAdapter
import com.welrolix.convesationui.views.QueueViewImp
import com.welrolix.nanoengine.model.configuration.StyleConfig

class QueueCmpUIProvider(context: Context) : UIProvider<QueueCmpUIProvider.QueueFactory, QueueCmpAdapter, Unit>() {

    init {
        this.setBaseConfig { adapter ->

            adapter.setBackground(ColorDrawable(context.resources.getColor(R.color.system_message_back)))
            adapter.setTextStyle(StyleConfig(12, context.resources.getColor(R.color.colorTextLight)))

            adapter.setPadding(16, 5, 0, 5)
            adapter.locateOnTop()

            adapter

        }
    }

    override var overrideFactory: QueueFactory = QueueFactory.Default()

    fun create(context: Context): QueueCmpAdapter {
        // The factory result is not returned directly; whatever the configure chain returns is
        // handed back instead.
        return configure.invoke(overrideFactory.create(context))
    }

    interface QueueFactory {

        /**
         * Implementers that don't override create fall back to a new Default, yielding a
         * QueueViewImp.
         */
        fun create(context: Context): QueueCmpAdapter {
            return QueueFactory.Default().create(context)
        }

        open class Default: QueueFactory {

            override fun create(context: Context): QueueCmpAdapter {
                return QueueViewImp(context)
            }
        }
    }
}
