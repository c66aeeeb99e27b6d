/*
 * Builds ObjectAnimators for alpha and scale on each non-null view, groups them into one
 * AnimatorSet that takes its duration and interpolator from AnimationSettings, and starts it.
 * Every animator auto-cancels, so a new call on the same view and property stops the one still
 * running. The fade-out and shrink-out listeners watch for that cancel and then skip their end
 * work of hiding the view. Instant changes go through jumpTo for the same reason, and durations
 * come from the short animation time of the first non-null view.
 */
package com.ralrevio.support.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.util.Property;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Fade and scale animations of views. Every method starts its animations at once and returns the
 * started AnimatorSet, so a caller can end or cancel them. Where an "animate" flag is false, the
 * views take their end state immediately. Null views are skipped.
 */
public class AnimationHelper {

    /**
     * Duration and interpolator of an animation.
     */
    public static class AnimationSettings {

        /**
         * Applied to the whole set in start, where it replaces the animators' own durations.
         */
        private final long mDurationMs;

        @Nullable
        private final TimeInterpolator mInterpolator;

        public AnimationSettings(long durationMs, @Nullable TimeInterpolator interpolator) {
            mDurationMs = durationMs;
            mInterpolator = interpolator;
        }
    }

    // *********************************************************************************************
    // FADE
    // *********************************************************************************************

    /**
     * Animates the alpha of the views to the given value; the views keep their visibility.
     */
    public static AnimatorSet fade(float alpha, View... views) {
        List<Animator> animators = new ArrayList<>();
        for (View view : views) {
            if (view == null) continue;
            // Visibility is never touched here, so fading a GONE view to 1 still leaves it unseen.
            animators.add(animatorOf(view, View.ALPHA, alpha));
        }
        return start(animators, new AnimationSettings(shortDurationMs(views), null));
    }

    public static AnimatorSet fadeIn(View... views) {
        return fadeIn(true, views);
    }

    /**
     * Makes the views visible and fades them in from transparent. A view already fully visible is
     * left as it is.
     */
    public static AnimatorSet fadeIn(boolean animate, View... views) {
        List<Animator> animators = new ArrayList<>();
        for (final View view : views) {
            if (view == null) continue;
            // A view that is visible but partly faded counts as not shown, and it animates from
            // its current alpha, for example 0.4 to 1, instead of from 0.
            final boolean shown = view.getVisibility() == View.VISIBLE && view.getAlpha() == 1f;
            if (!animate) {
                // This uses jumpTo rather than setAlpha so that a running fade-out on this view is
                // cancelled and its listener does not hide the view afterwards.
                jumpTo(view, View.ALPHA, 1f);
                view.setVisibility(View.VISIBLE);
            } else if (!shown) {
                // Only a hidden view is reset to alpha 0 first. Such a view usually sits at alpha
                // 1 after fadeOut, so without the reset it would flash at full alpha before the
                // fade starts.
                if (view.getVisibility() != View.VISIBLE) {
                    view.setAlpha(0f);
                    view.setVisibility(View.VISIBLE);
                }
                animators.add(animatorOf(view, View.ALPHA, 1f));
            }
        }
        // An empty list still gives a started set, which finishes at once, so callers always get a
        // non-null result.
        return start(animators, new AnimationSettings(shortDurationMs(views), new DecelerateInterpolator()));
    }

    public static AnimatorSet fadeInOutGone(boolean visible, boolean animate, View... views) {
        return visible ? fadeIn(animate, views) : fadeOutGone(animate, views);
    }

    public static AnimatorSet fadeInOutInvisible(boolean visible, boolean animate, View... views) {
        return visible ? fadeIn(animate, views) : fadeOut(animate, View.INVISIBLE, views);
    }

    /**
     * Fades the views out, then makes them GONE.
     */
    public static AnimatorSet fadeOutGone(boolean animate, View... views) {
        return fadeOut(animate, View.GONE, views);
    }

    /**
     * Fades the views out, then makes them INVISIBLE (they keep their space).
     */
    public static AnimatorSet fadeOutInvisible(View... views) {
        return fadeOut(true, View.INVISIBLE, views);
    }

    // *********************************************************************************************
    // SCALE
    // *********************************************************************************************

    public static AnimatorSet scale(float scale, TimeInterpolator interpolator, View... views) {
        return scale(scale, new AnimationSettings(shortDurationMs(views), interpolator), views);
    }

    /**
     * Animates the horizontal and vertical scale of the views to the given value.
     */
    public static AnimatorSet scale(float scale, AnimationSettings animationSettings, View... views) {
        List<Animator> animators = new ArrayList<>();
        for (View view : views) {
            if (view == null) continue;
            // X and Y are separate animators but share the set's duration and interpolator, so
            // they stay in step.
            animators.add(animatorOf(view, View.SCALE_X, scale));
            animators.add(animatorOf(view, View.SCALE_Y, scale));
        }
        return start(animators, animationSettings);
    }

