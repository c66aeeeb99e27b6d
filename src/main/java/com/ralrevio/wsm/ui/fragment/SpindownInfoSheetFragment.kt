/*
 * Shows the spindown explanation as a bottom sheet. onCreateView inflates the binding,
 * onViewCreated sets the root's background and wires the button, and onDestroyView releases the
 * binding.
 */
package com.ralrevio.wsm.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.SpindownInfoSheetFragmentBinding

/**
 * Bottom sheet that explains the spindown, opened from the spindown screens' info button. Its
 * "got it" button closes it.
 */
class SpindownInfoSheetFragment : BottomSheetDialogFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView, so the views are not held once the
     * sheet's view is gone; the ?. calls below do nothing outside that span.
     */
    private var _binding: SpindownInfoSheetFragmentBinding? = null

    override fun getTheme() = R.style.OnboardingBottomSheetDialogTheme

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = SpindownInfoSheetFragmentBinding.inflate(inflater, container, false)
        return _binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setBackgroundResource(R.drawable.rectangle_top_corners_rounded)
        _binding?.sisfGotit?.setOnClickListener { dismiss() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
