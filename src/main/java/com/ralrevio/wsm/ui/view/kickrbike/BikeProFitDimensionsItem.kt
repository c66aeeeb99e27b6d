/*
 * A settings row built on UIItem that inflates its own view binding into itself and hands the base
 * class its title, editable detail field and icon through the overridden getters. The binding is
 * set before processAttributes runs, so the getters can return views by the time attributes are
 * processed.
 */
package com.ralrevio.wsm.ui.view.kickrbike

import android.content.Context
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.ralrevio.wsm.databinding.BikeProFitDimensionsItemBinding
import com.ralrevio.wsm.ui.view.UIItem

class BikeProFitDimensionsItem : UIItem {
    private var binding: BikeProFitDimensionsItemBinding? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        binding = BikeProFitDimensionsItemBinding.inflate(
            LayoutInflater.from(context), this, true
        )

        processAttributes(context, attrs, defStyle)
    }

    override fun getTitleTextView(): TextView? {
        return binding?.bpfdiTitle
    }

    /**
     * The return type is EditText rather than TextView, so the detail can be edited and watched.
     */
    override fun getDetailTextView(): EditText? {
        return binding?.bpfdiDetail
    }

    override fun getIconImageView(): AppCompatImageView? {
        return binding?.bpfdiImageView
    }

    /**
     * With hint true only the field's hint is set and its text is untouched; otherwise UIItem's
     * own setDetail is used.
     */
    fun setDetail(detail: String?, hint: Boolean = false) {
        if (hint) {
            binding?.bpfdiDetail?.hint = detail
        } else { // visual
            super.setDetail(detail)
        }
    }

    /**
     * Watchers are added, not replaced, so calling this twice leaves both attached.
     */
    fun setDetailTextWatcher(watcher: TextWatcher) {
        binding?.bpfdiDetail?.addTextChangedListener(watcher)
    }
}
