/*
 * Filters, sorts and groups training plans for a sectioned list, and steps through the three sort
 * modes. getSortedPlansWithTitles copies the input, prunes the copy with filterPlans, sorts it by
 * the chosen mode, then walks it. Before the first plan of each group it emits a header pair of
 * title and drawable id, followed by the plans themselves. getNameId and getNext map a mode to its
 * label and to the mode after it, and their int parameters carry StdPlanSortModeEnum.
 */
package com.ralrevio.support.plan;

import android.content.Context;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.crux.plan.CruxPlan;
import com.ralrevio.support.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class StdPlanSortMode {

    public static final int SCHEDULE = 0;
    public static final int AZ = 1;
    public static final int DURATION = 3;

    /**
     * Returns the string resource id of a mode's label; an unrecognised value is logged through
     * Log.assert_ and falls back to the DURATION label.
     */
    public static int getNameId(@StdPlanSortModeEnum int sortMode) {
        switch (sortMode) {
            case SCHEDULE:
                return R.string.SCHEDULE;
            case AZ:
                return R.string.AZ;
            case DURATION:
                return R.string.DURATION;
            default:
                Log.assert_(sortMode);
                return R.string.DURATION;
        }
    }

    /**
     * Cycles SCHEDULE, AZ, DURATION and back to SCHEDULE, so repeated calls visit each mode in
     * turn; an unrecognised value is logged and yields 0, which is SCHEDULE.
     */
    public static @StdPlanSortModeEnum int getNext(@StdPlanSortModeEnum int sortMode) {
        switch (sortMode) {
            case SCHEDULE:
                return AZ;
            case AZ:
                return DURATION;
            case DURATION:
                return SCHEDULE;
            default:
                Log.assert_(sortMode);
                return 0;
        }
    }

    /**
     * Returns one flat list in which PairNonNull<String, Integer> headers (title, drawable id)
     * come before the CruxPlan items under them, so callers must tell the two kinds apart by type.
     * A null filter set leaves that field unrestricted, splitTestsPlans only matters for AZ and
     * DURATION, and an unrecognised sortBy returns an empty list.
     */
    public static Array<Object> getSortedPlansWithTitles(
            @NonNull  Context context,
            @NonNull  List<CruxPlan> cruxPlans,
            @StdPlanSortModeEnum int sortBy,
            @Nullable Set<Integer> workoutTypeFilter,
            @Nullable Set<Integer> planTypeFilter,
            @Nullable Set<Integer> providerFilter,
            boolean splitTestsPlans) {

        // Working copy, so the filtering and sorting below leave the caller's list intact.
        List<CruxPlan> sortedPlans = new ArrayList<>(cruxPlans);
        Array<Object> titlesAndData = new Array<>();

        switch (sortBy) {

            case SCHEDULE: {

                // Cut-off one day before TimeInstant.prevMidnight(); scheduled plans starting
                // earlier are dropped by filterPlans.
                long midnight = TimeInstant.prevMidnight().subtract(TimePeriod.DAY).asMs();

                // Passing scheduled = true also drops every plan whose start time is 0, so this
                // mode lists scheduled plans only.
                filterPlans(sortedPlans, workoutTypeFilter, true, midnight, planTypeFilter, providerFilter);

                Collections.sort(sortedPlans, new Comparator<CruxPlan>() {
                    @Override
                    public int compare(CruxPlan o1, CruxPlan o2) {
                        return Long.compare(o1.getScheduledStartTimeMs(), o2.getScheduledStartTimeMs());
                    }
                });

                // Plans arrive in start-time order and a header goes in just before the first plan
                // with that title; for titles A, A, B the result is [A header, plan 1, plan 2, B
                // header, plan 3]. The contains check stops a header equal to one already in the
                // list from being added again.
                for (CruxPlan cruxPlan : sortedPlans) {
                    String title = context.getString(StdPlanResources.getScheduledStartTitleStrId(cruxPlan.getScheduledStartTimeFromPlan()));
                    PairNonNull<String, Integer> pair = new PairNonNull<>(title, R.drawable.ic_pw_calendar_grey);
                    if (!titlesAndData.contains(pair)) {
                        titlesAndData.add(pair);
                    }
                    titlesAndData.add(cruxPlan);
                }
                break;
            }

            case AZ: {

                // Null scheduling arguments keep scheduled and unscheduled plans alike, so only
                // the three set filters apply.
                filterPlans(sortedPlans, workoutTypeFilter, null, null, planTypeFilter, providerFilter);

                Collections.sort(sortedPlans, new Comparator<CruxPlan>() {
                    @Override
                    public int compare(CruxPlan o1, CruxPlan o2) {
                        // Case-insensitive name order, lower-casing in the default locale.
                        return o1.getNameNonNull().toLowerCase().compareTo(o2.getNameNonNull().toLowerCase());
                    }
                });

                // First pass: plans whose provider type is 0 go under a single TESTS header ahead
                // of all other plans, in their sorted order.
                if (splitTestsPlans) {
                    for (CruxPlan cruxPlan : sortedPlans) {
                        if (cruxPlan.getCruxPlanProviderType() == 0) {
                            String title = context.getString(R.string.TESTS);
                            PairNonNull<String, Integer> pair = new PairNonNull<>(title, R.drawable.ic_pw_tests_black);
                            if (!titlesAndData.contains(pair)) {
                                titlesAndData.add(pair);
                            }
                            titlesAndData.add(cruxPlan);
                        }
                    }
                }

                // Second pass: the remaining plans, or every plan when splitTestsPlans is false,
                // go under one ALL_PLANS header. With X of provider type 0 and Y, Z of other
                // types, splitting gives [TESTS, X, ALL_PLANS, Y, Z]; a header is added only when
                // a plan reaches it, so no empty section appears.
                for (CruxPlan cruxPlan : sortedPlans) {
                    if (cruxPlan.getCruxPlanProviderType() == 0 && splitTestsPlans) {
                        continue;
                    }
                    String title = context.getString(R.string.ALL_PLANS);
                    PairNonNull<String, Integer> pair = new PairNonNull<>(title, R.drawable.ic_pw_allworkouts_black);
                    if (!titlesAndData.contains(pair)) {
                        titlesAndData.add( pair);
                    }
                    titlesAndData.add(cruxPlan);
                }
                break;
            }

            case DURATION: {
                filterPlans(sortedPlans, workoutTypeFilter, null, null, planTypeFilter, providerFilter);

                // Same two-pass grouping as AZ, ordered by getDurationMs(true) ascending;
                // Collections.sort is stable, so equal durations keep their input order.
                Collections.sort(sortedPlans, new Comparator<CruxPlan>() {
                    @Override
                    public int compare(CruxPlan o1, CruxPlan o2) {
                        return Long.compare(o1.getDurationMs(true), o2.getDurationMs(true));
                    }
                });

                if (splitTestsPlans) {
                    for (CruxPlan cruxPlan : sortedPlans) {
                        if (cruxPlan.getCruxPlanProviderType() == 0) {
                            String title = context.getString(R.string.TESTS);
                            PairNonNull<String, Integer> pair = new PairNonNull<>(title, R.drawable.ic_pw_tests_black);
                            if (!titlesAndData.contains(pair)) {
                                titlesAndData.add(pair);
                            }
                            titlesAndData.add(cruxPlan);
                        }
                    }
                }

                for (CruxPlan cruxPlan : sortedPlans) {
                    if (cruxPlan.getCruxPlanProviderType() == 0 && splitTestsPlans) {
                        continue;
                    }
                    String title = context.getString(R.string.ALL_PLANS);
                    PairNonNull<String, Integer> pair = new PairNonNull<>(title, R.drawable.ic_pw_allworkouts_black);
                    if (!titlesAndData.contains(pair)) {
                        titlesAndData.add(pair);
                    }
                    titlesAndData.add(cruxPlan);
                }
                break;
            }

            default:
                break;
        }

        return titlesAndData;
    }

    /**
     * Removes in place, through the iterator, each plan that fails any check. A null argument
     * disables its check, while an empty set removes every plan. A plan counts as scheduled when
     * its start time is non-zero, and minScheduledStartTimeMs applies only to scheduled plans, so
     * unscheduled ones survive it.
     */
    private static void filterPlans(List<CruxPlan> cruxPlans,
                                    @Nullable Set<Integer> workoutTypeFilter,
                                    @Nullable Boolean scheduled,
                                    @Nullable Long minScheduledStartTimeMs,
                                    @Nullable Set<Integer> planTypeFilter,
                                    @Nullable Set<Integer> planProviderFilter) {

        for (Iterator<CruxPlan> i = cruxPlans.iterator(); i.hasNext(); ) {
            CruxPlan cruxPlan = i.next();

            if (workoutTypeFilter != null && !workoutTypeFilter.contains(cruxPlan.getCruxPlanWorkoutType())) {
                i.remove();
                continue;
            }

            if (planTypeFilter != null && !planTypeFilter.contains(cruxPlan.getCruxPlanType())) {
                i.remove();
                continue;
            }

            if (planProviderFilter != null && !planProviderFilter.contains(cruxPlan.getCruxPlanProviderType())) {
                i.remove();
                continue;
            }

            long cruxPlanStartTime = cruxPlan.getScheduledStartTimeMs();
            boolean cruxPlanScheduled = cruxPlanStartTime != 0;

            if (scheduled != null && scheduled != cruxPlanScheduled) {
                i.remove();
                continue;
            }

            if (minScheduledStartTimeMs != null && cruxPlanScheduled && cruxPlanStartTime < minScheduledStartTimeMs) {
                i.remove();
            }
        }
    }

    /**
     * Source-retained IntDef: lint flags arguments other than 0, 1 or 3, but nothing checks them
     * at run time, so the switches keep default branches.
     */
    @IntDef({SCHEDULE, AZ, DURATION})
    @Retention(RetentionPolicy.SOURCE)
    public @interface StdPlanSortModeEnum {

    }
}
