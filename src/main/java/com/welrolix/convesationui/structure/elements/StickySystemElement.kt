package com.welrolix.convesationui.structure.elements

import com.welrolix.sdkcore.model.StatementScope
import com.welrolix.sdkcore.utils.SystemUtil

class StickySystemElement(removalNotifications: ArrayList<String>, content: String, scope: StatementScope, timestamp: Long = SystemUtil.generateTimestamp()) : RemovableSystemElement(removalNotifications, content, scope, timestamp),
        StickyElement {

    /**
     * The parent's removal names plus the sticky ones, in a new list so the statement's own list
     * does not grow on each call. The element is removed on either kind, and duplicate names are
     * kept.
     */
    override fun notifications(): ArrayList<String> = ArrayList(super.notifications()).apply { addAll(getStickyNotifications()) }
}
