/*
 * Wraps one root view, either an activity's decor view or a given view, and works on its children
 * by resource id. Each id is looked up once through find and cached, and most methods resolve ids
 * through findMany before acting on the views. Typed operations check the view's class and throw
 * ClassCastException with the class name (or "null") when it does not match. Animation calls
 * delegate to AnimationHelper, and each returned AnimatorSet goes through register, which keeps it
 * only when tracking was enabled in the constructor, so resetAnimations can later end every set
 * started through this helper.
 */
package com.ralrevio.support.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrevio.common.log.Logger;
import com.ralrevio.common.log.ToString;

import java.util.HashSet;
import java.util.Set;

// A collection of common View helper methods
@SuppressWarnings("WeakerAccess")
public class ViewHelper {
    private static final Logger L = new Logger("ViewHelper");

    private final View mView;
    /**
     * Cache of id to view filled by find; setAlphaAllViews and setAlphaAllViewsExcept iterate it,
     * so they only reach views looked up earlier.
     */
    private final SparseArray<View> mViews = new SparseArray<>();

    /**
     * Null unless tracking was requested at construction; register and resetAnimations both check
     * for null before touching it.
     */
    private final Set<AnimatorSet> mAnimatorSets;

    /**
     * @param activity the activity whose decor view contains the child views we want to access
     */
    public ViewHelper(Activity activity) {
        this(activity, false);
    }

    /**
     * @param activity the activity whose decor view contains the child views we want to access
     */
    public ViewHelper(final Activity activity, boolean enableAnimationTracking) {
        // Child lookups start from the whole window's decor view, so any view in the activity's
        // layout can be found.
        mView = activity.getWindow().getDecorView();
        mAnimatorSets = enableAnimationTracking ? new HashSet<AnimatorSet>() : null;
    }

    /**
     * @param view the root view containing child views we want to access
     */
    public ViewHelper(View view) {
        this(view, false);
    }

    /**
     * @param view the root view containing child views we want to access
     */
    public ViewHelper(View view, boolean enableAnimationTracking) {
        mView = view;
        mAnimatorSets = enableAnimationTracking ? new HashSet<AnimatorSet>() : null;
    }

    //////////////////////////////////////////////////////////////////
    // Animation(s)
    //////////////////////////////////////////////////////////////////

    public AnimatorSet fade(float alpha, int... ids) {
        // Resolves the ids to views in the given order, then uses the View overload, which
        // registers the result.
        return fade(alpha, findMany(ids));
    }

    public AnimatorSet fade(float alpha, View... views) {
        return register(AnimationHelper.fade(alpha, views));
    }

    public AnimatorSet fadeIn(boolean filter, int... ids) {
        return register(AnimationHelper.fadeIn(filter, findMany(ids)));
    }

    public AnimatorSet fadeIn(int... ids) {
        return fadeIn(findMany(ids));
    }

    public AnimatorSet fadeIn(View... views) {
        return register(AnimationHelper.fadeIn(views));
    }

    public AnimatorSet fadeInOutGone(boolean visible, boolean animate, int... ids) {
        return register(AnimationHelper.fadeInOutGone(visible, animate, findMany(ids)));
    }

    public AnimatorSet fadeInOutInvisible(boolean visible, boolean animate, int... ids) {
        return register(AnimationHelper.fadeInOutInvisible(visible, animate, findMany(ids)));
    }

    public AnimatorSet fadeOutGone(int... ids) {
        return register(fadeOutGone(true, ids));
    }

    public AnimatorSet fadeOutGone(View... views) {
        return fadeOutGone(true, views);
    }

    public AnimatorSet fadeOutGone(boolean filter, int... ids) {
        return fadeOutGone(filter, findMany(ids));
    }

    public AnimatorSet fadeOutGone(boolean filter, View... views) {
        return register(AnimationHelper.fadeOutGone(filter, views));
    }

    public AnimatorSet fadeOutInvisible(int... ids) {
        return register(AnimationHelper.fadeOutInvisible(findMany(ids)));
    }

    //////////////////////////////////////////////////////////////////
    // View access methods
    //////////////////////////////////////////////////////////////////

    public View find(int id) {
        // A hit returns the cached view without searching the tree; on a miss the tree is searched
        // and the result stored, even when it is null, and a stored null makes the next get miss
        // again, so the search repeats.
        View view = mViews.get(id);
        if (view == null) {
            view = mView.findViewById(id);
            mViews.put(id, view);
        }
        return view;
    }

