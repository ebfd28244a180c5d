/*
 * Renders an option as two lines: its prefix, then its body, each through orEmptyTrim.
 */
package com.welrolix.convesationui.bot

interface ReadoutOption {
    var body: String?
    var prefix: String?
    var kind: String?
    fun toReadout() = StringBuilder().appendLine(prefix.orEmptyTrim()).appendLine(body.orEmptyTrim()).toString()
}
