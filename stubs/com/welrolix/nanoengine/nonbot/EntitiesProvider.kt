// Stand-in for the maker's bot-engine client (not available), written from the project's callers.
package com.welrolix.nanoengine.nonbot

/** The host's source of named values a bot may ask for; handed to the bot as it is. */
interface EntitiesProvider
