// Stand-in for the maker's SDK (not available), written from the project's callers.
package com.welrolix.sdkcore.utils;

/**
 * Receives events by name. A Java interface: Java callers pass a null event, and Kotlin
 * implementers call super.handleEvent(...).
 */
public interface EventListener {
    default void handleEvent(String name, Event event) {
    }
}
