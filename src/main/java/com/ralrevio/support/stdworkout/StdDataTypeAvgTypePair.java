/*
 * Immutable key pairing a data type with an average type, with value equality so it can index hash
 * maps such as the override table. VALUES holds every pair whose data type reports support for
 * that average type. It is built once when the class is initialised, in the iteration order of
 * CruxDataType.VALUES and then CruxAvgType.VALUES.
 */
package com.ralrevio.support.stdworkout;

import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class StdDataTypeAvgTypePair {
    
    public static final Collection<StdDataTypeAvgTypePair> VALUES;
    static {
        final List<StdDataTypeAvgTypePair> values = new ArrayList<StdDataTypeAvgTypePair>();

        for (CruxDataType dt : CruxDataType.VALUES)
            for (CruxAvgType at : CruxAvgType.VALUES)
                if (dt.supportsAvgType(at))
                    values.add(new StdDataTypeAvgTypePair(dt, at));
        
        // Exposed as an unmodifiable view, so callers can't add or remove pairs.
        VALUES = Collections.unmodifiableList(values);
    }

    public final CruxDataType dt;
    public final CruxAvgType at;

    public StdDataTypeAvgTypePair(CruxDataType dt, CruxAvgType at) {
        this.dt = dt;
        this.at = at;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so an instance of a subclass never equals a plain pair.
        if (((o == null) || !getClass().equals(o.getClass()))) return false;
        StdDataTypeAvgTypePair that = (StdDataTypeAvgTypePair) o;
        if (dt != that.dt) return false;
        return at == that.at;
    }

    @Override
    public int hashCode() {
        // Both fields must be non-null here, while equals tolerates nulls because it compares with
        // ==.
        return dt.hashCode() * 31 + at.hashCode();
    }

    @Override
    public String toString() {
        return "StdDataTypeAvgTypePair [" + dt + " " + at + "]";
    }
}
