/*
 * Holds three nullable, mutable text view references named name, availableLabel and value.
 */
package com.welrolix.convesationui.bold.ui.boldFormComponents

import android.widget.TextView

class OptionItemHolder(var name: TextView?, var availableLabel: TextView?, var value: TextView?)
