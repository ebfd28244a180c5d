/*
 * Builds the user-input row of a chat view. A swappable factory inflates the input layout into the
 * parent and gives its inner active view horizontal margins. The provider then wraps the resulting
 * view in a UserInputViewHolder that carries the upload drawable.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.welrolix.convesationui.R
import com.welrolix.convesationui.viewholder.UserInputViewHolder
import com.welrolix.convesationui.viewholder.base.ChatComponentViewHolder
import com.welrolix.sdkcore.utils.toPx

class UserInputUIProvider(context: Context) : UIProvider<UserInputUIProvider.UserInputUIProviderFactory, Unit, Unit>() {

    /**
     * Loaded once at construction and null when resources are unavailable; reassigning it only
     * affects holders built afterwards.
     */
    var uploadImage: Drawable? = context.resources?.getDrawable(R.drawable.attach)

    /**
     * Defaults overrides nothing, so it uses the interface's layout and create logic; assign
     * another implementation to change either.
     */
    override var overrideFactory: UserInputUIProviderFactory = UserInputUIProviderFactory.Defaults()

    interface UserInputUIProviderFactory {

        // Java default methods (-Xjvm-default=all) let Java implementers inherit this layout instead of having to supply one.
        fun userInputInfo() : ViewInfo = ViewInfo(R.layout.user_input_viewholder_custom, R.id.user_input_custom_container)

        fun create(context: Context, parent: ViewGroup) : View{

            // attached to parent; the inner active view gets horizontal margins
            return LayoutInflater.from(context).inflate(userInputInfo().layoutRes, parent, true).also {

                // With attachToRoot true, inflate returns the parent itself, so this lookup
                // searches the whole parent tree. A missing id or non-margin params skips the
                // margins silently.
                it.findViewById<View>(userInputInfo().innerActiveViewId)?.layoutParams?.let { params ->
                    (params as? ViewGroup.MarginLayoutParams)?.apply {
                        leftMargin = toPx(5)
                        rightMargin = toPx(5)
                    }
                }
            }
        }

        class Defaults : UserInputUIProviderFactory
    }

    @JvmName("internal_getUserInputViewHolder")
    fun internal_getUserInputViewHolder(view: View, inputController: UserInputViewHolder.UserInputController) : ChatComponentViewHolder{
        // Reads uploadImage at call time, so the holder gets the drawable current when it is
        // built.
        return UserInputViewHolder(view, inputController).also { holder ->
            holder.setUploadImage(uploadImage)
        }
    }
}
