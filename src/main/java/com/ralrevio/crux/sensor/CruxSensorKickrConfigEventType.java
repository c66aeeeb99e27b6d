/*
 * Integer code for configuration events from the same sensor; value-changed is the only event type
 * defined here.
 */
package com.ralrevio.crux.sensor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorKickrConfigEventType {

    @Retention(value = RetentionPolicy.SOURCE)
    public @interface CruxSensorKickrConfigEventTypeEnum {}
    
    public static final int CFG_VALUE_CHANGED = 0;
    
}
