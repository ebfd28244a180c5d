/*
 * Keeps a chat list in which each run of same-day elements is preceded by a DatestampHeader
 * element, and builds those headers as elements are appended, loaded in batches or removed. Single
 * appends go through addElement, which compares the new element with the nearest earlier header.
 * Batches go through addElements, which lets the base adapter insert them, finds day changes with
 * scanForHeaders, then inserts headers and adjusts the headers at the batch edges. removeElement
 * rebuilds the tail of the list through addElements so its headers are made again.
 * getHeaderPositionForItem and isHeader locate headers for these methods and for the AdapterAccess
 * overrides.
 */
package com.welrolix.convesationui.adapter

import android.util.Log
import android.view.View
import android.view.ViewGroup

import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.convesationui.structure.elements.DatestampHeader
import com.welrolix.convesationui.structure.elements.findIndexedElement
import com.welrolix.convesationui.viewholder.DatestampHeaderViewHolder
import com.welrolix.convesationui.viewholder.base.ChatComponentViewHolder
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.convesationui.views.AdapterAccess
import com.welrolix.sdkcore.utils.isSameDay
import com.welrolix.sdkcore.utils.toDateFormat
import kotlin.math.min

class StickyHeaderChatAdapter(uiElementController: UIElementController): ChatRecyclerAdapter(uiElementController), AdapterAccess {

    /**
     * Stays -1 until setDatestampHeaderLayout is called; this value is inflated for header rows
     * and returned by getHeaderLayoutId, so the setter must run before any header row is created.
     */
    private var headerLayout = -1

    fun setDatestampHeaderLayout(layoutId: Int): StickyHeaderChatAdapter {
        headerLayout = layoutId
        return this
    }

    /**
     * Returns the new element's index, or -1 when nothing was added. notify counts the rows to
     * announce: 1 for the element alone, or 2 when a header goes in before it, and then
     * notifyItemRangeInserted starts at count - 2.
     */
    override fun addElement(chatElement: ChatElement): Int {
        var notify = 0
        val checkpos = if (chatElements.size == 0) 0 else chatElements.size-1
        // A new day's header goes at the end, right before the element.
        val insertPos = chatElements.size
        // Walks back from the last index, so the most recent header decides whether the new
        // element starts a new day; an empty list always gets a new header.
        val lastHeader = if (chatElements.size  > 0) getHeaderElement(checkpos) else null
        val hasHeader = lastHeader?.takeIf { isSameDay(it.timestamp, chatElement.timestamp) } != null
        var dataSetNotify = false
        notify++
        if (!hasHeader){
            val dateHeader = addHeader(chatElement.timestamp)
            // a new header with the same text as the previous one requires a full refresh
            dataSetNotify = lastHeader?.content.equals(dateHeader.content)
            // While loading, or for an element canAddElement rejects, neither the header nor the
            // element is added, and -1 is returned.
            if (!isLoading() && canAddElement(chatElement)){
                chatElements.add(insertPos, dateHeader)
            }
            notify++
        }
        if (!isLoading() && canAddElement(chatElement)) {
            chatElements.add(chatElement)
            val count = chatElements.size
            if (dataSetNotify) notifyDataSetChanged() else if (notify == 1) notifyItemInserted(count - 1) else notifyItemRangeInserted(count - notify, notify)
            return count - 1
        }
        return -1
    }

