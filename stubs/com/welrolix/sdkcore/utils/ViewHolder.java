// Stand-in for the maker's SDK (not available), written from the project's callers.
package com.welrolix.sdkcore.utils;

import android.view.View;

/**
 * Holds a view and binds data to it. Declared in Java so that Kotlin code can both override
 * getView() and read .view.
 */
public interface ViewHolder {
    Object update(Object data);

    View getView();

    default void clear() {
    }

    /** The context of the held view, or null without one. */
    default android.content.Context getViewContext() {
        View view = getView();
        return view != null ? view.getContext() : null;
    }
}
