/*
 * Stand-in for the ANT radio SDK (ANT Android API, "antlib"), which no package registry serves.
 * It stands for the ANT radio service of a phone that has no ANT radio: nothing can be bound,
 * no channel can be acquired, and the support checks answer "no ANT". The message classes decode
 * ANT messages as the ANT protocol lays them out, so the code that reads them works as written.
 * Only the members the project calls are here.
 */
package com.dsi.ant;

import android.content.Context;

/** Tells whether the phone has ANT: built in, or through an add-on (e.g. a USB stick service). */
public final class AntSupportChecker {

    private AntSupportChecker() {
    }

    /** @return true if the phone declares a built-in ANT radio */
    public static boolean hasAntFeature(Context context) {
        return context.getPackageManager().hasSystemFeature("com.dsi.ant.antradio_library");
    }

    /** @return true if an ANT add-on service (USB stick) is installed */
    public static boolean hasAntAddOn(Context context) {
        return AntService.isInstalled(context, "com.dsi.ant.usbservice");
    }
}
