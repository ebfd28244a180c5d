/*
 * Adds a nullable, settable UI element controller to the view holder contract.
 */
package com.welrolix.convesationui.views.carousel

import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.sdkcore.utils.ViewHolder

interface ElementControlledViewHolder : ViewHolder {
    var elementController: UIElementController?
}
