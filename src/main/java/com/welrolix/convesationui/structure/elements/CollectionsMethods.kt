/*
 * Extension helpers that search chat element lists from the end, so the newest match wins, and
 * remove elements by predicate. The search helpers return -1 or null when nothing matches.
 */
package com.welrolix.convesationui.structure.elements

@Deprecated("timestamp -> id")
fun List<ChatElement>.findElement(timestamp: Long): Int {
    val iterator = this.listIterator(this.size)
    while (iterator.hasPrevious()) {
        val previous = iterator.previous()
        if (previous?.timestamp() == timestamp) {
            // After previous(), nextIndex() is the index of the element just returned.
            return iterator.nextIndex()
        }
    }
    return -1
}


fun List<ChatElement>.findIndexedLastElement(id: String, type: Int): Int {
    // Only the last element of the given type is checked. In [x(type 1), y(type 1)], an id of "x"
    // with type 1 gives -1.
    val lastElm = findIndexedElement { it?.elementType() == type }
    return if (lastElm != null && lastElm.second?.eId == id) lastElm.first else -1
}

fun List<ChatElement>.findElement(id: String): Int {
    val iterator = this.listIterator(this.size)
    while (iterator.hasPrevious()) {
        val previous = iterator.previous()
        if (previous?.eId == id) {
            return iterator.nextIndex()
        }
    }
    return -1
}

fun List<ChatElement>.findIndexedElement(predicate: (ChatElement) -> Boolean) : Pair<Int, ChatElement>? {
    val foundIndex = indexOfLast(predicate)

    return if (foundIndex != -1) {
        Pair(foundIndex, this[foundIndex])

    }else null
}

@Deprecated("timestamp -> id")
fun List<ChatElement>.findIndexedElement(timestamp: Long) : Pair<Int, ChatElement>? {
    return findIndexedElement {
        it?.timestamp() == timestamp
    }
}


fun List<ChatElement>.findIndexedElement(id: String) : Pair<Int, ChatElement>? {
    return findIndexedElement {
        it?.eId == id
    }
}

/**
 * Removes every element that matches, in place, and keeps the order of the rest.
 */
fun ArrayList<ChatElement>.clean(predicate: (ChatElement) -> Boolean) {

    this.removeAll { element ->
        predicate(element)
    }
}

fun List<ChatElement>.findIndexOfLast(predicate: (ChatElement) -> Boolean): Int {
    val iterator = this.listIterator(this.size)
    while (iterator.hasPrevious()) {
        val previous: ChatElement = iterator.previous()
        if (predicate(previous)){
            return iterator.nextIndex()
        }

    }

    return -1
}
