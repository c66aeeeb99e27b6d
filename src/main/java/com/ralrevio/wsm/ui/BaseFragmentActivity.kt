/*
 * Hosts one fragment container under a toolbar. onCreate inflates the layout, sets up the toolbar
 * (hidden when showToolbar returns false), then swaps in the subclass's first fragment from
 * createFragment, or finishes if there is none. Later fragments can be stacked with the
 * addFragment variants, each choosing its enter, exit and pop animations, swapped with
 * replaceFragment, or removed by tag with popFragment. Every transaction targets the same
 * container id and commits with commitAllowingStateLoss, so it is not rejected after the activity
 * state has been saved.
 */
package com.ralrevio.wsm.ui

import android.os.Bundle
import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import com.ralrevio.common.log.Log
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.BaseFragmentActivityBinding

abstract class BaseFragmentActivity : BaseActivity() {

    private lateinit var binding: BaseFragmentActivityBinding

    open fun baseFragmentTag(): String? = null

    /**
     * This is not open and returns false, so onCreate never puts the first fragment on the back
     * stack.
     */
    fun addBaseFragmentToBackStack(): Boolean = false

    @IdRes
    private fun getFragmentContainerId(): Int = R.id.bfa_layout

    open fun showToolbar() = true

    /**
     * Returning null makes onCreate finish the activity instead of leaving the container empty.
     */
    abstract fun createFragment(): Fragment?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = BaseFragmentActivityBinding.inflate(layoutInflater)

        setContentView(binding.root)

        binding.bfaToolbar.initializeToolbar(this)

        if (!showToolbar()) {
            binding.bfaToolbar.visibility = View.GONE
        }

        // The fragment is requested only after the layout is set, so the container id used by
        // replaceFragment belongs to the shown view.
        val activeFragment = createFragment()

        if (activeFragment != null) {
            replaceFragment(
                activeFragment,
                baseFragmentTag(),
                addBaseFragmentToBackStack(),
            )
        } else {
            finish()
        }
    }

    fun addFragment(
        fragment: Fragment,
        fragmentTag: String,
        addToBackStack: Boolean,
    ) {
        // ANIM_DEFAULT matches no branch in the private addFragment, so the fragment appears
        // without custom animations.
        addFragment(fragment, fragmentTag, addToBackStack, ANIM_DEFAULT)
    }

    fun addFragmentInFromBottom(
        fragment: Fragment,
        fragmentTag: String,
        addToBackStack: Boolean,
    ) {
        addFragment(fragment, fragmentTag, addToBackStack, ANIM_BOTTOM)
    }

    fun addFragmentInFromRight(
        fragment: Fragment,
        fragmentTag: String,
        addToBackStack: Boolean,
    ) {
        addFragment(fragment, fragmentTag, addToBackStack, ANIM_RIGHT)
    }

    fun addFragmentInFromTop(
        fragment: Fragment,
        fragmentTag: String,
        addToBackStack: Boolean,
    ) {
        addFragment(fragment, fragmentTag, addToBackStack, ANIM_TOP)
    }

    private fun addFragment(
        fragment: Fragment,
        fragmentTag: String?,
        addToBackStack: Boolean,
        animDirection: Int,
    ) {
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()

        // setCustomAnimations takes enter, exit, popEnter and popExit. For example, ANIM_TOP
        // brings the new fragment in from the top while the old one leaves downward, and on a pop
        // the reverse plays: the returning fragment comes from the bottom and the departing one
        // goes out the top.
        when (animDirection) {
            ANIM_TOP -> transaction.setCustomAnimations(
                R.animator.anim_in_from_top,
                R.animator.anim_out_to_bottom,
                R.animator.anim_in_from_bottom,
                R.animator.anim_out_to_top,
            )
            ANIM_BOTTOM -> transaction.setCustomAnimations(
                R.animator.anim_in_from_bottom,
                R.animator.anim_out_to_top,
                R.animator.anim_in_from_top,
                R.animator.anim_out_to_bottom,
            )
            ANIM_RIGHT -> transaction.setCustomAnimations(
                R.animator.anim_in_from_right,
                R.animator.anim_out_to_left,
                R.animator.anim_in_from_left,
                R.animator.anim_out_to_right,
            )
            else -> {
            }
        }

        // add keeps the fragments already in the container beneath the new one, whereas
        // replaceFragment removes them.
        transaction.add(getFragmentContainerId(), fragment, fragmentTag)

        if (addToBackStack) {
            // The tag doubles as the back-stack entry name; a null tag gives an unnamed entry.
            transaction.addToBackStack(fragmentTag)
        }

        transaction.commitAllowingStateLoss()
    }

    fun popFragment(fragmentTag: String) {
        val fm = supportFragmentManager
        // A tag with no matching fragment makes this a silent no-op.
        val fragment = fm.findFragmentByTag(fragmentTag) ?: return

        try {
            val transaction = fm.beginTransaction()
            transaction.remove(fragment)
            transaction.commitAllowingStateLoss()

            // popBackStack is asynchronous and reverses the latest back-stack entry; it is queued
            // after the removal committed above.
            fm.popBackStack()
        } catch (e: IllegalStateException) {
            Log.e(TAG, "popFragment IllegalStateException", e)
            e.printStackTrace()
        }
    }

    fun replaceFragment(
        fragment: Fragment,
        tag: String? = null,
        addToBackStack: Boolean = false,
    ) {
        val transaction = supportFragmentManager.beginTransaction()
        // replace removes every fragment currently in the container before adding this one.
        transaction.replace(getFragmentContainerId(), fragment, tag)
        if (addToBackStack) {
            transaction.addToBackStack(tag)
        }
        transaction.commitAllowingStateLoss()
    }

    companion object {

        const val TAG = "UIFragmentActivity"

        const val ANIM_TOP = 0

        const val ANIM_BOTTOM = 1

        const val ANIM_RIGHT = 2

        const val ANIM_DEFAULT = 3
    }
}
