package com.ralrevio.cruxjni.crux.codecs.clm;

/**
 * Static JNI accessors for three int fields and one boolean field of a native record addressed by
 * self. Values are passed through unchecked.
 */
public class CruxClmCodecNordicSensorHubPpg {

    public static native int get_adc_used_factor(long self);

    public static native int get_gain(long self);

    public static native boolean get_is_resample(long self);

    public static native int get_led_power(long self);

    public static native void set_adc_used_factor(long self, int adc_used_factor);

    public static native void set_gain(long self, int gain);

    /**
     * The resample flag is the only field in this record that is not an int.
     */
    public static native void set_is_resample(long self, boolean is_resample);

    public static native void set_led_power(long self, int led_power);

}
