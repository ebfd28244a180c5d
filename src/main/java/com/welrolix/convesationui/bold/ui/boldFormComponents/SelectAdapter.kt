/*
 * Backs a form field's dropdown with one title row followed by the field's options, so every
 * adapter position is one more than its option index. getView builds each row through a holder
 * cached in the row's tag, fills in name, value and availability, and then lets applyConfiguration
 * restyle it from the optional FormConfiguration. getDropDownView reuses those rows and only adds
 * the title background and padding.
 */
package com.welrolix.convesationui.bold.ui.boldFormComponents

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.integration.bold.boldchat.visitor.api.FormField
import com.integration.bold.boldchat.visitor.api.FormFieldOption
import com.welrolix.convesationui.R
import com.welrolix.convesationui.bold.ui.FormConfiguration
import com.welrolix.convesationui.bold.ui.boldFormComponents.SelectionView.Companion.OptionsDeltaPosition
import com.welrolix.sdkcore.utils.TextTagHandler

internal class SelectAdapter(private val formField: FormField, private val label: CharSequence, private val formConfiguration: FormConfiguration?, val context: Context) : BaseAdapter() {

    /**
     * BaseAdapter.getDropDownView delegates to getView, so the popup rows share getView's layout
     * and text logic.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {

        val view : View

        if (position == 0) {
            // Only the title row gets the title background.
            view = super.getDropDownView(position, convertView, parent)
            val background = formConfiguration?.selectionDropdownTitleBackground
                    ?: ColorDrawable(ContextCompat.getColor(view.context, R.color.incoming_back))
            view.background = background

        } else {
            // Option rows are passed a null convertView so they are inflated fresh. A recycled
            // title row would otherwise carry the title background into an option row.
            view = super.getDropDownView(position, null, parent)
        }

        // Padding is applied to every row, title included, but only when a configuration is
        // present.
        formConfiguration?.let {
            val padding = it.optionItemPadding
            view.setPadding(padding, padding, padding, padding)
        }

        return view
    }

    /**
     * Counts one row for the title plus one per option; with 3 options this gives 4, and with null
     * options only the title row remains.
     */
    override fun getCount(): Int {
        return formField.options?.run {
            size + (OptionsDeltaPosition)
        } ?: OptionsDeltaPosition
    }

    /**
     * Position 0 is the title and has no option; position 3 maps to options[2].
     */
    override fun getItem(i: Int): FormFieldOption? {
        return if (i == 0) null else formField.options[i - OptionsDeltaPosition]
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    @SuppressLint("InflateParams")
    override fun getView(position: Int, itemView: View?, parent: ViewGroup): View? {

        // Rows are inflated without a parent, so the layout's root layout params are not applied.
        val optionItemView = itemView ?: LayoutInflater.from(context).inflate(R.layout.form_opt_cmp, null)
        // The holder is created once per inflated row and stored in its tag, so recycled rows skip
        // the three lookups.
        val optionItemHolder = optionItemView.tag as? OptionItemHolder ?: OptionItemHolder(

                optionItemView.findViewById(R.id.optionName),
                optionItemView.findViewById(R.id.optionAvailableLabel),
                optionItemView.findViewById(R.id.optionValue)

        ).apply {
            optionItemView.tag = this
        }

        val option = getItem(position)

        optionItemHolder.name?.run {
            // The title row shows the field label instead of an option name.
            text = if (option == null && position == 0) label else option?.name
        }

        optionItemHolder.value?.run {
            val labelBrandingKey = formField.labelBrandingKey
            // The dropdown title "Select value" shows no value; an option row shows it again, as the
            // row may be a recycled title row.
            visibility = if (optionItemHolder.name?.text == label && position == 0) View.GONE else View.VISIBLE
            // Value text is written only when labelBrandingKey is null or empty.
            if (labelBrandingKey.isNullOrEmpty()) {
                // The value is shown only when it differs from the option's name; otherwise the
                // recycled row's earlier value is cleared.
                text = option?.value?.takeIf { it != option.name } ?: ""
            }
        }

        // The availability text appears only for a real option with a non-empty label, and only
        // when the field enables department status. Otherwise it is hidden, so a recycled row
        // loses it.
        optionItemHolder.availableLabel?.run {
            //To enable the availability view of the agent
            if(option != null && !option.availableLabel.isNullOrEmpty() && formField.isDepartmentStatusVisible) {
                visibility = View.VISIBLE
                 text = TextTagHandler.getSpannedHtml(option.availableLabel)
            } else {
                visibility = View.GONE
            }

        }


        // Styling runs after the text is set, so configured sizes, fonts and colours override the
        // layout defaults on every bind.
        applyConfiguration(optionItemHolder, option)

        return optionItemView
    }

    /**
     * Name and value share the main text style, while the availability label uses the sub style.
     * Each attribute is only set when its style value is non-null.
     */
    private fun applyConfiguration(optionItemHolder: OptionItemHolder, option: FormFieldOption?) {

        formConfiguration?.let {config->

            val itemTextStyle = config.fieldMainTextStyle
            val itemAvailableTextStyle = config.fieldSubTextStyle

            optionItemHolder.name?.run {
                itemTextStyle.size?.let { size ->
                    textSize = size.toFloat()
                }

                itemTextStyle.font?.let { font ->
                    typeface = font
                }

                itemTextStyle.color?.let { color ->
                    setTextColor(color)
                }
            }

            optionItemHolder.value?.run {
                itemTextStyle.size?.let { size ->
                    textSize = size.toFloat()
                }

                itemTextStyle.font?.let { font ->
                    typeface = font
                }

                itemTextStyle.color?.let { color ->
                    setTextColor(color)
                }
            }

            optionItemHolder.availableLabel?.run {
                    itemAvailableTextStyle.size?.let { size ->
                        textSize = size.toFloat()
                    }
                    itemAvailableTextStyle.font?.let { font ->
                        typeface = font
                    }

                    // On the title row option is null, so the availability colour is left as it
                    // was.
                    option?.run {
                        // The availability colour follows the option's isAvailable flag, not the
                        // label text.
                        if (isAvailable) {
                            findViewById<TextView>(R.id.optionAvailableLabel)?.setTextColor(config.availableForeground)
                        } else {
                            findViewById<TextView>(R.id.optionAvailableLabel)?.setTextColor(config.unavailableForeground)
                        }
                    }
            }
        }

    }
}
