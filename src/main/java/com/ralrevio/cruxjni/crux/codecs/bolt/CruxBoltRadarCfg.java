/*
 * Wraps a native radar configuration object through a long handle, using the same ownership scheme
 * as the other wrappers in this package: factories mark a handle owned or borrowed, and finalize()
 * destroys only owned ones. Apart from encode and decode, the state is five boolean alert flags,
 * each read and written through a getter/setter pair that forwards to a static native method.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

public class CruxBoltRadarCfg {
    private final long instance;
    /**
     * Decides whether finalize() calls destroy(); borrowed wrappers leave the handle to its real
     * owner.
     */
    private final boolean instance_is_owned;

    public long getBorrowedInstance() {
        return this.instance;
    }

    private CruxBoltRadarCfg(final long instance, final boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    /**
     * If two wrappers owned the same handle, each would destroy it, so extra views go through
     * createWrapperFromBorrowedInstance.
     */
    static public CruxBoltRadarCfg createWrapperFromOwnedInstance(final long instance) {
        return new CruxBoltRadarCfg(instance, true);
    }

    static public CruxBoltRadarCfg createWrapperFromBorrowedInstance(final long instance) {
        return new CruxBoltRadarCfg(instance, false);
    }

    /**
     * Unlike the race-run wrapper, creation takes no arguments, so the initial flag values come
     * from native create().
     */
    static public CruxBoltRadarCfg createWrapper() {
        final long instance = create();
        return new CruxBoltRadarCfg(instance, true);
    }

    static public CruxBoltRadarCfg createWrapperFromDecoder(final long decoder) {
        final long instance = create_from_decoder(decoder);
        return new CruxBoltRadarCfg(instance, true);
    }

    /**
     * Runs once per object, at a time the collector chooses, and an owned handle is freed only
     * then.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (this.instance_is_owned) {
            destroy(this.instance);
        }
    }

    public boolean decode(final long decoder) {
        return decode(this.instance, decoder);
    }

    public boolean encode(final long encoder) {
        return encode(this.instance, encoder);
    }

    /**
     * Setters act on the native object at once, and no Java copy of the flags exists that could
     * fall out of sync.
     */
    public boolean isAlertSoundsEnabled() { return is_alert_sounds_enabled(this.instance); }

    public boolean isAlertsEnabled() { return is_alerts_enabled(this.instance); }

    public boolean isAlertsOnLeftLedsEnabled() { return is_alerts_on_left_leds_enabled(this.instance); }

    public boolean isAlertsOnScreenEnabled() { return is_alerts_on_screen_enabled(this.instance); }

    public boolean isAlertsOnTopLedsEnabled() { return is_alerts_on_top_leds_enabled(this.instance); }

    public void setAlertSoundsEnabled(final boolean val) { set_alert_sounds_enabled(this.instance, val); }

    public void setAlertsEnabled(final boolean val) { set_alerts_enabled(this.instance, val); }

    public void setAlertsOnLeftLedsEnabled(final boolean val) { set_alerts_on_left_leds_enabled(this.instance, val); }

    public void setAlertsOnScreenEnabled(final boolean val) { set_alerts_on_screen_enabled(this.instance, val); }

    public void setAlertsOnTopLedsEnabled(final boolean val) { set_alerts_on_top_leds_enabled(this.instance, val); }

    /**
     * The static entry points accept any handle, so calling them directly skips the wrapper's
     * ownership bookkeeping.
     */
    static public native long create();

    static public native long create_from_decoder(long decoder);

    static public native boolean decode(long instance, long decoder);

    static public native void destroy(long instance);

    static public native boolean encode(long instance, long encoder);

    static public native boolean is_alert_sounds_enabled(long instance);

    static public native boolean is_alerts_enabled(long instance);

    static public native boolean is_alerts_on_left_leds_enabled(long instance);

    static public native boolean is_alerts_on_screen_enabled(long instance);

    static public native boolean is_alerts_on_top_leds_enabled(long instance);

    static public native void set_alert_sounds_enabled(long instance, boolean val);

    static public native void set_alerts_enabled(long instance, boolean val);

    static public native void set_alerts_on_left_leds_enabled(long instance, boolean val);

    static public native void set_alerts_on_screen_enabled(long instance, boolean val);

    static public native void set_alerts_on_top_leds_enabled(long instance, boolean val);
}