    /**
     * Returns the number of rows added, headers included, after any header removals counted in
     * notify.
     */
    override fun addElements(insertPos: Int, elements: MutableList<ChatElement>?): Int {

        if (elements == null || elements.size == 0) return 0
        //insert all items
        var notify = super.addElements(insertPos, elements)
        // Starting one slot before the batch lets the scan compare the element already in the list
        // with the first new element.
        val adjustedInsertPos = if (insertPos == 0) 0 else insertPos - 1
        Log.v("datestamp", "added $notify elements on position $insertPos")
        // Example: insertPos 5 and 3 added elements give adjustedInsertPos 4 and endpos min(8,
        // size), so indices 4 to 7 are scanned.
        val endpos = min(adjustedInsertPos + notify +1,chatElements.size)
        Log.v("datestamp", "scanning for headers on $adjustedInsertPos to $endpos")
        val headerElements = scanForHeaders(adjustedInsertPos, endpos).toSortedMap()
        var idx = 0
        // Map keys are positions taken before any header is inserted, and each insertion shifts
        // the later ones by one, so idx is added. Keys 3 and 7 therefore land at 3 and 8.
        fun insertAll(){
            headerElements.forEach {
                val realIdx = it.key+ idx
                Log.v("datestamp", "adding header to chat on index $realIdx")
                chatElements.add(realIdx, it.value)
                idx++
            }
        }
        if (headerElements.isEmpty()){
            Log.d("history","got ${elements.size} history items, no different day indicated. adding header at $insertPos")
            // headers maintenance when there are no new day headers in new items:
            // the following header is removed if it is of the same day as the last inserted item
            val nextIdx = getHeaderPositionForItem(insertPos + elements.size, 1)
            val nextHeader = if (nextIdx != -1) chatElements[nextIdx] else null
            if (nextHeader != null && isSameDay(nextHeader.timestamp, elements.last().timestamp)) {
                chatElements.remove(nextHeader)
                notifyItemRemoved(nextIdx)
                notify--
            }
            // a header is added before the batch unless the preceding header is of the same day
            val prevIdx = getHeaderPositionForItem(insertPos, -1)
            if (prevIdx == -1 || !isSameDay(chatElements[prevIdx].timestamp, elements[0].timestamp)){
                chatElements.add(insertPos,addHeader(elements[0].timestamp))
                notify++
            }

        } else {
            // The list holds nothing but this batch, so there are no neighbouring headers to
            // reconcile.
            if (chatElements.size == elements.size){
                insertAll()
                return (notify + headerElements.size)
            } else {
                //header on last pos
                if (newToOldDisplay) {
                    val last = headerElements.entries.last()
                    var nextIdx = getHeaderPositionForItem(last.key, 1)
                    Log.v("history","headerEntry: last header scanned should be added on: ${last.key},forward header found on position = $nextIdx")
                    val nextHeader = if (nextIdx != -1) chatElements[nextIdx] else null
                    if (nextHeader != null && isSameDay(nextHeader.timestamp, last.value.timestamp)) {
                        chatElements.remove(nextHeader)
                        notifyItemRemoved(nextIdx)
                        Log.v("history","removing header item on $nextIdx, header: ${nextHeader.content}")
                    }
                } else {
                    // Otherwise the first scanned header is dropped when the header before the
                    // batch already shows the same day.
                    val headerHd = headerElements.entries.first()
                    val curHdIdx = getHeaderPositionForItem(insertPos - 1, -1)
                    val currHeader = if (curHdIdx != -1) chatElements[curHdIdx] else null
                    if (currHeader != null && isSameDay(currHeader.timestamp, headerHd.value.timestamp)){
                        headerElements.remove(headerHd.key)
                    }

                }
                insertAll()
                return (notify + headerElements.size)
            }
        }

        return notify
    }

    /**
     * Returns day-change headers keyed by the index they should precede. A header is also added
     * for insertPos when no header exists at or before it.
     */
    private fun scanForHeaders(insertPos: Int, toIndex: Int): MutableMap<Int, DatestampHeader> {

        var prev: ChatElement? = null
        val headerElements = mutableMapOf<Int, DatestampHeader>()
        chatElements[insertPos]?.let {
            val header = getHeaderPositionForItem(insertPos, -1)
            if (header == -1) {
                headerElements[insertPos] = addHeader(it.timestamp)
            }
        }
        // Compares each element with the one before it in the range; the first element only seeds
        // prev.
        chatElements.subList(insertPos, toIndex).forEachIndexed { index, value ->
            if (prev == null) {
                prev = value
            } else {
                val idx = insertPos + index
                Log.v("history","prev time = ${prev!!.timestamp.toDateFormat("EEE, d, MMM, hh:mm:ss a")} value time = ${value.timestamp.toDateFormat("EEE, d, MMM, hh:mm:ss a")}")
                val isSameDay = isSameDay(value.timestamp, prev!!.timestamp)
                Log.v("history","is same day: $isSameDay")
                if (!isSameDay){
                    Log.d("history", "creating header for index $idx")
                    headerElements[idx] = addHeader(value.timestamp)
                }
                prev = value
            }
        }
        return headerElements
    }

