/*
 * Event kind names as top-level string constants, usable as compile-time constants in when
 * branches and annotations.
 */
package com.welrolix.convesationui.structure.model

const val Message = "message"
const val Error = "error"
const val State = "state"
const val Data = "data"
/**
 * Same string as Events.Event_UserAction. UserEvent uses it as its event type.
 */
const val UserAction = "user_action"
const val Empty = "empty"
