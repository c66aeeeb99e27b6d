/*
 * Shows a bottom-sheet dialog with a title and one tappable row per option. show puts title,
 * options and listener into instance fields (not arguments) on a new instance before displaying
 * it. onViewCreated styles the header and then calls refreshOptions to inflate the rows. Tapping a
 * row dismisses the sheet and reports that option's key, while a cancel reports onCancelled.
 */
package com.ralrevio.wsm.ui.fragment

import android.content.DialogInterface
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentManager

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ralrevio.common.log.Log
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.BottomSheetOptionsFragmentBinding
import com.ralrevio.wsm.databinding.BottomSheetOptionsItemBinding

class BottomSheetOptionsFragment : BottomSheetDialogFragment() {

    private var title: String? = null
    private var options: List<BSOption>? = null
    private var listener: BSListener? = null

    private var _binding: BottomSheetOptionsFragmentBinding? = null

    /**
     * icon and iconTint are resource ids, and 0 means none: an icon of 0 hides the image, and an
     * iconTint of 0 leaves it untinted. key is the value passed to the listener.
     */
    data class BSOption(val icon: Int, val iconTint: Int, val text: String?, val key: Int)

    interface BSListener {
        fun onOptionSelected(key: Int)

        /** The user closed the sheet (back, outside touch, swipe down) without picking an option. */
        fun onCancelled() {}
    }

    override fun getTheme() = R.style.OnboardingBottomSheetDialogTheme

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = BottomSheetOptionsFragmentBinding.inflate(inflater, container, false)
        return _binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        _binding?.bsofText?.text = title
        _binding?.bsofOptions?.showDividers = LinearLayout.SHOW_DIVIDER_BEGINNING
        _binding?.bsofText?.textSize = 17f

        _binding?.bsofText?.setTextColor(ContextCompat.getColor(requireContext(), R.color.textPrimary))
        _binding?.bsofText?.typeface = ResourcesCompat.getFont(requireContext(), R.font.inter_semibold)

        view.setBackgroundResource(R.drawable.rectangle_top_corners_rounded)
        refreshOptions()
    }

    /**
     * onCancel covers only user cancels. A row tap calls dismiss instead, so the listener gets
     * onOptionSelected and not onCancelled.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onCancelled()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding stops the fragment from holding the destroyed view, and the ?.
        // calls elsewhere then do nothing.
        _binding = null
    }

    private fun refreshOptions() {
        if (options == null) {
            Log.e(TAG, "refreshOptions no mOptions")
            return
        }
        val inflater = LayoutInflater.from(context) ?: run {
            Log.e(TAG,"refreshOptions no inflater")
            return
        }
        // Clearing first keeps a repeated call from duplicating rows. Each inflate with attach
        // true then appends its row to bsofOptions.
        _binding?.bsofOptions?.removeAllViews()
        options?.forEach { option ->
            val itemBinding = BottomSheetOptionsItemBinding.inflate(inflater, _binding?.bsofOptions, true)
            itemBinding.bsoiIcon.setImageResource(option.icon)
            itemBinding.bsoiIcon.visibility = if (option.icon == 0) View.GONE else View.VISIBLE
            context?.apply {
                if (option.iconTint != 0)
                    itemBinding.bsoiIcon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(this, option.iconTint))
            }
            itemBinding.bsoiText.text = option.text

            // getTheme always returns this style, so this check always holds and every row's text
            // gets colorPrimary.
            if (theme == R.style.OnboardingBottomSheetDialogTheme) {
                itemBinding.bsoiText.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
            }

            // The sheet is dismissed before the listener is notified, so anything the listener
            // opens comes after this sheet starts closing.
            itemBinding.root.setOnClickListener {
                dismiss()
                listener?.onOptionSelected(option.key)
            }
        }
    }

    companion object {
        private const val TAG = "BottomSheetOptionsFragment"

        /**
         * A null listener means selections and cancels go unreported. TAG doubles as the fragment
         * transaction tag.
         */
        fun show(
            fragmentManager: FragmentManager, title: String, options: List<BSOption>,
            listener: BSListener?
        ) {
            val dialog = BottomSheetOptionsFragment().apply {
                this.title = title
                this.options = options
                this.listener = listener
            }
            dialog.show(fragmentManager, TAG)
        }
    }
}
