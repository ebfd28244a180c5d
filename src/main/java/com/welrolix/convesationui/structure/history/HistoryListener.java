/*
 * Declares a callback that receives a from/to index pair with a non-null list of storable chat
 * elements.
 */
package com.welrolix.convesationui.structure.history;

import android.support.annotation.NonNull;

import com.welrolix.convesationui.structure.elements.StorableChatElement;

import java.util.List;

public interface HistoryListener {

    /**
     * The wildcard lets implementers read elements of any StorableChatElement subtype but not add
     * to the list.
     */
    void onReady(int from, int to, @NonNull List<? extends StorableChatElement> elements);
}
