// Stand-in for the maker's bot-engine client (not available), written from the project's callers.
package com.welrolix.nanoengine

/** The host's own texts for the conversation; none is configured by default. */
class CustomTextsConfig
