// Stand-in for the maker's bot-engine client (not available), written from the project's callers.
package com.welrolix.nanoengine.model.configuration;

import com.welrolix.sdkcore.model.StatementScope;

/**
 * Gives a chat its feature flags and voice settings. Declared in Java so that the voice settings
 * read both as getVoiceSettings() and as voiceSettings.
 */
public interface ConfigurationProvider {

    default boolean isEnabled(String featureName, boolean defaultStatus) {
        return isEnabled(featureName, defaultStatus, null);
    }

    /** The feature's flag for [scope] (any scope when null), or [defaultStatus] when not set. */
    default boolean isEnabled(String featureName, boolean defaultStatus, StatementScope scope) {
        return defaultStatus;
    }

    /** The chat's voice settings; none by default. */
    default VoiceSettings getVoiceSettings() {
        return null;
    }
}
