/*
 * Stands in for the absent native engine "crux" (a Robolectric shadow, registered in
 * robolectric.properties): cruxjni CruxWahooSerialNumberUtils's native correct_serial_number. The
 * engine's correction of truncated or prefix-less serial numbers is not here, so a serial number
 * is answered as the device reported it.
 */
package com.ralrevio.shadows;

import com.ralrevio.cruxjni.crux.utility.CruxWahooSerialNumberUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CruxWahooSerialNumberUtils.class)
public class ShadowCruxWahooSerialNumberUtils {

    @Implementation
    protected static String correct_serial_number(int proto, String str, String default_hint_sn_prefix) {
        return str;
    }
}
