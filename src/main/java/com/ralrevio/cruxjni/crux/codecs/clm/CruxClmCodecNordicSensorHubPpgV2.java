package com.ralrevio.cruxjni.crux.codecs.clm;

/**
 * Static JNI accessors for three int fields of a native record addressed by self. Unlike
 * CruxClmCodecNordicSensorHubPpg, this class has no resample flag.
 */
public class CruxClmCodecNordicSensorHubPpgV2 {

    public static native int get_adc_used_factor(long self);

    public static native int get_gain(long self);

    public static native int get_led_power(long self);

    public static native void set_adc_used_factor(long self, int adc_used_factor);

    public static native void set_gain(long self, int gain);

    public static native void set_led_power(long self, int led_power);

}
