/*
 * UIItem is a base row view whose subclasses expose their own child views through the open
 * getters, which all return null here, so every setter in the base class is a no-op for any view a
 * subclass does not supply. A subclass calls processAttributes once those getters can return their
 * views. That call copies the custom XML attributes onto the views and wires the spinner and
 * EditText callbacks. Those callbacks read the listener fields only when an event fires, so
 * listeners can be set before or after it. dropdownOptions is the shared list behind the spinner:
 * setDropdownOptions fills it, the adapter is built from it in the same order, and spinner
 * positions index back into it.
 */
package com.ralrevio.wsm.ui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.TypefaceCompat

import com.ralrevio.common.android.Screen
import com.ralrevio.common.log.Log
import com.ralrevio.wsm.R
import com.ralrevio.wsm.util.WFFontHelper

/**
 * Base class for view groups that have a label TextView and then image of some sort
 */
abstract class UIItem @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Kept in the same order as the spinner adapter's strings, so a spinner position is also a
     * valid index here.
     */
    private val dropdownOptions = mutableListOf<UIItemDropdownItem>()
    /**
     * setDropdownSelectedIndex sets this to null around a programmatic selection and then restores
     * it.
     */
    private var dropdownListener: OnDropdownOptionSelectedListener? = null
    /**
     * Stored so setCheckedNoCallback can reattach it after detaching it from the switch or
     * checkbox.
     */
    private var onCheckedChangedListener: CompoundButton.OnCheckedChangeListener? = null
    var onEditTextChangedListener: OnEditTextChangedListener? = null

    fun processAttributes(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int = 0) {
        attrs?.let { attributeSet ->
            val typedArray = context.obtainStyledAttributes(attributeSet,
                R.styleable.UIItem, defStyleAttr, 0)

                // getText keeps any styled text from the resource. If the attribute is missing,
                // the result is null and the title is cleared.
                getTitleTextView()?.text =
                    typedArray.getText(R.styleable.UIItem_uii_title)

                getTitleTextView()?.isAllCaps =
                    typedArray.getBoolean(R.styleable.UIItem_uii_title_all_caps, false)

                // Falls back to textPrimary when uii_title_color is absent.
                val titleTextColor = typedArray.getColor(R.styleable.UIItem_uii_title_color,
                    ContextCompat.getColor(context, R.color.textPrimary))

            getTitleTextView()?.setTextColor(titleTextColor)

            // -1 is the default meaning no font attribute was given. Otherwise the code is passed
            // to WFFontHelper for both the font resource id and the file name. If the typeface
            // comes back null, the view keeps its current typeface.
            val titleFontCode = typedArray.getInt(R.styleable.UIItem_uii_title_font, -1)
            if(titleFontCode != -1) {
                TypefaceCompat.createFromResourcesFontFile(
                    context, resources, WFFontHelper.getFontResourceId(titleFontCode),
                    WFFontHelper.getFontFilename(titleFontCode), 0)?.let { typeface ->
                    getTitleTextView()?.typeface = typeface
                }
            }

            // getString drops styling, unlike the title, and returns null when the attribute is
            // absent.
            getDetailTextView()?.text =
                typedArray.getString(R.styleable.UIItem_uii_detail)

            getDetailTextView()?.isAllCaps =
                typedArray.getBoolean(R.styleable.UIItem_uii_detail_all_caps, false)

                val detailTextColor =  typedArray.getColor(R.styleable.UIItem_uii_detail_color, ContextCompat.getColor(context, R.color.textPrimaryLight))

            getDetailTextView()?.setTextColor(detailTextColor)

            val detailFontCode = typedArray.getInt(R.styleable.UIItem_uii_detail_font, -1)
            if(detailFontCode != -1) {
                TypefaceCompat.createFromResourcesFontFile(
                    context, resources, WFFontHelper.getFontResourceId(detailFontCode),
                    WFFontHelper.getFontFilename(detailFontCode), 0)?.let { typeface ->
                    getDetailTextView()?.typeface = typeface
                }
            }

            getLine2TextView()?.text =
                typedArray.getString(R.styleable.UIItem_uii_line2)

            getLine2TextView()?.isAllCaps =
                typedArray.getBoolean(R.styleable.UIItem_uii_line2_all_caps, false)

                val subDetailTextColor =  typedArray.getColor(R.styleable.UIItem_uii_line2_color, ContextCompat.getColor(context, R.color.textPrimaryLight))

            getLine2TextView()?.setTextColor(subDetailTextColor)

            val line2FontCode = typedArray.getInt(R.styleable.UIItem_uii_line2_font, -1)
            if(line2FontCode != -1) {
                TypefaceCompat.createFromResourcesFontFile(
                    context, resources, WFFontHelper.getFontResourceId(line2FontCode),
                    WFFontHelper.getFontFilename(line2FontCode), 0)?.let { typeface ->
                    getLine2TextView()?.typeface = typeface
                }
            }

            getLine3TextView()?.text =
                typedArray.getString(R.styleable.UIItem_uii_line3)

            getLine3TextView()?.isAllCaps =
                typedArray.getBoolean(R.styleable.UIItem_uii_line3_all_caps, false)

                val subDetailTextColor2 =  typedArray.getColor(R.styleable.UIItem_uii_line3_color, ContextCompat.getColor(context, R.color.textPrimaryLight))

            getLine3TextView()?.setTextColor(subDetailTextColor2)

            val line3FontCode = typedArray.getInt(R.styleable.UIItem_uii_line3_font, -1)
            if(line3FontCode != -1 ) {
                TypefaceCompat.createFromResourcesFontFile(
                    context, resources, WFFontHelper.getFontResourceId(line3FontCode),
                    WFFontHelper.getFontFilename(line3FontCode), 0)?.let { typeface ->
                    getLine3TextView()?.typeface = typeface
                }
            }

            // With no uii_icon attribute, the drawable is null and any image already set on the
            // icon view is cleared.
            val icon = typedArray.getDrawable(R.styleable.UIItem_uii_icon)
            getIconImageView()?.setImageDrawable(icon)

            // -1 stands for no tint. An explicit colour of #FFFFFFFF is also -1 as an Int, so it
            // is treated the same way.
            val iconTint = typedArray.getColor(R.styleable.UIItem_uii_icon_tint, -1)
            if(iconTint != -1) {
                getIconImageView()?.setColorFilter(iconTint)
            }

            // The same drawable and tint go to both the plain action image and the action button,
            // whichever of them the subclass provides.
            val actionIcon = typedArray.getDrawable(R.styleable.UIItem_uii_action_icon)
            getActionIconView()?.setImageDrawable(actionIcon)
            getActionIconImageButton()?.setImageDrawable(actionIcon)
            val actionIconTint = typedArray.getColor(R.styleable.UIItem_uii_action_icon_tint, -1)
            if(actionIconTint != -1) {
                getActionIconView()?.setColorFilter(actionIconTint)
                getActionIconImageButton()?.setColorFilter(actionIconTint)
            }

            // The second action button only takes a drawable from XML. No tint attribute is read
            // for it.
            val action2Icon = typedArray.getDrawable(R.styleable.UIItem_uii_action2_icon)
            getAction2ImageButton()?.setImageDrawable(action2Icon)

            // Runs the subclass's showBorder. The base version does nothing.
            if(typedArray.getBoolean(R.styleable.UIItem_uii_show_border, false)) {
                showBorder()
            }

            // Recycled after the last read. Any attribute read added below this point would use a
            // recycled TypedArray.
            typedArray.recycle()
        }

        // Installed even when attrs is null. It needs getSpinner to return the spinner at this
        // point, or no selection is ever forwarded.
        getSpinner()?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {}

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Relies on resetDropdownAdapter having built the adapter from this same list, so
                // position matches the list index.
                val item = dropdownOptions[position]
                dropdownListener?.onOptionSelected(item)
            }
        }

        (getLine2TextView() as? EditText)?.apply {
            // Reports the whole current text after every edit, not just the changed range. A null
            // Editable would be passed on as the text "null".
            this.addTextChangedListener(object: TextWatcher{
                override fun afterTextChanged(text: Editable?) {
                    onEditTextChangedListener?.onTextChanged(text.toString())
                }
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) { }
                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) { }

            })

            // Forwards true when the field gains focus and false when it loses it.
            onFocusChangeListener = OnFocusChangeListener { _, focus ->
                onEditTextChangedListener?.onFocusChange(focus)
            }

            // Pressing "done" on the keyboard is reported as losing focus
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onEditTextChangedListener?.onFocusChange(false)
                }
                // Returning false leaves the action unconsumed, so the keyboard's default handling
                // of the action still runs.
                false
            }
        }
    }

    /**
     * A null text clears the title. The same holds for the other String setters.
     */
    fun setTitle(text: String?) {
        getTitleTextView()?.text = text
    }

    fun setTitle(@StringRes textId: Int) {
        getTitleTextView()?.setText(textId)
    }

    fun setDetail(text: String?) {
        getDetailTextView()?.text = text
    }

    fun setDetail(@StringRes textId: Int) {
        getDetailTextView()?.setText(textId)
    }

    /**
     * textColorId must be a colour resource id, because it is resolved through
     * ContextCompat.getColor and not used as a colour value.
     */
    fun setDetailTextColor(textColorId: Int) {
        getDetailTextView()?.setTextColor(ContextCompat.getColor(context, textColorId))
    }

    fun setLine2(text: String?) {
        getLine2TextView()?.text = text
    }

    fun setLine2(@StringRes textId: Int) {
        getLine2TextView()?.setText(textId)
    }

    fun setLine2TextColor(textColorId: Int) {
        getLine2TextView()?.setTextColor(ContextCompat.getColor(context, textColorId))
    }

    fun setLine3(text: String?) {
        getLine3TextView()?.text = text
    }

    fun setLine3(@StringRes textId: Int) {
        getLine3TextView()?.setText(textId)
    }

    fun setLine3TextColor(textColorId: Int) {
        getLine3TextView()?.setTextColor(ContextCompat.getColor(context, textColorId))
    }

    fun setIcon(icon: Drawable) {
        getIconImageView()?.setImageDrawable(icon)
    }

    fun setIcon(iconId: Int) {
        getIconImageView()?.setImageResource(iconId)
    }

    /**
     * The view's existing layout params are resized and reassigned so the new size is applied. A
     * view with no layout params yet is left unchanged.
     */
    fun setIconSizeDp(dp: Int) {
        val px = Screen.dpToPx(context, dp)
        val layoutParams = getIconImageView()?.layoutParams
        if(layoutParams != null) {
            layoutParams.width = px
            layoutParams.height = px
            getIconImageView()?.layoutParams = layoutParams
        }
    }

    /**
     * tintId is a colour resource id, resolved and applied as a colour filter.
     */
    fun setIconTint(tintId: Int) {
        getIconImageView()?.setColorFilter(ContextCompat.getColor(context, tintId))
    }

    fun setActionIcon(icon: Drawable) {
        getActionIconView()?.setImageDrawable(icon)
        getActionIconImageButton()?.setImageDrawable(icon)
    }

    fun setActionIcon(iconId: Int) {
        getActionIconView()?.setImageResource(iconId)
        getActionIconImageButton()?.setImageResource(iconId)
    }

    /**
     * The image view and the image button are resized independently, and each is skipped if it has
     * no layout params.
     */
    fun setActionIconSizeDp(dp: Int) {
        val px = Screen.dpToPx(context, dp)

        val actionIconLayoutParams = getActionIconView()?.layoutParams
        if(actionIconLayoutParams != null) {
            actionIconLayoutParams.width = px
            actionIconLayoutParams.height = px
            getActionIconView()?.layoutParams = actionIconLayoutParams
        }

        val actionIconImageButtonLayoutParams = getActionIconImageButton()?.layoutParams
        if(actionIconImageButtonLayoutParams != null) {
            actionIconImageButtonLayoutParams.width = px
            actionIconImageButtonLayoutParams.height = px
            getActionIconImageButton()?.layoutParams = actionIconImageButtonLayoutParams
        }
    }

    fun setActionIconTint(tintId: Int) {
        getActionIconView()?.setColorFilter(ContextCompat.getColor(context, tintId))
        getActionIconImageButton()?.setColorFilter(ContextCompat.getColor(context, tintId))
    }

    /**
     * Replaces the list, then rebuilds the adapter. The rebuild selects index 0 without muting
     * dropdownListener, so that selection can reach the listener.
     */
    fun setDropdownOptions(options: List<UIItemDropdownItem>) {
        dropdownOptions.clear()
        dropdownOptions.addAll(options)
        resetDropdownAdapter()
    }

    /**
     * Changes the state through the normal setter, so any attached OnCheckedChangeListener is
     * notified.
     */
    fun setChecked(checked: Boolean) {
        getSwitch()?.isChecked = checked
        getCheckbox()?.isChecked = checked
    }

    /**
     * Acts only when the state actually changes. It detaches the listener, sets the state, then
     * reattaches the stored onCheckedChangedListener. Any listener attached to the control by
     * other means is replaced by the stored one.
     */
    fun setCheckedNoCallback(checked: Boolean) {
        getSwitch()?.let { switch ->
            if(switch.isChecked != checked) {
                switch.setOnCheckedChangeListener(null)
                switch.isChecked = checked
                switch.setOnCheckedChangeListener(onCheckedChangedListener)
            }
        }

        getCheckbox()?.let { checkbox ->
            if(checkbox.isChecked != checked) {
                checkbox.setOnCheckedChangeListener(null)
                checkbox.isChecked = checked
                checkbox.setOnCheckedChangeListener(onCheckedChangedListener)
            }
        }


    }

    /**
     * The switch takes precedence over the checkbox. With neither control present, the result is
     * false.
     */
    fun isChecked() : Boolean {
        val switch = getSwitch()
        if (switch == null) {
            val checkbox = getCheckbox()
            if(checkbox == null) return false
            return checkbox.isChecked
        }
        return switch.isChecked
    }

    /**
     * setOnClickListener makes the button clickable, so clickable and focusable are set afterwards
     * to turn them off again when the listener is null.
     */
    fun setOnActionClickListener(onClickListener: OnClickListener?) {
        val hasListener = onClickListener != null
        getActionIconImageButton()?.setOnClickListener(onClickListener)
        getActionIconImageButton()?.isClickable = hasListener
        getActionIconImageButton()?.isFocusable = hasListener
    }

    /**
     * Only the detail view becomes clickable, not the whole row
     */
    fun setOnDetailClickListener(onClickListener: OnClickListener?) {
        // Same ordering as setOnActionClickListener: clickable and focusable are set after the
        // listener so that a null listener leaves the detail view inert.
        val hasListener = onClickListener != null
        getDetailTextView()?.setOnClickListener(onClickListener)
        getDetailTextView()?.isClickable = hasListener
        getDetailTextView()?.isFocusable = hasListener
    }

    /**
     * Does nothing here; subclasses override this to show a border
     */
    open fun showBorder() { }

    /**
     * Stores the listener and attaches it to whichever of the switch and the checkbox exist.
     */
    fun setOnCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener) {
        onCheckedChangedListener = listener
        getSwitch()?.setOnCheckedChangeListener(onCheckedChangedListener)
        getCheckbox()?.setOnCheckedChangeListener(onCheckedChangedListener)
    }

    /**
     * Passing null stops selections from being reported.
     */
    fun setOnDropdownOptionSelectedListener(listener: OnDropdownOptionSelectedListener?) {
        dropdownListener = listener
    }

    /**
     * Linear search using ==, so tags are compared with equals. The first match wins. For example,
     * with tags a, b, b and a search for b, index 1 is selected and the return leaves the whole
     * function. An empty list or no match falls through to the error log.
     */
    fun setDropdownSelectedTag(tag: Any?) {
        // The count check guards the do-while, whose body runs at least once and would otherwise
        // read index 0 of an empty list.
        dropdownOptions.size.let { count ->
            if(count > 0) {
                var i = 0
                do {
                    dropdownOptions[i].let { item ->
                        if (item.tag == tag) {
                            setDropdownSelectedIndex(i)
                            return
                        }
                    }
                    i++
                } while (i < count)
            }
        }

        Log.e(TAG, "setDropdownSelectedTag not found", tag)
    }

    /**
     * dropdownListener is null only for the duration of the setSelection call, and the previous
     * listener is put back afterwards.
     */
    fun setDropdownSelectedIndex(index: Int) {
        val tempDropdownListener = dropdownListener
        dropdownListener = null
        getSpinner()?.setSelection(index)
        dropdownListener = tempDropdownListener
    }

    fun hideActionImageButton(hide: Boolean) {
        // GONE removes the button from the layout, so constrained siblings can take its space,
        // unlike INVISIBLE.
        getActionIconImageButton()?.visibility = if(hide) GONE else VISIBLE
    }

    /**
     * Builds the display strings in list order, so adapter positions line up with dropdownOptions
     * indexes.
     */
    private fun resetDropdownAdapter() {
        val stringDropdownOptions = mutableListOf<String>()
        dropdownOptions.onEach { item ->
            stringDropdownOptions.add(item.text)
        }
        val adapter: ArrayAdapter<String> = ArrayAdapter(context,
            R.layout.ui_dropdown_item, stringDropdownOptions)
        // ui_dropdown_item styles the closed spinner, and ui_spinner_dropdown_item styles each row
        // of the open list.
        adapter.setDropDownViewResource(R.layout.ui_spinner_dropdown_item)
        getSpinner()?.adapter = adapter

        adapter.notifyDataSetChanged()

        // Every rebuild resets the selection to the first option.
        getSpinner()?.setSelection(0)
    }

    /**
     * These functions should be overridden in the child classes and just return the view if the element is present in the layout
     */

    /**
     * Title may not be desired on all UIItems
     */
    open fun getTitleTextView() : TextView? {
        return null
    }

    open fun getDetailTextView() : TextView? {
        return null
    }

    /**
     * Some UIItems may not want to support a second detail row
     *
     * @return the [TextView] for the sub detail
     */
    open fun getLine2TextView() : TextView? {
        return null
    }

    open fun getLine3TextView() : TextView? {
        return null
    }

    /**
     * Receives uii_icon and uii_icon_tint in processAttributes, as well as the setIcon,
     * setIconSizeDp and setIconTint calls.
     */
    open fun getIconImageView() : AppCompatImageView? {
        return null
    }
    
    /**
     * Only gets a drawable, tint and size. Click handling and visibility toggling apply only to
     * getActionIconImageButton.
     */
    open fun getActionIconView() : AppCompatImageView? {
        return null
    }

    open fun getActionIconImageButton() : AppCompatImageButton? {
        return null
    }

    /**
     * Only ever receives the uii_action2_icon drawable. No setter in this class touches it.
     */
    open fun getAction2ImageButton() : AppCompatImageButton? {
        return null
    }

    open fun getSwitch() : SwitchCompat? {
        return null
    }

    open fun getCheckbox() : CheckBox? {
        return null
    }

    /**
     * A spinner without options set keeps an empty dropdownOptions, so the spinner has nothing to
     * select.
     */
    open fun getSpinner() : Spinner? {
        return null
    }

    /**
     * text is shown in the spinner, and tag is matched with == by setDropdownSelectedTag.
     */
    class UIItemDropdownItem(val tag: Any, val text: String)

    /**
     * An open class with empty default bodies, so callers override only the callback they need.
     */
    open class OnEditTextChangedListener {
        open fun onFocusChange(focus: Boolean){

        }
        open fun onTextChanged(text: String){

        }
    }

    /**
     * Called with the option at the spinner position the user selected.
     */
    interface OnDropdownOptionSelectedListener {
        fun onOptionSelected(option: UIItemDropdownItem)
    }

    companion object {
        /**
         * Used as the log tag when setDropdownSelectedTag finds no match.
         */
        private const val TAG = "UIItem"
    }
}
