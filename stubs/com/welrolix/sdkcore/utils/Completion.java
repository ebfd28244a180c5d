// Stand-in for the maker's SDK (not available), written from the project's callers.
package com.welrolix.sdkcore.utils;

/**
 * A one-shot result callback. Declared in Java so that implementers may take the result as
 * nullable or non-null.
 */
public interface Completion<T> {
    void onComplete(T result);
}