    public View findNonNull(int id) {
        return find(id);
    }

    public Context getContext() {
        return mView.getContext();
    }

    public Object getTag(int id) {
        return findNonNull(id).getTag();
    }

    /**
     * A missing id gives a null view, which fails the instanceof test and is reported as
     * "Unexpected class null".
     */
    public String getText(int id) {
        View view = find(id);
        if (view instanceof TextView) {
            TextView textView = (TextView)view;
            return textView.getText().toString();
        } else {
            throw new ClassCastException("Unexpected class " + getSimpleName(view));
        }
    }

    public View getView() {
        return mView;
    }

    public boolean isChecked(int id) {
        View view = find(id);
        if (view instanceof CompoundButton) {
            CompoundButton button = (CompoundButton) view;
            return button.isChecked();
        } else {
            throw new ClassCastException("Unexpected class " + getSimpleName(view));
        }
    }

    public boolean isGone(int id) {
        return findNonNull(id).getVisibility() == View.GONE;
    }

    /**
     * The animator is only built, not started; callers such as scaleX call start on it.
     */
    public ObjectAnimator objectAnimator_ofFloat(int id, String propertyName, float ... values) {
        View object = findNonNull(id);
        return ObjectAnimator.ofFloat(object, propertyName, values);
    }

    public void removeAllViews(int... ids) {
        // Views are handled in id order, so if a later view is not a ViewGroup the exception comes
        // after earlier groups were already emptied.
        for (View view : findMany(ids)) {
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup)view;
                group.removeAllViews();
            } else {
                throw new ClassCastException("Unexpected class " + getSimpleName(view));
            }
        }
    }

    /**
     * Each tracked set is ended, which jumps it to its final values, then the set is emptied so
     * ended animations are not ended again.
     */
    public void resetAnimations() {
        if (mAnimatorSets == null) {
            L.e("resetAnimations forgot to enable animation tracking");
        } else {
            for (AnimatorSet animatorSet : mAnimatorSets) {
                animatorSet.end();
            }
            mAnimatorSets.clear();
        }
    }

    public AnimatorSet scale(float scale, AnimationHelper.AnimationSettings animationSettings, int... ids) {
        return register(AnimationHelper.scale(scale, animationSettings, findMany(ids)));
    }

    public AnimatorSet scale(float scale, int... ids) {
        // Uses a LinearInterpolator instead of the caller-supplied AnimationSettings of the other
        // overload.
        return register(AnimationHelper.scale(scale, new LinearInterpolator(), findMany(ids)));
    }

    public void scaleX(int id, float scale) {
        // With a single value, ObjectAnimator animates from the view's current scaleX to the given
        // scale.
        objectAnimator_ofFloat(id, "scaleX", scale).start();
    }

    public void scaleY(int id, float scale) {
        objectAnimator_ofFloat(id, "scaleY", scale).start();
    }

    public void setAlpha(float alpha, int... ids) {
        setAlpha(alpha, findMany(ids));
    }

    public void setBackgroundColor(int id, int color) {
        findNonNull(id).setBackgroundColor(color);
    }

    public void setChecked(int id, boolean checked) {
        setChecked(findNonNull(id), checked);
    }

    public void setChecked(View view, boolean checked) {
        if (view instanceof CompoundButton) {
            CompoundButton button = (CompoundButton) view;
            if (button.isChecked() != checked) {
                button.setChecked(checked);
            }
        } else {
            throw new ClassCastException("Unexpected class " + getSimpleName(view));
        }
    }

    public void setDisabled(int... ids) {
        for (View view :findMany(ids)) {
            view.setEnabled(false);
        }
    }

    public void setEnabled(int... ids) {
        for (View view :findMany(ids)) {
            view.setEnabled(true);
        }
    }

    public void setGone(int... ids) {
        setGone(findMany(ids));
    }

    public void setImageDrawable(int id, Drawable drawable) {
        View view = find(id);
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView)view;
            imageView.setImageDrawable(drawable);
        } else {
            throw new ClassCastException("Unexpected class " + getSimpleName(view));
        }
    }

    public void setImageResource(int id, int drawableId) {
        View view = find(id);
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView)view;
            imageView.setImageResource(drawableId);
        } else {
            throw new ClassCastException("Unexpected class " + getSimpleName(view));
        }
    }

    public void setInvisible(int... ids) {
        setInvisible(findMany(ids));
    }

    public void setOnClickListener(int id, View.OnClickListener onClickListener) {
        findNonNull(id).setOnClickListener(onClickListener);
    }

    public void setProgress(int id, Integer progress) {
        // A null progress switches the bar to indeterminate mode; a value switches it back to
        // determinate before setting it, e.g. 40 shows 40 on the bar.
        ProgressBar progressBar = (ProgressBar) findNonNull(id);
        if (progress != null) {
            progressBar.setIndeterminate(false);
            progressBar.setProgress(progress);
        } else {
            progressBar.setIndeterminate(true);
        }
    }

    public void setTag(int id, Object tag) {
        findNonNull(id).setTag(tag);
    }

    public void setText(int id, Object obj) {
        setText(find(id), obj);
    }

    public void setTextTypeFace(int id, Typeface typeFace) {
        View view = find(id);
        if (view instanceof TextView) {
            TextView textView = (TextView)view;
            Context context = view.getContext();
            if (context == null) {
                return;
            }
            textView.setTypeface(typeFace);
        } else {
            throw new ClassCastException("Unexpected class " + getSimpleName(view));
        }
    }

    public void setTextColor(int id, int color) {
        View view = find(id);
        if (view instanceof TextView) {
            TextView textView = (TextView)view;
            textView.setTextColor(color);
        } else {
            throw new ClassCastException("Unexpected class " + getSimpleName(view));
        }
    }

    public void setVisibility(int visibility, int... ids) {
        for (View view :findMany(ids)) {
            view.setVisibility(visibility);
        }
    }

    public void setVisible(int... ids) {
        setVisibility(View.VISIBLE, ids);
    }

    public AnimatorSet shrinkIn(int... ids) {
        return register(AnimationHelper.shrinkIn(findMany(ids)));
    }

    public AnimatorSet shrinkOutGone(int... ids) {
        return register(AnimationHelper.shrinkOutGone(findMany(ids)));
    }

    //////////////////////////////////////////////////////////////////
    // Private methods
    //////////////////////////////////////////////////////////////////

    private View[] findMany(int... ids) {
        // The result has one entry per id in the same order, with null for ids not found in the
        // tree.
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = find(ids[i]);
        }
        return views;
    }

    private AnimatorSet register(AnimatorSet animatorSet) {
        // Returns the set unchanged so callers can chain on it whether or not tracking is on.
        if (mAnimatorSets != null) {
            mAnimatorSets.add(animatorSet);
        }
        return animatorSet;
    }

    private void setAlpha(float alpha, View... views) {
        for (View view : views) {
            view.setAlpha(alpha);
        }
    }

    public void setAlphaAllViews(float alpha) {
        // The size is read once because the loop only reads the cache; a stored null for a missing
        // id is skipped.
        int size = mViews.size();
        for (int i = 0; i < size; i++) {
            int id = mViews.keyAt(i);
            View view = mViews.get(id);

            if (view != null) {
                view.setAlpha(alpha);
            }
        }
    }

    public void setAlphaAllViewsExcept(float alpha, int except) {
        int size = mViews.size();
        for (int i = 0; i < size; i++) {
            int id = mViews.keyAt(i);

            // Matches on the id key, so only the view cached under except keeps its alpha, e.g.
            // except R.id.x leaves that view alone while every other cached view gets the new
            // alpha.
            if (id != except) {
                View view = mViews.get(id);

                if (view != null) {
                    view.setAlpha(alpha);
                }
            }
        }
    }

    /**
     * The static variants act on views directly and never touch the cache, so they also work
     * without a ViewHelper instance.
     */
    public static void setGone(View... views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }

    public static void setInvisible(View... views) {
        for (View view : views) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    public static void setText(View view, Object obj) {
        if (view instanceof TextView) {
            Context context = view.getContext();
            TextView textView = (TextView)view;
            // The text comes from ToString.fromStrOrId, given the view's own context along with
            // obj.
            textView.setText(ToString.fromStrOrId(context, obj));
        } else {
            throw new ClassCastException("Unexpected class " + getSimpleName(view));
        }
    }

    public static void setVisible(View... views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    private static String getSimpleName(View view) {
        // Used only to build exception messages, and gives "null" when the id was not found.
        return (view == null) ? "null" : view.getClass().getSimpleName();
    }
}
