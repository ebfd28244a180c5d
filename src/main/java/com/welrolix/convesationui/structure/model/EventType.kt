/*
 * A source-only check that limits annotated strings to the six listed event-type constants.
 */
package com.welrolix.convesationui.structure.model

import android.support.annotation.StringDef

@StringDef( Message, Error, State, Data, UserAction, Empty )
@Retention(AnnotationRetention.SOURCE)
annotation class EventType