    /**
     * Makes the views visible and grows them from nothing past full size and back, a small bounce.
     */
    public static AnimatorSet scaleInBounce(boolean animate, View... views) {
        List<Animator> animators = new ArrayList<>();
        for (View view : views) {
            if (view == null) continue;
            // Alpha is forced to 1 so that a view left faded out still shows while it grows.
            view.setAlpha(1f);
            view.setVisibility(View.VISIBLE);
            if (animate) {
                // Both start and end values are given, so the view always grows from 0, even if it
                // was already shown at full size.
                animators.add(animatorOf(view, View.SCALE_X, 0f, 1f));
                animators.add(animatorOf(view, View.SCALE_Y, 0f, 1f));
            } else {
                view.setScaleX(1f);
                view.setScaleY(1f);
            }
        }
        // Twice the short time leaves room for the overshoot past 1 and the settle back.
        return start(animators, new AnimationSettings(2 * shortDurationMs(views), new OvershootInterpolator()));
    }

    /**
     * Makes the views visible and grows them from nothing to full size.
     */
    public static AnimatorSet shrinkIn(View... views) {
        List<Animator> animators = new ArrayList<>();
        for (View view : views) {
            if (view == null) continue;
            // A view that is already visible grows from its current scale, for example from
            // halfway through a shrinkOutGone that this call cancels.
            if (view.getVisibility() != View.VISIBLE) {
                view.setScaleX(0f);
                view.setScaleY(0f);
                view.setVisibility(View.VISIBLE);
            }
            animators.add(animatorOf(view, View.SCALE_X, 1f));
            animators.add(animatorOf(view, View.SCALE_Y, 1f));
        }
        return start(animators, new AnimationSettings(shortDurationMs(views), new DecelerateInterpolator()));
    }

    /**
     * Shrinks the views to nothing, then makes them GONE and restores their scale.
     */
    public static AnimatorSet shrinkOutGone(View... views) {
        List<Animator> animators = new ArrayList<>();
        for (final View view : views) {
            if (view == null || view.getVisibility() == View.GONE) continue;
            ObjectAnimator x = animatorOf(view, View.SCALE_X, 0f);
            ObjectAnimator y = animatorOf(view, View.SCALE_Y, 0f);
            // Only the Y animator carries the listener; X and Y run together in one set, so its
            // end marks the end of both.
            y.addListener(new AnimatorListenerAdapter() {
                private boolean mCancelled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    // cancel() calls onAnimationCancel before onAnimationEnd, so this flag stops
                    // the hiding when a later animation of the same property, or a cancel of the
                    // returned set, interrupts the shrink.
                    mCancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!mCancelled) {
                        view.setVisibility(View.GONE);
                        // Scale goes back to 1 after hiding so that a later plain
                        // setVisibility(VISIBLE) shows the view at full size.
                        view.setScaleX(1f);
                        view.setScaleY(1f);
                    }
                }
            });
            animators.add(x);
            animators.add(y);
        }
        return start(animators, new AnimationSettings(shortDurationMs(views), new AccelerateInterpolator()));
    }

    // *********************************************************************************************
    // PRIVATE
    // *********************************************************************************************

    private static AnimatorSet fadeOut(boolean animate, final int endVisibility, View... views) {
        List<Animator> animators = new ArrayList<>();
        for (final View view : views) {
            if (view == null) continue;
            // A view that is not visible is not animated: jumpTo puts its alpha back to 1,
            // cancelling any running fade-in, and it takes endVisibility at once.
            if (!animate || view.getVisibility() != View.VISIBLE) {
                jumpTo(view, View.ALPHA, 1f);
                view.setVisibility(endVisibility);
                continue;
            }
            ObjectAnimator animator = animatorOf(view, View.ALPHA, 0f);
            animator.addListener(new AnimatorListenerAdapter() {
                private boolean mCancelled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    mCancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // A fade-in that cancelled this fade-out keeps the view visible
                    if (!mCancelled) {
                        view.setVisibility(endVisibility);
                        // Alpha goes back to 1 once the view is hidden, so the next show does not
                        // stay transparent.
                        view.setAlpha(1f);
                    }
                }
            });
            animators.add(animator);
        }
        return start(animators, new AnimationSettings(shortDurationMs(views), new AccelerateInterpolator()));
    }

    /**
     * A new animation of a view's property cancels one still running on the same property.
     */
    @NonNull
    private static ObjectAnimator animatorOf(@NonNull View view, @NonNull Property<View, Float> property,
                                             float... values) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, property, values);
        // Auto-cancel matches on both target and property, so the X and Y scale animations of one
        // view never cancel each other.
        animator.setAutoCancel(true);
        return animator;
    }

    /**
     * Sets the property at once, cancelling an animation of it that is still running.
     */
    private static void jumpTo(@NonNull View view, @NonNull Property<View, Float> property, float value) {
        ObjectAnimator animator = animatorOf(view, property, value);
        // With zero duration, start then end applies the value at once; the start is what triggers
        // the auto-cancel of an animator still running on that property.
        animator.setDuration(0);
        animator.start();
        animator.end();
    }

    @NonNull
    private static AnimatorSet start(@NonNull List<Animator> animators, @NonNull AnimationSettings settings) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        // This applies to every child. A duration of 0, which shortDurationMs returns when no view
        // is non-null, makes the set finish right away.
        animatorSet.setDuration(settings.mDurationMs);
        if (settings.mInterpolator != null) {
            animatorSet.setInterpolator(settings.mInterpolator);
        }
        animatorSet.start();
        return animatorSet;
    }

    /**
     * The platform's short animation time, read from the first view's resources.
     */
    private static long shortDurationMs(View... views) {
        for (View view : views) {
            if (view != null) {
                // Returns 0 when no views are given or every view is null.
                return view.getResources().getInteger(android.R.integer.config_shortAnimTime);
            }
        }
        return 0;
    }
}