    /**
     * Returns the position just past the appended batch and its headers, which is also stored in
     * lastHistoryPosition.
     */
    override fun addNewerItems(elements: MutableList<ChatElement>): Int {

        var insertPos = chatElements.size
        val insertSize = addElements(insertPos,elements)

        // The batch and its headers start where the list ended before.
        insertPos = chatElements.size - insertSize
        lastHistoryPosition = insertPos + insertSize
        notifyItemRangeInserted(insertPos, insertSize)

        return lastHistoryPosition
    }

    override fun addOlderItems(elements: MutableList<ChatElement>): Int {

        // Inserting at 0 means insertSize is also the index of the first row that was already in
        // the list.
        val insertSize = addElements(0, elements)

        lastHistoryPosition = insertSize
        notifyItemRangeInserted(0, insertSize)

        return lastHistoryPosition
    }

    private fun getHeaderElement(startIdx: Int, direction:Int = -1): ChatElement? {
        val headerIdx = getHeaderPositionForItem(startIdx, direction)
        return if (headerIdx >= 0) chatElements[headerIdx] else null
    }

    /**
     * Only builds the header element with text from the controller's date formatter; callers
     * decide where to insert it.
     */
    private fun addHeader(timestamp: Long): DatestampHeader {
        val headerTxt = elementController.datestampFormatFactory.formatDate(timestamp)
        Log.d("datestamp", "addHeader: create header for timestamp $timestamp: $headerTxt")
        return DatestampHeader(timestamp, headerTxt)
    }

    override fun removeElement(id: String): ChatElement? {
        // Unknown ids return null and leave the list unchanged.
        val (idx, element ) = chatElements.findIndexedElement(id) ?: return null
        Log.d("datestamp", "element to remove was found on $idx")
        // Everything from that header on is removed and re-added through addElements, with the
        // element and all headers filtered out, so the days after it get fresh headers.
        val hdIdx = getHeaderPositionForItem(idx)
        val start = if (hdIdx == -1) idx else hdIdx
        val subList = chatElements.subList(start, chatElements.size)
        val cleanList = subList.filter { it != element && it.type != ChatElement.DatestampElement }.toMutableList()
        subList.clear()
        addElements(chatElements.size, cleanList)

        // The tail was rebuilt in place, so a full refresh replaces item-level notifications.
        notifyDataSetChanged()

        return element
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatComponentViewHolder {

        return when(viewType){

            ChatElement.DatestampElement -> DatestampHeaderViewHolder(inflate(headerLayout, parent), elementController)

            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

    /**
     * Walks from position in the direction's sign until a header is found, or returns -1. A header
     * at position itself is returned. position may equal the list size: walking back then starts
     * past the end, and walking forward finds nothing.
     */
    override fun getHeaderPositionForItem(position: Int, direction: Int): Int {

        if (position in 0..chatElements.size){
            var headerPosition = position

            val condition =
                    if (direction < 0){
                        {headerPosition >= 0}
                    } else {
                        {headerPosition < chatElements.size}
                    }

            while (condition()){
                if (isHeader(headerPosition)) return headerPosition
                headerPosition += direction
            }
        }
        return -1
    }

    override fun getHeaderLayoutId(headerPosition: Int): Int {
        return headerLayout
    }

    override fun bindHeader(header: View, headerPosition: Int) {
        //nothing for now
    }

    override fun onBindViewHolder(holder: ChatComponentViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        if (holder is DatestampHeaderViewHolder) {
            val element = chatElements[position]
            // Stores the displayed text in the header's content, and addElement compares that
            // content when it adds the next header. A null text stores an empty string.
            element.content = holder.text?.toString() ?: ""
        }
    }

    override fun isHeader(position: Int): Boolean {
        // Out-of-range positions count as non-headers, so the searches above can probe past either
        // end.
        if (position !in 0 until chatElements.size) return false

        return chatElements[position]?.type == ChatElement.DatestampElement
    }

}
