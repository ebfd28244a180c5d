// Stand-in for the maker's SDK (not available), written from the project's callers.
package com.welrolix.sdkcore.model

/** Any statement of a conversation (a message, a request, a response). */
interface Statement
