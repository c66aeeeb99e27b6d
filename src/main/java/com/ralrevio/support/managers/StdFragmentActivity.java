/*
 * Manages one container of fragments for the activity. onCreate places the first fragment unless
 * one is already there, addFragmentInFromRight layers more on top with a slide, and popFragment
 * takes one off again by its tag. addFragmentInFromRight uses the tag as the back stack name, and
 * popFragment relies on that to pop the matching entry.
 */
package com.ralrevio.support.managers;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralrevio.common.log.Log;
import com.ralrevio.support.R;

/**
 * An StdActivity that hosts the fragment from createFragment() in its content view.
 * Further fragments are stacked over it with addFragmentInFromRight and removed with popFragment.
 * The activity finishes at once when createFragment returns null.
 */
public abstract class StdFragmentActivity extends StdActivity {

    /**
     * @return the first fragment, or null to finish.
     */
    @Nullable
    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // createFragment runs on every create, as subclasses set up their state there; after a
        // restore the fragment manager has already put the fragments back.
        final Fragment fragment = createFragment();
        if (fragment == null) {
            Log.e(TAG(), "onCreate no fragment, finishing");
            finish();
            return;
        }

        // After a restore the container already holds a fragment, so the new one from
        // createFragment is dropped rather than added a second time.
        if (getFragmentManagerNonNull().findFragmentById(getFragmentContainerId()) == null) {
            // commitAllowingStateLoss commits even after the state was saved instead of throwing,
            // but the change may then be lost if the activity is later restored.
            getFragmentManagerNonNull().beginTransaction()
                    .replace(getFragmentContainerId(), fragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * The fragments live directly in the window's content view.
     */
    protected int getFragmentContainerId() {
        return android.R.id.content;
    }

    /**
     * Slides the fragment in from the right over the current one; back slides it out again.
     */
    protected void addFragmentInFromRight(Fragment fragment, String fragmentTag, boolean addToBackStack) {
        final FragmentTransaction transaction = getFragmentManagerNonNull().beginTransaction();
        // The four animators are enter, exit, pop-enter and pop-exit, so going back plays the
        // slide in reverse.
        transaction.setCustomAnimations(
                R.animator.anim_in_from_right,
                R.animator.anim_out_to_left,
                R.animator.anim_in_from_left,
                R.animator.anim_out_to_right);
        // Uses add, not replace, so the fragment below stays in the container under the new one.
        transaction.add(getFragmentContainerId(), fragment, fragmentTag);
        if (addToBackStack) {
            transaction.addToBackStack(fragmentTag);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Removes the fragment with the tag and pops its back stack entry. An unknown tag does
     * nothing.
     */
    protected void popFragment(String fragmentTag) {
        final FragmentManager fragmentManager = getFragmentManagerNonNull();
        final Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
        if (fragment == null) {
            Log.w(TAG(), "popFragment not found", fragmentTag);
            return;
        }
        // Pops the entry named by the tag and every entry above it. Like the remove below, it runs
        // asynchronously.
        fragmentManager.popBackStack(fragmentTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Also removes a fragment that was added without a back stack entry, which the pop above
        // has no entry for.
        fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
    }
}
