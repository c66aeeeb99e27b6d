/*
 * Int codes for the two ANT message kinds, acknowledged and broadcast, with a source-only IntDef
 * so lint checks the annotated parameters.
 */
package com.ralrevio.connector.conn.stacks.ant;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxAntTxType {

    public static final int ACKNOWLEDGE_MESSAGE = 0;
    public static final int BROADCAST_MESSAGE = 1;

    @IntDef({ACKNOWLEDGE_MESSAGE, BROADCAST_MESSAGE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxAntTxTypeEnum {}

}
