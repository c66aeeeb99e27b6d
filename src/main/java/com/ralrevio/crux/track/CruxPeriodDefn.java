/*
 * Pairs a period type with an index code to name the period a value is read over. Instances are
 * immutable, and equals and hashCode both use the two fields, so equal definitions can serve as
 * map or set keys.
 */
package com.ralrevio.crux.track;

import androidx.annotation.NonNull;

/**
 * Which period a value is taken over: a period type and an index code. The index code is an
 * absolute index when 0 or more, counts back from the end when negative (-1 the current period,
 * -2 the one before it, the last completed), and LOWEST or HIGHEST pick the completed period with
 * the lowest or the highest value.
 */
public class CruxPeriodDefn {

    public static final int INDEX_CURRENT = -1;

    public static final int INDEX_LAST = -2;

    /**
     * LOWEST and HIGHEST sit at the top of the int range, so they are told apart from absolute
     * indexes by value alone; an absolute index this large would read as one of them.
     */
    public static final int INDEX_LOWEST = Integer.MAX_VALUE;

    public static final int INDEX_HIGHEST = Integer.MAX_VALUE - 1;

    /**
     * The lap before the current one.
     */
    public static final CruxPeriodDefn LAST_LAP = new CruxPeriodDefn(CruxPeriodType.LAP, INDEX_LAST);

    @NonNull
    private final CruxPeriodType mStdPeriodType;

    private final int mIndexCode;

    public CruxPeriodDefn(@NonNull CruxPeriodType stdPeriodType, int indexCode) {
        mStdPeriodType = stdPeriodType;
        mIndexCode = indexCode;
    }

    @NonNull
    public CruxPeriodType getStdPeriodType() {
        return mStdPeriodType;
    }

    public int getIndexCode() {
        return mIndexCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final CruxPeriodDefn that = (CruxPeriodDefn) o;
        return mIndexCode == that.mIndexCode && mStdPeriodType == that.mStdPeriodType;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares; for example, one type with codes -1
        // and -2 gives hashes one apart.
        return 31 * mStdPeriodType.hashCode() + mIndexCode;
    }

    @NonNull
    @Override
    public String toString() {
        return "CruxPeriodDefn [" + mStdPeriodType + " " + mIndexCode + "]";
    }
}
